// Stand-in for the binder interface of the external find service that companion apps (watch, child
// watch, IoT device) call (com.xiaomi.finddevice.externalservice, outside code, the shared AIDL):
// each call takes a request Bundle and a result callback, in the usual AIDL binder layout
// (interface token, Bundle, callback binder). FindDeviceForExternalService serves the Stub.
package com.xiaomi.finddevice.externalservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFindForExternalService extends IInterface {

    String DESCRIPTOR = "com.xiaomi.finddevice.externalservice.IFindForExternalService";
    void checkLyraSupport(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;
    void closeAccessoryFind(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;
    void closeAccessoryOfflineFind(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;
    void exchangePubKey(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;
    void getAccessoryFindStatus(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;
    void getFindStatus(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;
    void openAccessoryFind(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;
    void openAccessoryOfflineFind(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;
    void queryOfflineLocation(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;
    void verifyAccount(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IFindForExternalService {
        static final int TRANSACTION_checkLyraSupport = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_closeAccessoryFind = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_closeAccessoryOfflineFind = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_exchangePubKey = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAccessoryFindStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getFindStatus = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_openAccessoryFind = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_openAccessoryOfflineFind = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_queryOfflineLocation = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_verifyAccount = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFindForExternalService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFindForExternalService) {
                return (IFindForExternalService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_checkLyraSupport || code > TRANSACTION_verifyAccount) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            IFindForExternalServiceCallback callback =
                    IFindForExternalServiceCallback.Stub.asInterface(data.readStrongBinder());
            switch (code) {
                case TRANSACTION_checkLyraSupport:
                    checkLyraSupport(request, callback);
                    break;
                case TRANSACTION_closeAccessoryFind:
                    closeAccessoryFind(request, callback);
                    break;
                case TRANSACTION_closeAccessoryOfflineFind:
                    closeAccessoryOfflineFind(request, callback);
                    break;
                case TRANSACTION_exchangePubKey:
                    exchangePubKey(request, callback);
                    break;
                case TRANSACTION_getAccessoryFindStatus:
                    getAccessoryFindStatus(request, callback);
                    break;
                case TRANSACTION_getFindStatus:
                    getFindStatus(request, callback);
                    break;
                case TRANSACTION_openAccessoryFind:
                    openAccessoryFind(request, callback);
                    break;
                case TRANSACTION_openAccessoryOfflineFind:
                    openAccessoryOfflineFind(request, callback);
                    break;
                case TRANSACTION_queryOfflineLocation:
                    queryOfflineLocation(request, callback);
                    break;
                case TRANSACTION_verifyAccount:
                    verifyAccount(request, callback);
                    break;
                default:
                    break;
            }
            reply.writeNoException();
            return true;
        }

        static final class Proxy implements IFindForExternalService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Bundle request, IFindForExternalServiceCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkLyraSupport(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_checkLyraSupport, request, callback);
            }

            @Override
            public void closeAccessoryFind(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_closeAccessoryFind, request, callback);
            }

            @Override
            public void closeAccessoryOfflineFind(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_closeAccessoryOfflineFind, request, callback);
            }

            @Override
            public void exchangePubKey(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_exchangePubKey, request, callback);
            }

            @Override
            public void getAccessoryFindStatus(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_getAccessoryFindStatus, request, callback);
            }

            @Override
            public void getFindStatus(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_getFindStatus, request, callback);
            }

            @Override
            public void openAccessoryFind(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_openAccessoryFind, request, callback);
            }

            @Override
            public void openAccessoryOfflineFind(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_openAccessoryOfflineFind, request, callback);
            }

            @Override
            public void queryOfflineLocation(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_queryOfflineLocation, request, callback);
            }

            @Override
            public void verifyAccount(Bundle request, IFindForExternalServiceCallback callback) throws RemoteException {
                call(TRANSACTION_verifyAccount, request, callback);
            }
        }
    }
}
