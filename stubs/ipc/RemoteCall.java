// Stand-in for ipc.RemoteCall, the smart-home SDK's cancellable-call binder interface (outside
// code). Only cancel is called; net.dalsalio.CancelableCallback runs it in process.
package ipc;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteCall extends IInterface {
    void cancel() throws RemoteException;

    abstract class Stub extends Binder implements RemoteCall {
    }
}
