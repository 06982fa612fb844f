/*
 * A Binder callback interface whose single method, onMessageV2, carries a topic, MessageDataV2 and
 * an extra Bundle; IMessageCenter.subscribeV2 receives it as a listener binder. An implementer
 * extends SubscriberListenerV2Stub, and the receiving side turns the binder back into an interface
 * with asInterface. The proxy writes the token, name, topic, then the data and the clientExt
 * Bundle, each nullable, and transacts ON_MESSAGE_V2_CODE. The stub reads them in that order and
 * calls onMessageV2. Since the method is void, the reply holds only the no-exception marker.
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
 * A SubscriberListener v2 is a stub interface of message subscriber implementation in message center.
 */
public interface ISubscriberListenerV2 extends IInterface{
    /**
     * Differs from the first listener's descriptor, so a V1 listener binder passed here fails the
     * local-interface lookup and the token check.
     */
    String SUBSCRIBER_LISTENER_V2_DESCRIPTOR = "com.xiaomi.continuity.messagecenter.ISubscriberListenerV2";

    void onMessageV2(String name, String topic, MessageDataV2 data, Bundle clientExt) throws RemoteException;

    // ==========================  Default Implementation of a SubscriberListenerV2  ====================================
    class SubscriberListenerV2DefaultImpl implements ISubscriberListenerV2 {

        @Override
        public void onMessageV2(String name, String topic, MessageDataV2 data, Bundle clientExt) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    // ==========================  An interface to transform a binder to proxy in correct process  ====================================
    abstract class SubscriberListenerV2Stub extends Binder implements ISubscriberListenerV2 {

        /**
         * Transaction code of onMessageV2.
         */
        public static final int ON_MESSAGE_V2_CODE = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Construct the stub at attach it to the interface.
         */
        public SubscriberListenerV2Stub() {
            // Attaching under the V2 descriptor is what lets asInterface return this object
            // without a proxy in the same process.
            this.attachInterface(this, SUBSCRIBER_LISTENER_V2_DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an SubscriberListenerV2 interface, generating
         * a proxy if needed.
         */
        public static ISubscriberListenerV2 asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Only a local Binder that attached this descriptor is returned directly; any other
            // binder gets a proxy.
            IInterface iin = obj.queryLocalInterface(SUBSCRIBER_LISTENER_V2_DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISubscriberListenerV2))) {
                return ((ISubscriberListenerV2) iin);
            }
            return new SubscriberListenerV2Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {

            String descriptor = SUBSCRIBER_LISTENER_V2_DESCRIPTOR;
            // System codes carry no interface token, so the check is limited to user transaction
            // codes.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION ) {
                data.enforceInterface(descriptor);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case ON_MESSAGE_V2_CODE: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // The data and the Bundle are each preceded by a presence int, so a null data
                    // writes just a 0 and the Bundle's marker follows right after it.
                    MessageDataV2 _arg2 = (MessageDataV2) SubscriberListenerV2Parcels.readNullableParcelable(data, MessageDataV2.CREATOR);
                    Bundle _arg3 = (Bundle) SubscriberListenerV2Parcels.readNullableParcelable(data, Bundle.CREATOR);

                    this.onMessageV2(_arg0, _arg1, _arg2, _arg3);
                    // The proxy calls readException, so this marker must be written even though
                    // nothing is returned.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes other than the one above go to Binder.onTransact, which returns false
                    // for unknown ones.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class SubscriberListenerV2Proxy implements ISubscriberListenerV2 {
            public IBinder remote;

            public SubscriberListenerV2Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return SUBSCRIBER_LISTENER_V2_DESCRIPTOR;
            }

            @Override
            public void onMessageV2(String name, String topic, MessageDataV2 data, Bundle clientExt) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // Both parcels are recycled in finally, so a failed transact does not leak them.
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(SUBSCRIBER_LISTENER_V2_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    // The write order (name, topic, data, clientExt) must match the stub's four
                    // reads.
                    SubscriberListenerV2Parcels.writeNullableParcelable(_data, data, 0);
                    SubscriberListenerV2Parcels.writeNullableParcelable(_data, clientExt, 0);

                    // A two-way call: the caller blocks until onMessageV2 returns on the other
                    // side.
                    remote.transact(ON_MESSAGE_V2_CODE, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class SubscriberListenerV2Parcels {

        public static <T> T readNullableCreator(android.os.Parcel in, android.os.Parcelable.Creator<T> creator) {
            // A non-zero marker means an object follows; 0 means null and nothing else is
            // consumed.
            int flag = in.readInt();
            if (flag != 0) {
                return creator.createFromParcel(in);
            } else {
                return null;
            }
        }

        public static Object readNullableParcelable(android.os.Parcel in, android.os.Parcelable.Creator creator) {
            return readNullableCreator(in, creator);
        }

        /**
         * The marker scheme must stay the same as in the other two helper classes, since the same
         * readers and writers exist in each.
         */
        public static <T extends Parcelable> void writeNullableValue(android.os.Parcel out, T value, int flag) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, flag);
            } else {
                out.writeInt(0);
            }
        }

        public static void writeNullableParcelable(android.os.Parcel out, android.os.Parcelable value, int flag) {
            writeNullableValue(out, value, flag);
        }
    }
}
