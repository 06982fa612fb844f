// Stand-in for securitycenter.SecurityManager, the binder interface of the OS vendor's security
// center service (a host program, outside code). Its wire protocol is not in the tree: a binder from
// another process gets a proxy that answers every check with false at once.
package securitycenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SecurityManager extends IInterface {
    String DESCRIPTOR = "securitycenter.SecurityManager";

    void check(SecurityManagerCallbacks.ResultCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements SecurityManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SecurityManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SecurityManager) {
                return (SecurityManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements SecurityManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void check(SecurityManagerCallbacks.ResultCallback callback) throws RemoteException {
                callback.onResult(false);
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
