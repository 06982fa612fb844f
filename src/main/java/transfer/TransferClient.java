package transfer;

import android.content.Context;

import java.io.File;

import app.net.error.TransferException;
import config.TransferOptions;
import error.HttpException;
import stream.Seekable;

/**
 * Moves a file between the device and cloud storage for CloudFileMaster. The storage transport
 * that would carry the bytes is not part of this tree, so every transfer ends with a
 * TransferException and no file is written.
 */
public class TransferClient<T extends TransferClient.TransferTarget> {

    /** What a file is stored under on the cloud side. No member of it is called. */
    public interface TransferTarget {
    }

    /** Told about the transfers of a client. No member of it is called. */
    public interface TransferCallback<T> {
    }

    public final Context context;
    public final TransferCallback<? super T> callback;
    public final TransferOptions options;

    public TransferClient(Context context, TransferCallback<? super T> callback, TransferOptions options) {
        this.context = context;
        this.callback = callback;
        this.options = options;
    }

    public void upload(T target, File source, Seekable seekable, boolean needNotification)
            throws TransferException, InterruptedException, HttpException {
        throw new TransferException(TransferException.CODE_500000, "No storage transport available",
                TransferStep.UPLOAD_PREPARE);
    }

    public void download(File target, T source, Seekable seekable)
            throws TransferException, InterruptedException, HttpException {
        throw new TransferException(TransferException.CODE_500000, "No storage transport available",
                TransferStep.DOWNLOAD_PREPARE);
    }
}
