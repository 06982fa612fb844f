package app.upload;

/**
 * Upload settings; disableLogUpload turns log upload off (UploadLogPrefs.backupLastStatus).
 */
public class UploadConfig {
    public boolean disableLogUpload;
}
