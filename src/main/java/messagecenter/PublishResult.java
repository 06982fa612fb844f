/*
 * Defines a binder callback with two methods, onSendSuccess and onSendFailed, each taking a
 * MessageData and an int status, along with the hand-written marshalling that carries these calls
 * between processes. Stub is the receiving side: it unpacks incoming transactions and calls the
 * abstract methods. Proxy is the sending side and packs the same arguments into one-way
 * transactions. ParcelHelper provides the null-aware encoding both sides share, and
 * DefaultPublishResult has empty methods and no binder.
 */
package messagecenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.continuity.messagecenter.MessageData;

/**
 * 各点位的传输结果 对接
 */
public interface PublishResult extends IInterface {

    /**
     * Encodes a possibly null Parcelable as an int marker followed by its data: null writes just
     * 0, while a value writes 1 and then its own fields. The reader must consume the marker before
     * the creator runs.
     */
    class ParcelHelper {
        public static <T extends Parcelable> void writeParcelable(Parcel out, T val, int flag) {
            ParcelHelper.writeNullableParcelable(out, val, flag);
        }

        public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            return ParcelHelper.readNullableParcelable(in, creator);
        }

        public static <T extends Parcelable> void writeNullableParcelable(Parcel out, T val, int flag) {
            if (val != null) {
                out.writeInt(1);
                val.writeToParcel(out, flag);
            } else {
                out.writeInt(0);
            }
        }

        public static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            // Any non-zero marker means a value follows. On 0 the creator is never called and null
            // is returned.
            return (0 != in.readInt()) ? creator.createFromParcel(in) : null;
        }
    }

    String DESCRIPTOR = "com.xiaomi.continuity.messagecenter.PublishResult";

    abstract class Stub extends Binder implements PublishResult {

        /**
         * Proxy and Stub must agree on these codes, because onTransact dispatches on the number
         * alone.
         */
        public static final int TRANSACTION_ON_SEND_SUCCESS = (IBinder.FIRST_CALL_TRANSACTION);
        public static final int TRANSACTION_ON_SEND_FAILED = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process and implements this interface, the local object is
         * returned and calls skip marshalling; otherwise it is wrapped in a Proxy. A null binder
         * gives null.
         */
        public static PublishResult asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof PublishResult) {
                return (PublishResult) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user code range must begin with this interface's token, and
            // enforceInterface throws SecurityException on a parcel carrying a different one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_ON_SEND_SUCCESS:
                        // Reads in the same order Proxy writes: first the marked message, then the
                        // status int.
                        MessageData msgData = ParcelHelper.readParcelable(data, MessageData.CREATOR);
                        int sendStatus = data.readInt();
                        onSendSuccess(msgData, sendStatus);
                        return true;
                    case TRANSACTION_ON_SEND_FAILED:
                        MessageData failMsgData = ParcelHelper.readParcelable(data, MessageData.CREATOR);
                        int failSendStatus = data.readInt();
                        onSendFailed(failMsgData, failSendStatus);
                        return true;
                    default:
                        break;
                }
            } else {
                // INTERFACE_TRANSACTION asks for the descriptor and is answered directly, without
                // calling either abstract method.
                reply.writeString(DESCRIPTOR);
                return true;
            }

            // Codes this switch does not handle fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements PublishResult {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onSendSuccess(MessageData msgData, int sendStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(data, msgData, 0);
                    data.writeInt(sendStatus);
                    // FLAG_ONEWAY with a null reply means transact returns without waiting for the
                    // receiver, so nothing is read back.
                    remote.transact(TRANSACTION_ON_SEND_SUCCESS, data, null, FLAG_ONEWAY);
                } finally {
                    // The parcel returns to the pool even if writing or transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onSendFailed(MessageData msgData, int sendStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(data, msgData, 0);
                    data.writeInt(sendStatus);
                    remote.transact(TRANSACTION_ON_SEND_FAILED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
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

    /**
     * Implementation whose methods do nothing and whose asBinder returns null, so it has no binder
     * to pass to another process.
     */
    class DefaultPublishResult implements PublishResult {

        @Override
        public void onSendSuccess(MessageData msgData, int sendStatus) throws RemoteException {
            // Do Nothing
        }

        @Override
        public void onSendFailed(MessageData msgData, int sendStatus) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    void onSendSuccess(MessageData msgData, int sendStatus) throws RemoteException;

    void onSendFailed(MessageData msgData, int sendStatus) throws RemoteException;

}
