/*
 * A remote-call stub that runs itself on the background executor once registered and routes every
 * cancel to the subclass's onCancel.
 */
package net.dalsalio;

import android.os.RemoteException;
import app.thread.BackgroundExecutor;
import ipc.RemoteCall;

public abstract class CancelableCallback extends RemoteCall.Stub implements Runnable {
    public void register() {
        BackgroundExecutor.execute(this);
    }

    @Override
    public final void cancel() throws RemoteException {
        onCancel();
    }

    public abstract void onCancel();
}
