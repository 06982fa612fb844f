/*
 * A one-method Binder callback interface, onMessage(name, topic, MessageData), which is what the
 * listener argument of IMessageCenter.subscribe carries. The receiving side turns the incoming
 * binder into an interface with SubscriberListenerStub.asInterface. The proxy writes the interface
 * token, name, topic and nullable data, then transacts ON_MESSAGE_CODE; the stub's onTransact
 * reads them in the same order and calls the subclass's onMessage. The reply carries only the
 * no-exception marker, because onMessage returns nothing.
 */
package messagecenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.continuity.messagecenter.MessageData;

public interface ISubscriberListener extends IInterface{
    /**
     * Must match on both sides: the proxy writes it as the token, and onTransact and asInterface
     * check it.
     */
    String SUBSCRIBER_LISTENER_DESCRIPTOR = "com.xiaomi.continuity.messagecenter.ISubscriberListener";

    void onMessage(String name, String topic, MessageData data) throws RemoteException;

    // ==========================  Default Implementation of a SubscriberListener  ====================================
    class SubscriberListenerDefaultImpl implements ISubscriberListener {

        @Override
        public void onMessage(String name, String topic, MessageData data) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    // ==========================  An interface to transform a binder to proxy in correct process  ====================================
    abstract class SubscriberListenerStub extends Binder implements ISubscriberListener {

        /**
         * Transaction code of onMessage.
         */
        public static final int ON_MESSAGE_CODE = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Construct the stub at attach it to the interface.
         */
        public SubscriberListenerStub() {
            // Lets asInterface hand back this object directly when the listener lives in the same
            // process.
            this.attachInterface(this, SUBSCRIBER_LISTENER_DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an SubscriberListener interface, generating
         * a proxy if needed.
         */
        public static ISubscriberListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns this interface only if obj is a local Binder that attached this descriptor;
            // otherwise the code below builds a proxy.
            android.os.IInterface iin = obj.queryLocalInterface(SUBSCRIBER_LISTENER_DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISubscriberListener))) {
                return ((ISubscriberListener) iin);
            }
            return new SubscriberListenerProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {

            String descriptor = SUBSCRIBER_LISTENER_DESCRIPTOR;
            // The token check applies only to user codes, because system transactions such as
            // INTERFACE_TRANSACTION carry no token.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION ) {
                data.enforceInterface(descriptor);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case ON_MESSAGE_CODE: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // Reads the data after its presence int; a 0 marker gives null.
                    MessageData _arg2 = (MessageData) SubscriberListenerParcels.readNullableParcelable(data, MessageData.CREATOR);
                    this.onMessage(_arg0, _arg1, _arg2);
                    // Even without a return value, the marker is needed because the proxy calls
                    // readException on the reply.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Binder.onTransact handles the remaining system codes and returns false for
                    // unknown ones.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class SubscriberListenerProxy implements ISubscriberListener {
            public IBinder remote;

            public SubscriberListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return SUBSCRIBER_LISTENER_DESCRIPTOR;
            }

            @Override
            public void onMessage(String name, String topic, MessageData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(SUBSCRIBER_LISTENER_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    // The write order (name, topic, data) matches the stub's read order.
                    SubscriberListenerParcels.writeNullableParcelable(_data, data, 0);

                    // Flags 0 make this a blocking call, so the caller waits until onMessage
                    // finishes in the listener's process.
                    remote.transact(ON_MESSAGE_CODE, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class SubscriberListenerParcels {

        public static <T> T readNullableCreator(android.os.Parcel in, android.os.Parcelable.Creator<T> creator) {
            // Uses the same 1/0 presence marker as IMessageCenter.MessageCenterParcels, so both
            // encodings must change together.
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
