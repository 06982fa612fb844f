/*
 * Opens the file in "rw" mode, which creates it when missing. The one RandomAccessFile channel
 * serves as both the read and the write channel, so closing raf releases both.
 */
package app.download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * TargetStream over a file; the file is created when missing.
 */
class FileTargetStream extends ChannelTargetStream {

  public final RandomAccessFile raf;

  FileTargetStream(File file) throws IOException {
    this(new RandomAccessFile(file, "rw"));
  }

  private FileTargetStream(RandomAccessFile raf) {
    super(raf.getChannel(), raf.getChannel());
    this.raf = raf;
  }

  @Override
  public void close() throws IOException {
    raf.close();
  }
}
