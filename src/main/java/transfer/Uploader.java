package transfer;

/**
 * Type of the objects that send the content of a file to the storage nodes (UploadRetryTask). No
 * caller uses a member of it through this type.
 */
public interface Uploader {
}
