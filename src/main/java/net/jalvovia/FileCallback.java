package net.jalvovia;

import java.io.File;

import httpclient.HttpResult;
import okhttp3.Response;

/**
 * Callback of a download into a file: progress in bytes, then the file or the error.
 */
public abstract class FileCallback {
    public final File file;

    public FileCallback(File file) {
        this.file = file;
    }

    public abstract void onError(HttpResult result, Exception e, Response response);

    public abstract void onProgress(long current, long total);

    public abstract void onSuccess(File result, Response response);
}
