package app.upload2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.UUID;

import app.net.error.TransferException;
import app.util3.DigestUtil;
import transfer.TransferStep;

/**
 * What an upload knows of its file before sending it: its SHA-1 (read once when made, so a later
 * change of the file can be told), its MIME type, the session id of the upload and the encryption
 * it goes with.
 */
public class ProgressListener {

    public final FileSource source;
    public final EncryptInfo encryptInfo;
    public final String sha1;
    public final String mimeType;
    public final String sessionId;

    public ProgressListener(FileSource source, EncryptInfo encryptInfo, String sha1,
                            String mimeType, String sessionId) {
        this.source = source;
        this.encryptInfo = encryptInfo;
        this.sha1 = sha1;
        this.mimeType = mimeType;
        this.sessionId = sessionId;
    }

    public static ProgressListener create(FileSource source, EncryptInfo encryptInfo)
            throws TransferException, InterruptedException {
        String sha1;
        InputStream in = null;
        try {
            in = source.openStream();
            sha1 = DigestUtil.sha1(in);
        } catch (IOException e) {
            throw TransferException.from(e, null, TransferStep.UPLOAD_GET_FILE_INFO);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        String mimeType = URLConnection.guessContentTypeFromName(source.file.getName());
        return new ProgressListener(source, encryptInfo, sha1, mimeType, UUID.randomUUID().toString());
    }

    public String getSha1() {
        return sha1;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public EncryptInfo getEncryptInfo() {
        return encryptInfo;
    }
}
