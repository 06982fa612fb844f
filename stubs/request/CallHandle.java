// Stand-in for request.CallHandle, the smart-home SDK's handle of a started request (outside code):
// cancel cancels the remote call it wraps (none when the start failed).
package request;

import android.os.RemoteException;

import ipc.RemoteCall;

public class CallHandle<R> {
    public final RemoteCall call;

    public CallHandle(RemoteCall call) {
        this.call = call;
    }

    public void cancel() {
        if (call != null) {
            try {
                call.cancel();
            } catch (RemoteException e) {
                // the call is gone already
            }
        }
    }
}
