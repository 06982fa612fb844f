package app.guestaccount;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback handed to the guest account service with createGuestAccount and
 * bindGuestAccount (GuestAccountService). Stub.asInterface gives the local object when the binder
 * lives in this process, else a proxy for the remote one.
 */
public interface GuestCallback extends IInterface {

    abstract class Stub extends Binder implements GuestCallback {
        public static final String DESCRIPTOR = "app.guestaccount.GuestCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GuestCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof GuestCallback) {
                return (GuestCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements GuestCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
