/*
 * Defines a Binder interface that carries password, two-step and notification login calls, plus
 * account-info and notification-auth calls, across processes. A caller gets an implementation from
 * Stub.asInterface. Outside the serving process that is a Proxy, which writes each argument into a
 * Parcel and sends it with a transaction code. On the serving side, Stub.onTransact reads the same
 * code, unpacks the argument, calls the concrete method and writes the result back. ParcelUtils
 * gives both sides one null-aware layout, and EmptyImpl is a do-nothing implementation.
 */
package app.uiadapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MiLoginResult;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.NotificationLoginEndParams;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;

public interface MiPassportUIControllerService extends IInterface {
    /**
     * Interface token. Proxy writes it ahead of every argument and onTransact checks it, so both
     * sides must keep this exact string, and the literals repeated below must stay equal to it.
     */
    String DESCRIPTOR = "com.xiaomi.passport.uicontroller.IMiPassportUIControllerService";

    NotificationAuthResult getNotificationAuth(String camsInfo) throws RemoteException;

    MiLoginResult loginStep2(Step2LoginParams step2LoginParams) throws RemoteException;

    MiLoginResult loginWithNotification(NotificationLoginEndParams notificationLoginEndParams) throws RemoteException;

    MiLoginResult loginWithPassword(PasswordLoginParams passwordLoginParams) throws RemoteException;

    void setAccountInfo(AccountInfo accountInfo) throws RemoteException;

    /**
     * Every call returns null or does nothing, and asBinder gives null, so a caller holding this
     * gets no login result and reaches no other process.
     */
    class EmptyImpl implements MiPassportUIControllerService {

        @Override
        public MiLoginResult loginStep2(Step2LoginParams params) throws RemoteException {
            return null;
        }

        @Override
        public MiLoginResult loginWithNotification(NotificationLoginEndParams params) throws RemoteException {
            return null;
        }

        @Override
        public MiLoginResult loginWithPassword(PasswordLoginParams params) throws RemoteException {
            return null;
        }

        @Override
        public void setAccountInfo(AccountInfo info) throws RemoteException {

        }

        @Override
        public NotificationAuthResult getNotificationAuth(String infoText) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements MiPassportUIControllerService {
        /**
         * Wire codes shared by Stub and Proxy. Proxy passes 1 and 2 as bare literals for
         * loginWithPassword and loginWithNotification, so renumbering a constant means changing
         * those calls too, or a request will run the wrong method.
         */
        public static final int TRANSACTION_getNotificationAuth = 5;
        public static final int TRANSACTION_loginStep2 = 3;
        public static final int TRANSACTION_loginWithNotification = 2;
        public static final int TRANSACTION_loginWithPassword = 1;
        public static final int TRANSACTION_setAccountInfo = 4;

        /**
         * Returns null for a null binder. When the binder lives in this process,
         * queryLocalInterface finds the Stub registered by its constructor, and that object is
         * used directly with no parceling. Otherwise each call goes through a new Proxy.
         */
        public static MiPassportUIControllerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.xiaomi.passport.uicontroller.IMiPassportUIControllerService");
            if (iin == null || !(iin instanceof MiPassportUIControllerService)) {
                return new Proxy(obj);
            }
            return (MiPassportUIControllerService) iin;
        }

