// Stand-in for service.SystemAccountService, the binder interface of the system account service of
// the OS vendor (a host program, outside code). Its wire protocol is not in the tree: a binder from
// another process gets a proxy that answers that no account is there.
package service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SystemAccountService extends IInterface {
    String DESCRIPTOR = "service.SystemAccountService";

    boolean hasAccount(String accountName) throws RemoteException;

    abstract class SystemAccountServiceStub extends Binder implements SystemAccountService {
        public SystemAccountServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SystemAccountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SystemAccountService) {
                return (SystemAccountService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements SystemAccountService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public boolean hasAccount(String accountName) throws RemoteException {
                return false;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
