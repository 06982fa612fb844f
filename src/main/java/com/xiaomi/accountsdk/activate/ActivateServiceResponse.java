/*
 * Defines a binder callback interface with two calls, onResult carrying an optional Bundle and
 * onError carrying a code and a message, together with its receiving Stub and its sending Proxy. A
 * sender holding an IBinder goes through Stub.asInterface, which yields either the local Stub
 * itself or a Proxy. The Proxy writes the interface token and the arguments into a Parcel and
 * transacts one-way. The receiving Stub.onTransact checks the token, reads the arguments in the
 * same order and calls the abstract methods. Stub and Proxy both parcel themselves as their
 * binder, and CREATOR turns that binder back into an interface object through asInterface.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Callback through which the SIM activation service answers a request. It is also Parcelable
 * (it travels as its binder), so it can be put into an Intent as an extra.
 */
public interface ActivateServiceResponse extends IInterface, Parcelable {
    public static final String DESCRIPTOR = "com.xiaomi.accountsdk.activate.ActivateServiceResponse";

    public static final Creator<ActivateServiceResponse> CREATOR = new Creator<ActivateServiceResponse>() {
        @Override
        public ActivateServiceResponse createFromParcel(Parcel in) {
            // A null binder in the parcel yields null, because asInterface returns null for it.
            return Stub.asInterface(in.readStrongBinder());
        }

        @Override
        public ActivateServiceResponse[] newArray(int size) {
            return new ActivateServiceResponse[size];
        }
    };

    public static abstract class Stub extends Binder implements ActivateServiceResponse {
        /**
         * Both sides must use these codes in this order: onResult is FIRST_CALL_TRANSACTION and
         * onError is the one after it.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when caller and callback share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ActivateServiceResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub is returned as is, and calls reach it directly without
            // being parceled.
            if (iin != null && iin instanceof ActivateServiceResponse) {
                return (ActivateServiceResponse) iin;
            }
            return new ActivateServiceResponse.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStrongBinder(this);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Rejects a call whose parcel does not start with the token the Proxy writes, so a
                // parcel meant for another interface is never read as these arguments.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // The leading int mirrors Proxy.onResult: 1 means a Bundle follows, and 0
                    // means the result was null.
                    Bundle result = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onResult(result);
                    return true;
                }
                case TRANSACTION_onError: {
                    int errorCode = data.readInt();
                    String message = data.readString();
                    this.onError(errorCode, message);
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ActivateServiceResponse {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStrongBinder(mRemote);
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // One-way: the service does not wait for the caller.
                    mRemote.transact(TRANSACTION_onResult, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onError(int code, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(message);
                    // With FLAG_ONEWAY and no reply parcel, nothing the receiver throws comes back
                    // here; only a failure of the transaction itself can surface as a
                    // RemoteException.
                    mRemote.transact(TRANSACTION_onError, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onResult(Bundle result) throws RemoteException;

    public void onError(int code, String message) throws RemoteException;
}
