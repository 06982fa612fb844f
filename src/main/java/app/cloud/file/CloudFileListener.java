/*
 * Marker interface that only extends UploadApi with the same type parameter.
 */
package app.cloud.file;

import app.thumbnail.UploadApi;

public interface CloudFileListener<T> extends UploadApi<T> {
}
