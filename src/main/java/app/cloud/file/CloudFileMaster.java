/*
 * Wraps a TransferClient built from the constructor's context and callback plus default
 * TransferOptions, and exposes upload and download that delegate to it. Each method turns an
 * HttpException from the client into a CloudAccessException with the same status code and message,
 * while TransferException and InterruptedException pass through unchanged.
 */
package app.cloud.file;

import android.content.Context;

import java.io.File;

import app.exception.CloudAccessException;
import config.TransferOptions;
import error.HttpException;
import app.net.error.TransferException;
import stream.Seekable;
import transfer.TransferClient;
import transfer.TransferClient.TransferCallback;

@Deprecated
public class CloudFileMaster<T extends TransferClient.TransferTarget> {
    public static final String TAG = "BrivaTorFileMaster";

    /**
     * Public and non-final, so callers can reach or replace the client; both methods use whatever
     * this field holds at call time.
     */
    public TransferClient<T> fileClient;

    public CloudFileMaster(Context context, TransferCallback<? super T> callback) {
        fileClient = new TransferClient<T>(context, callback, new TransferOptions());
    }

    public void upload(T target, File source, Seekable seekable, boolean needNotification)
            throws TransferException, InterruptedException, CloudAccessException {
        try {
            fileClient.upload(target, source, seekable, needNotification);
        } catch (HttpException e) {
            throw new CloudAccessException(e.getStatusCode(), e.getMessage());
        }
    }

    public void download(File target, T source, Seekable seekable)
            throws TransferException, InterruptedException, CloudAccessException {
        try {
            fileClient.download(target, source, seekable);
        } catch (HttpException e) {
            throw new CloudAccessException(e.getStatusCode(), e.getMessage());
        }
    }
}
