package app.upload2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util3.SeekableFileStream;
import app.util3.SeekableInputStream;

/**
 * A local file to upload. size is taken when the source is made; deviceId and timeout go with the
 * upload requests built for it.
 */
public class FileSource {
    public final File file;
    public final long size;
    public String deviceId;
    public long timeout;

    public FileSource(File file) {
        this.file = file;
        this.size = file.length();
    }

    public static FileSource forFile(File file) {
        return new FileSource(file);
    }

    public InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }

    public SeekableInputStream openSeekableStream() throws IOException {
        return new SeekableFileStream(file);
    }
}
