package transfer;

/**
 * The server's answer to a file upload (app.upload2.FileInfo).
 */
public interface UploadResult {
}
