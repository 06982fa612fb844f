/*
 * Declares a handler for transfers keyed by a LogUtils.FileKey subtype. prepare returns
 * TransferInfo for a key, execute transfers a file while reporting to a ProgressListener, and
 * fetchInto fills a file while reporting to a TransferCallback.
 */
package transfer;

import java.io.File;

import error.HttpException;
import app.net.error.TransferException;
import app.upload2.ProgressListener;
import app.upload2.TransferCallback;

public interface TransferHandler<T extends LogUtils.FileKey> {
    TransferInfo prepare(T key) throws TransferException, InterruptedException, HttpException;
    TransferResult execute(File file, T key, ProgressListener listener) throws TransferException, InterruptedException, HttpException;
    void fetchInto(File file, T key, TransferCallback callback) throws TransferException, InterruptedException, HttpException;
}
