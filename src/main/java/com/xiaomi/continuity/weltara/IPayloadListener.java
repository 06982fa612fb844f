/*
 * Binder interface with a single payload callback, plus its receiving Stub. Transaction code 1
 * unpacks the connection id and then the payload bytes and hands both to onReceivePayload, writing
 * nothing back.
 */
package com.xiaomi.continuity.weltara;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the service delivers received payloads. One-way.
 */
public interface IPayloadListener extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.weltara.IPayloadListener";

    void onReceivePayload(String connectionId, byte[] payload) throws RemoteException;

    /**
     * Receiving side: subclass it and hand the binder to the service; incoming transactions are
     * unpacked in onTransact.
     */
    abstract class Stub extends Binder implements IPayloadListener {
        public static final int TRANSACTION_onReceivePayload = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onReceivePayload:
                    // The string must be read first because it was written first. createByteArray
                    // reads a length-prefixed array and gives null when the length recorded is
                    // negative, as for a null array.
                    onReceivePayload(data.readString(), data.createByteArray());
                    return true;
                // This code is outside the 1 to 16777215 range, so it skips enforceInterface and
                // just reports DESCRIPTOR.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
