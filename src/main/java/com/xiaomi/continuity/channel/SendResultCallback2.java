/*
 * Defines a one-method Binder callback that reports a send result as an error code and a message.
 * The proxy sends onResult as a oneway transaction with no reply Parcel, so the caller does not
 * wait and never sees exceptions thrown on the receiving side. The stub reads the code and the
 * message in that same order and calls onResult. A no-op default implementation is included.
 */
package com.xiaomi.continuity.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SendResultCallback2 extends IInterface {

    /**
     * Each proxy call writes this string as the interface token and the stub checks it, so both
     * ends must use the same value.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.channel.ISendResultCallback";

    void onResult(int errorCode, String errorMsg) throws RemoteException;

    abstract class SendResultCallbackStub extends Binder implements SendResultCallback2 {
        public static final int TRANSACTION_onSendResult = 1;

        public SendResultCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it lives in this process, and
         * otherwise a new proxy.
         */
        public static SendResultCallback2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return (iin != null && iin instanceof SendResultCallback2) ? (SendResultCallback2) iin : new SendResultCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // every regular call code must carry this interface's token, known or not
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Nothing is written to reply, because the proxy sends this code oneway and never
                // reads one.
                case TRANSACTION_onSendResult:
                    int _errorCode = data.readInt();
                    String _errorMsg = data.readString();
                    this.onResult(_errorCode, _errorMsg);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class SendResultCallbackProxy implements SendResultCallback2 {
            public IBinder mRemote;

            public SendResultCallbackProxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(int errorCode, String errorMsg) throws RemoteException {
                // Only a data Parcel is needed. With FLAG_ONEWAY, transact returns without waiting
                // for the remote side, so there is no reply to read or exception to rethrow.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    _data.writeString(errorMsg);
                    mRemote.transact(TRANSACTION_onSendResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: onResult ignores its arguments and asBinder returns null.
     */
    class SendResultCallbackDefault implements SendResultCallback2 {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onResult(int errorCode, String errorMsg) throws RemoteException {

        }
    }
}
