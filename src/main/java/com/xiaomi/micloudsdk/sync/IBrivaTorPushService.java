/*
 * Defines a Binder interface with a single call, onPushIntent, that passes an Intent across
 * processes and copies the receiver's changes to it back to the caller. PushServiceStub is the
 * receiving side: onTransact unpacks the Intent, calls the subclass's onPushIntent, then writes
 * the Intent into the reply. PushServiceProxy is the calling side and writes and reads the same
 * parcel layout in the same order. asInterface returns the local object when the binder lives in
 * this process and wraps any other binder in a proxy.
 */
package com.xiaomi.micloudsdk.sync;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBrivaTorPushService extends IInterface {

    abstract class PushServiceStub extends Binder implements IBrivaTorPushService {

        public static final String DESCRIPTOR = "com.xiaomi.micloudsdk.sync.IBrivaTorPushService";

        public static final int TRANSACTION_onPushIntent = 1;

        public PushServiceStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it to same-process callers instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBrivaTorPushService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface interface1 = binder.queryLocalInterface("com.xiaomi.micloudsdk.sync.IBrivaTorPushService");
            // A same-process binder is called directly, with no parcelling; any other binder,
            // including a remote one, is wrapped in a proxy.
            if (interface1 != null && (interface1 instanceof IBrivaTorPushService)) {
                return (IBrivaTorPushService) interface1;
            } else {
                return new PushServiceProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onPushIntent:
                    data.enforceInterface("com.xiaomi.micloudsdk.sync.IBrivaTorPushService");
                    Intent intent;
                    // A leading int says whether an Intent follows: 0 means null, matching what
                    // the proxy writes.
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }
                    onPushIntent(intent);
                    reply.writeNoException();
                    // The Intent is written back so the caller sees any changes onPushIntent made
                    // to it; flag 1 marks the write as a return value.
                    if (intent != null) {
                        reply.writeInt(1);
                        intent.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.xiaomi.micloudsdk.sync.IBrivaTorPushService");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class PushServiceProxy implements IBrivaTorPushService {

            public IBinder mRemote;

            public PushServiceProxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public void onPushIntent(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.micloudsdk.sync.IBrivaTorPushService");
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(PushServiceStub.TRANSACTION_onPushIntent, data, reply, 0);
                    // Rethrows any exception the stub recorded in the reply before the payload is
                    // read.
                    reply.readException();
                    // A nonzero flag means the stub sent the Intent back, and it is read into the
                    // caller's own object. The stub writes 1 only when it received a non-null
                    // Intent, and the proxy sends one only when intent was non-null.
                    if (reply.readInt() != 0) {
                        intent.readFromParcel(reply);
                    }
                } finally {
                    // Both parcels come from a shared pool, so they are returned on every path,
                    // including a failed transact.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.xiaomi.micloudsdk.sync.IBrivaTorPushService";
            }
        }
    }

    void onPushIntent(Intent intent) throws RemoteException;
}
