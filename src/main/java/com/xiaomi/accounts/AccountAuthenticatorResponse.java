/*
 * Declares a binder callback with three methods and its stub and proxy pair. The proxy in the
 * calling process writes an interface token and the arguments into a Parcel and sends a one-way
 * transaction. The stub in the receiving process checks that token, decodes the arguments by
 * transaction code and calls the matching method. Both sides must agree on the descriptor, the
 * codes and the order in which arguments are written and read.
 */
package com.xiaomi.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback an IAccountAuthenticator answers through: a result Bundle, a note that the
 * request goes on (the user has to act), or an error code with its message.
 * RemoteCallbackStub.asInterface gives the local object when the binder lives in this process,
 * else a proxy for the remote one.
 */
public interface AccountAuthenticatorResponse extends IInterface {
    /**
     * The proxy writes this string as the interface token and the stub enforces it, so a different
     * string on either side makes enforceInterface throw.
     */
    String DESCRIPTOR = "com.xiaomi.accounts.IAccountAuthenticatorResponse";

    void onResult(Bundle result) throws RemoteException;

    void onRequestContinued() throws RemoteException;

    void onError(int errorCode, String errorMessage) throws RemoteException;

    abstract class RemoteCallbackStub extends Binder implements AccountAuthenticatorResponse {
        /**
         * The proxy and onTransact share these codes, numbered up from FIRST_CALL_TRANSACTION;
         * renumbering one side sends calls to the wrong method.
         */
        public static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_onRequestContinued = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;

        public RemoteCallbackStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it in-process, so local callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static AccountAuthenticatorResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AccountAuthenticatorResponse) {
                return (AccountAuthenticatorResponse) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // The proxy writes 1 before a non-null Bundle and 0 for null, so this flag
                    // must be read before any Bundle data.
                    onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_onRequestContinued:
                    data.enforceInterface(DESCRIPTOR);
                    onRequestContinued();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // The error code is read before the message, the same order Proxy.onError
                    // writes them.
                    onError(data.readInt(), data.readString());
                    return true;
                default:
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** One-way calls, as the authenticator's own calls are. */
        static class Proxy implements AccountAuthenticatorResponse {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With FLAG_ONEWAY, transact returns without waiting for the receiver and gets
                    // no reply, so the caller never learns of the remote method's outcome.
                    remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void onRequestContinued() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onRequestContinued, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    remote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this proxy, so calling asInterface on it creates
                // a new proxy.
                return remote;
            }
        }
    }
}
