// Stand-in for request.CallHandle, the smart-home SDK's handle of a started request (outside code):
// cancel cancels the remote call it wraps (none when the start failed), or the in-process network
// request of forRequest.
package request;

import android.os.RemoteException;

import app.request.CancelableRequest;
import ipc.RemoteCall;

public class CallHandle<R> {
    public final RemoteCall call;
    private final CancelableRequest request;

    public CallHandle(RemoteCall call) {
        this(call, null);
    }

    private CallHandle(RemoteCall call, CancelableRequest request) {
        this.call = call;
        this.request = request;
    }

    /** A handle of a request sent in this process (null when none was sent). */
    public static <R> CallHandle<R> forRequest(CancelableRequest request) {
        return new CallHandle<>(null, request);
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        if (call != null) {
            try {
                call.cancel();
            } catch (RemoteException e) {
                // the call is gone already
            }
        }
    }
}