        /**
         * Registers this object under the descriptor, so asInterface in the same process gets it
         * back instead of wrapping it.
         */
        public Stub() {
            attachInterface(this, "com.xiaomi.passport.uicontroller.IMiPassportUIControllerService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            NotificationAuthResult _result;
            // Only codes in this range must carry the interface token. enforceInterface throws
            // when the token is missing or different, so a caller that skipped writeInterfaceToken
            // fails here.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.xiaomi.passport.uicontroller.IMiPassportUIControllerService");
            }
            // This code needs no token and calls no method; it only answers with the descriptor
            // string.
            if (code == 1598968902) {
                reply.writeString("com.xiaomi.passport.uicontroller.IMiPassportUIControllerService");
                return true;
            }
            MiLoginResult _result2;
            switch (code) {
                case 1:
                    // Each case reads the argument as Proxy wrote it, calls the subclass method,
                    // then writes the no-exception marker before the result, matching Proxy's
                    // readException followed by readValue.
                    _result2 = loginWithPassword((PasswordLoginParams) ParcelUtils.readValue(data, PasswordLoginParams.CREATOR));
                    reply.writeNoException();
                    ParcelUtils.writeValue(reply, _result2, 1);
                    return true;
                case 2:
                    _result2 = loginWithNotification((NotificationLoginEndParams) ParcelUtils.readValue(data, NotificationLoginEndParams.CREATOR));
                    reply.writeNoException();
                    ParcelUtils.writeValue(reply, _result2, 1);
                    return true;
                case 3:
                    _result2 = loginStep2((Step2LoginParams) ParcelUtils.readValue(data, Step2LoginParams.CREATOR));
                    reply.writeNoException();
                    ParcelUtils.writeValue(reply, _result2, 1);
                    return true;
                case 4:
                    setAccountInfo((AccountInfo) ParcelUtils.readValue(data, AccountInfo.CREATOR));
                    // setAccountInfo returns nothing, so the reply holds only the no-exception
                    // marker and Proxy reads nothing after it.
                    reply.writeNoException();
                    return true;
                case 5:
                    // The string travels raw through writeString and readString, without the
                    // ParcelUtils presence flag used for Parcelable arguments.
                    _result = getNotificationAuth(data.readString());
                    reply.writeNoException();
                    ParcelUtils.writeValue(reply, _result, 1);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements MiPassportUIControllerService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public MiLoginResult loginStep2(Step2LoginParams params) throws RemoteException {
                // Both parcels come from the shared pool and go back in the finally block even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MiLoginResult _result;
                try {
                    _data.writeInterfaceToken("com.xiaomi.passport.uicontroller.IMiPassportUIControllerService");
                    ParcelUtils.writeValue(_data, params, 0);
                    // Flags 0 make this a blocking call that waits for onTransact to fill the
                    // reply.
                    this.remote.transact(Stub.TRANSACTION_loginStep2, _data, _reply, 0);
                    // Rethrows any exception the serving side wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    _result = (MiLoginResult) ParcelUtils.readValue(_reply, MiLoginResult.CREATOR);

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public MiLoginResult loginWithNotification(NotificationLoginEndParams params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MiLoginResult _result;
                try {
                    _data.writeInterfaceToken("com.xiaomi.passport.uicontroller.IMiPassportUIControllerService");
                    ParcelUtils.writeValue(_data, params, 0);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = (MiLoginResult) ParcelUtils.readValue(_reply, MiLoginResult.CREATOR);

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public MiLoginResult loginWithPassword(PasswordLoginParams params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MiLoginResult _result;
                try {
                    _data.writeInterfaceToken("com.xiaomi.passport.uicontroller.IMiPassportUIControllerService");
                    ParcelUtils.writeValue(_data, params, 0);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = (MiLoginResult) ParcelUtils.readValue(_reply, MiLoginResult.CREATOR);

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setAccountInfo(AccountInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.xiaomi.passport.uicontroller.IMiPassportUIControllerService");
                    ParcelUtils.writeValue(_data, info, 0);
                    this.remote.transact(Stub.TRANSACTION_setAccountInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public NotificationAuthResult getNotificationAuth(String infoText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                NotificationAuthResult _result;
                try {
                    _data.writeInterfaceToken("com.xiaomi.passport.uicontroller.IMiPassportUIControllerService");
                    _data.writeString(infoText);
                    this.remote.transact(Stub.TRANSACTION_getNotificationAuth, _data, _reply, 0);
                    _reply.readException();
                    _result = (NotificationAuthResult) ParcelUtils.readValue(_reply, NotificationAuthResult.CREATOR);

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        }
    }

    class ParcelUtils {
        /**
         * Reads a leading int flag. A value of 0 means the sender wrote only that null marker, so
         * the creator is skipped; any other value means the object's fields follow. For example,
         * writeValue(p, null, 0) puts a single int 0, and readValue on it returns null.
         */
        public static <T> T readParcelableOrNull(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Takes a raw Creator, so callers cast the result to the expected type.
         */
        public static Object readValue(Parcel parcel, Parcelable.Creator creator) {
            return ParcelUtils.readParcelableOrNull(parcel, creator);
        }

        /**
         * Writes 1 followed by the object's own fields, or a lone 0 for null. param is passed to
         * writeToParcel unchanged as its flags: Proxy passes 0 and Stub replies pass 1.
         */
        public static <T extends Parcelable> void writeParcelableOrNull(Parcel parcel, T value, int param) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, param);
            } else {
                parcel.writeInt(0);
            }
        }

        public static void writeValue(Parcel parcel, Parcelable value, int param) {
            ParcelUtils.writeParcelableOrNull(parcel, value, param);
        }

    }
}
