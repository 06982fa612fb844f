/*
 * Defines the binder callback that BigDataPublisher.ResultCallback extends to receive send
 * results. Each call carries a MessageDataV2, a Bundle and an int status. StubV2 is the receiving
 * side: it checks the interface token, unpacks the arguments and calls onSendSuccess or
 * onSendFailed. ProxyV2 packs the same three values into a one-way transaction. ParcelHelperV2
 * provides the null-aware encoding both sides share. DefaultPublishResultV2 has empty methods and
 * a null binder.
 */
package messagecenter;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.continuity.messagecenter.MessageDataV2;

/**
 * 各点位的传输结果 对接
 */
public interface PublishResultV2 extends IInterface {

    /**
     * Same marker encoding as in PublishResult: a null value writes a single 0, and a present
     * value writes 1 followed by its own data. For example, a null message followed by a null
     * Bundle writes 0, 0 before the status.
     */
    class ParcelHelperV2 {
        public static <T extends Parcelable> void writeParcelable(Parcel out, T val, int flag) {
            ParcelHelperV2.writeNullableParcelable(out, val, flag);
        }

        public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            return ParcelHelperV2.readNullableParcelable(in, creator);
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
            // A marker of 0 returns null without calling the creator. Any other value lets the
            // creator read the fields that follow.
            return (0 != in.readInt()) ? creator.createFromParcel(in) : null;
        }
    }

    String DESCRIPTOR = "com.xiaomi.continuity.messagecenter.PublishResultV2";

    abstract class StubV2 extends Binder implements PublishResultV2 {

        /**
         * These codes must match between ProxyV2 and StubV2, because onTransact dispatches on the
         * number alone.
         */
        public static final int TRANSACTION_ON_SEND_SUCCESS = (IBinder.FIRST_CALL_TRANSACTION);
        public static final int TRANSACTION_ON_SEND_FAILED = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public StubV2() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder is in this process and implements this interface, the local object is
         * returned directly; otherwise it is wrapped in a ProxyV2. A null binder gives null.
         */
        public static PublishResultV2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof PublishResultV2) {
                return (PublishResultV2) iInterface;
            }
            return new ProxyV2(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user code range must start with this interface's token, and a mismatch
            // makes enforceInterface throw SecurityException.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_ON_SEND_SUCCESS:
                        // Reads the message, then the Bundle, then the status, each parcelable
                        // behind its own marker. A present message with a null Bundle arrives as
                        // 1, the message data, 0, then the status int.
                        MessageDataV2 msgData = ParcelHelperV2.readParcelable(data, MessageDataV2.CREATOR);
                        Bundle callback = ParcelHelperV2.readParcelable(data, Bundle.CREATOR);
                        int sendStatus = data.readInt();
                        onSendSuccess(msgData, callback, sendStatus);
                        return true;
                    case TRANSACTION_ON_SEND_FAILED:
                        MessageDataV2 failMsgData = ParcelHelperV2.readParcelable(data, MessageDataV2.CREATOR);
                        Bundle failCallback = ParcelHelperV2.readParcelable(data, Bundle.CREATOR);
                        int failSendStatus = data.readInt();
                        onSendFailed(failMsgData, failCallback, failSendStatus);
                        return true;
                    default:
                        break;
                }
            } else {
                // Answers a descriptor query directly, without calling either abstract method.
                reply.writeString(DESCRIPTOR);
                return true;
            }

            // Unhandled codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class ProxyV2 implements PublishResultV2 {
            public IBinder remote;

            public ProxyV2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onSendSuccess(MessageDataV2 msgData, Bundle callback, int sendStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelperV2.writeParcelable(data, msgData, 0);
                    // The Bundle goes after the message and before the status, the same order in
                    // which StubV2 reads them back.
                    ParcelHelperV2.writeParcelable(data, callback, 0);
                    data.writeInt(sendStatus);
                    // The call is one-way with no reply parcel, so transact returns without
                    // waiting for the receiver and nothing is read back.
                    remote.transact(TRANSACTION_ON_SEND_SUCCESS, data, null, FLAG_ONEWAY);
                } finally {
                    // The parcel returns to the pool even if writing or transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onSendFailed(MessageDataV2 msgData, Bundle callback, int sendStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelperV2.writeParcelable(data, msgData, 0);
                    ParcelHelperV2.writeParcelable(data, callback, 0);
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
     * Implementation whose methods do nothing and whose asBinder returns null, so it cannot be
     * handed to another process.
     */
    class DefaultPublishResultV2 implements PublishResultV2 {

        @Override
        public void onSendSuccess(MessageDataV2 msgData, Bundle callback, int sendStatus) throws RemoteException {
            // Do Nothing
        }

        @Override
        public void onSendFailed(MessageDataV2 msgData, Bundle callback, int sendStatus) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    void onSendSuccess(MessageDataV2 msgData, Bundle callback, int sendStatus) throws RemoteException;

    void onSendFailed(MessageDataV2 msgData, Bundle callback, int sendStatus) throws RemoteException;

}
