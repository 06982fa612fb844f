/*
 * Defines a Binder IPC contract for a message center, made of nine int-returning calls: subscribe
 * and unsubscribe listeners to topics, publish messages in three option formats, and register or
 * remove topics. A caller wraps an IBinder with MessageCenterStub.asInterface. Inside the
 * service's own process this returns the service object itself; across processes it returns a
 * MessageCenterProxy, which writes the arguments into a Parcel and sends them with a numbered
 * transaction code. On the service side, MessageCenterStub.onTransact reads the arguments back in
 * the same order, calls the method a subclass implements, and writes a no-exception marker
 * followed by the int result. Nullable Parcelable arguments pass through MessageCenterParcels, and
 * listener and callback objects cross as strong binders.
 */
package messagecenter;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptions;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV3;
import com.xiaomi.continuity.messagecenter.TopicConfig;

/**
 * An interface implementation of the message center.
 */
public interface IMessageCenter extends IInterface {
    /**
     * Every proxy call writes this descriptor as its interface token, onTransact checks it, and
     * asInterface uses it to find a local object; if the two sides use different strings, every
     * numbered call fails the check.
     */
    String MESSAGE_CENTER_DESCRIPTOR = "com.xiaomi.continuity.messagecenter.IMessageCenter";
    /**
     * Each method returns an int that the proxy reads from the reply after the remote call, so the
     * stub subclass alone decides what the value means.
     */
    int subscribe(String name, String topic, ISubscriberListener listener) throws android.os.RemoteException;
    int unsubscribe(String name, String topic) throws RemoteException;
    int sendMessage(String name, String topic, MessageOptions options, MessageData data, PublishResult result) throws RemoteException;
    int unsubscribeV2(String name, String topic) throws RemoteException;
    int subscribeV2(String name, String topic, ISubscriberListenerV2 listenerV2) throws RemoteException;
    int sendMessageV2(String name, String topic, MessageOptionsV2 options, MessageDataV2 value, Bundle clientExt, PublishResultV2 result) throws RemoteException;
    int sendMessageV3(String name, String topic, MessageOptionsV3 options, MessageDataV2 value, Bundle clientExt, PublishResultV2 result) throws RemoteException;
    int registerTopic(String name, TopicConfig config) throws RemoteException;
    int removeTopic(String name, String topic) throws RemoteException;

    // ==========================  Default Implementation of a MessageCenter  ====================================
    class MessageCenterDefaultImpl implements IMessageCenter {

        @Override
        public int subscribe(String name, String topic, ISubscriberListener listener) throws RemoteException {
            // Returns 0 and does nothing; every method of this class behaves the same way.
            return 0;
        }

        @Override
        public int unsubscribe(String name, String topic) throws RemoteException {
            return 0;
        }

        @Override
        public int sendMessage(String topic, String status, MessageOptions options, MessageData data, PublishResult result) throws RemoteException {
            return 0;
        }

        @Override
        public int unsubscribeV2(String name, String topic) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // A null binder here means that passing this object through writeStrongInterface sends
            // a null binder, and the receiving asInterface turns that into a null listener or
            // callback.
            return null;
        }

        @Override
        public int subscribeV2(String name, String topic, ISubscriberListenerV2 listenerV2) throws RemoteException {
            return 0;
        }

        @Override
        public int sendMessageV2(String name, String topic, MessageOptionsV2 options, MessageDataV2 value, Bundle clientExt, PublishResultV2 result) throws RemoteException {
            return 0;
        }

        @Override
        public int sendMessageV3(String name, String topic, MessageOptionsV3 options, MessageDataV2 value, Bundle clientExt, PublishResultV2 result) throws RemoteException {
            return 0;
        }

        @Override
        public int registerTopic(String name, TopicConfig config) throws RemoteException {
            return 0;
        }

        @Override
        public int removeTopic(String name, String topic) throws RemoteException {
            return 0;
        }
    }

    // ==========================  An interface to transform a binder to proxy in correct process  ====================================
    abstract class MessageCenterStub extends android.os.Binder implements IMessageCenter {

        /**
         * Transact Code Definition
         */
        public static final int SUBSCRIBE_CODE = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION (1), so REMOVE_TOPIC_CODE is 1 + 8 =
         * 9; proxy and stub must agree on each number, so inserting a code in the middle would
         * shift every later method on the wire.
         */
        public static final int UNSUBSCRIBE_CODE = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int SEND_MESSAGE_CODE = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int UNSUBSCRIBE_V2_CODE = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int SUBSCRIBE_V2_CODE = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int SEND_MESSAGE_V2_CODE = IBinder.FIRST_CALL_TRANSACTION + 5;
        public static final int SEND_MESSAGE_V3_CODE = IBinder.FIRST_CALL_TRANSACTION + 6;
        public static final int REGISTER_TOPIC_CODE = IBinder.FIRST_CALL_TRANSACTION + 7;
        public static final int REMOVE_TOPIC_CODE = IBinder.FIRST_CALL_TRANSACTION + 8;

        /**
         * Construct the stub at attach it to the interface.
         */
        public MessageCenterStub() {
            // Registering this object under the descriptor makes queryLocalInterface on this
            // binder return it, which lets asInterface skip the proxy within the same process.
            this.attachInterface(this, MESSAGE_CENTER_DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMessageCenter interface, generating
         * a proxy if needed.
         */
        public static IMessageCenter asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface rather than a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns non-null only for a Binder in this process that attached
            // this exact descriptor, and then calls go straight to that object with no parceling.
            IInterface iin = obj.queryLocalInterface(MESSAGE_CENTER_DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMessageCenter))) {
                return ((IMessageCenter) iin);
            }
            // Any other binder, usually one from another process, gets wrapped so that each call
            // becomes a transact.
            return new MessageCenterProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            String descriptor = MESSAGE_CENTER_DESCRIPTOR;
            // Only user call codes carry the interface token. enforceInterface reads that token,
            // throws if it differs, and leaves the parcel at the first argument. System codes such
            // as INTERFACE_TRANSACTION have no token, so they skip the check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION ) {
                data.enforceInterface(descriptor);
            }

            switch (code) {
                // Answers a descriptor query with the descriptor string alone, with no exception
                // marker.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case SUBSCRIBE_CODE:
                {
                    // Reads must follow the proxy's write order exactly (name, topic, then the
                    // listener binder); reading out of order would misinterpret every later field.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // A null binder becomes a null listener; a binder from another process becomes
                    // a SubscriberListenerProxy, so the service can call back into the subscriber.
                    ISubscriberListener _arg2 = ISubscriberListener.SubscriberListenerStub
                            .asInterface(data.readStrongBinder());

                    int _result = this.subscribe(_arg0, _arg1, _arg2);
                    // The no-exception marker must come before the result, because the proxy calls
                    // readException first and only then readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // 2
                case UNSUBSCRIBE_CODE:
                {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _result = this.unsubscribe(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // 3
                case SEND_MESSAGE_CODE:
                {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // Each nullable Parcelable starts with a presence int. If options was null,
                    // the parcel holds only a 0 for it, and the next read starts at the data's own
                    // presence int.
                    MessageOptions _arg2 = (MessageOptions) MessageCenterParcels.readNullableParcelable(data, MessageOptions.CREATOR);
                    MessageData _arg3 = (MessageData) MessageCenterParcels.readNullableParcelable(data, MessageData.CREATOR);
                    // The result callback arrives as a binder and is turned back into a
                    // PublishResult interface.
                    PublishResult _arg4 = PublishResult.Stub.asInterface(data.readStrongBinder());

                    int _result = this.sendMessage(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case UNSUBSCRIBE_V2_CODE:
                {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _result = this.unsubscribeV2(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case SUBSCRIBE_V2_CODE:
                {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ISubscriberListenerV2 _arg2 = ISubscriberListenerV2.SubscriberListenerV2Stub
                            .asInterface(data.readStrongBinder());

                    int _result = this.subscribeV2(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case SEND_MESSAGE_V2_CODE:
                {
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    MessageOptionsV2 _arg2 = (MessageOptionsV2) MessageCenterParcels.readNullableParcelable(data, MessageOptionsV2.CREATOR);
                    MessageDataV2 _arg3 = (MessageDataV2) MessageCenterParcels.readNullableParcelable(data, MessageDataV2.CREATOR);
                    // The clientExt Bundle uses the same presence-int scheme as the other nullable
                    // arguments.
                    Bundle _arg4 = (Bundle) MessageCenterParcels.readNullableParcelable(data, Bundle.CREATOR);
                    PublishResultV2 _arg5 = PublishResultV2.StubV2.asInterface(data.readStrongBinder());

                    int _result = this.sendMessageV2(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case SEND_MESSAGE_V3_CODE:
                {
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    // Apart from the options type, the V3 layout matches V2 field for field, so
                    // the two requests differ only in how the options are encoded.
                    MessageOptionsV3 _arg2 = (MessageOptionsV3) MessageCenterParcels.readNullableParcelable(data, MessageOptionsV3.CREATOR);
                    MessageDataV2 _arg3 = (MessageDataV2) MessageCenterParcels.readNullableParcelable(data, MessageDataV2.CREATOR);
                    Bundle _arg4 = (Bundle) MessageCenterParcels.readNullableParcelable(data, Bundle.CREATOR);
                    PublishResultV2 _arg5 = PublishResultV2.StubV2.asInterface(data.readStrongBinder());

                    int _result = this.sendMessageV3(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case REGISTER_TOPIC_CODE:
                {
                    java.lang.String _arg0 = data.readString();
                    // registerTopic carries only the name and a nullable TopicConfig; there is no
                    // separate topic string.
                    TopicConfig _arg1 = (TopicConfig) MessageCenterParcels.readNullableParcelable(data, TopicConfig.CREATOR);
                    int _result = this.registerTopic(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case REMOVE_TOPIC_CODE:
                {
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    int _result = this.removeTopic(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the remaining system
                    // transactions and returns false for codes it does not recognize.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation around a remote binder. Each method builds a request parcel,
         * makes a blocking transact, and reads back any exception followed by the int result.
         */
        public static class MessageCenterProxy implements IMessageCenter {
            public IBinder remote;

            public MessageCenterProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return MESSAGE_CENTER_DESCRIPTOR;
            }
            @Override
            public int subscribe(String name, String topic, ISubscriberListener listener) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // released even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token must be written first, because the stub calls enforceInterface
                    // before it reads any argument.
                    _data.writeInterfaceToken(MESSAGE_CENTER_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    // writeStrongInterface writes the listener's binder, or a null binder if the
                    // listener is null.
                    _data.writeStrongInterface(listener);
                    // Flags 0 make this a two-way call, so the thread blocks until the stub has
                    // written the reply.
                    remote.transact(SUBSCRIBE_CODE, _data, _reply, 0);
                    // readException rethrows an exception that the remote side recorded in the
                    // reply; otherwise it leaves the reply positioned at the int result.
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int unsubscribe(String name, String topic) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(MESSAGE_CENTER_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    remote.transact(UNSUBSCRIBE_CODE, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int sendMessage(String name, String topic, MessageOptions options, MessageData data, PublishResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(MESSAGE_CENTER_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    // The write order (name, topic, options, data, callback) must match the stub's
                    // read order field for field.
                    MessageCenterParcels.writeNullableParcelable(_data, options, 0);
                    MessageCenterParcels.writeNullableParcelable(_data, data, 0);
                    _data.writeStrongInterface(result);
                    remote.transact(SEND_MESSAGE_CODE, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int unsubscribeV2(String name, String topic) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(MESSAGE_CENTER_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    remote.transact(UNSUBSCRIBE_V2_CODE, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int subscribeV2(String name, String topic, ISubscriberListenerV2 listenerV2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(MESSAGE_CENTER_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    _data.writeStrongInterface(listenerV2);
                    remote.transact(SUBSCRIBE_V2_CODE, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int sendMessageV2(String name, String topic, MessageOptionsV2 options, MessageDataV2 value, Bundle clientExt, PublishResultV2 result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(MESSAGE_CENTER_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    MessageCenterParcels.writeNullableParcelable(_data, options, 0);
                    MessageCenterParcels.writeNullableParcelable(_data, value, 0);
                    // clientExt is a Bundle, which is itself Parcelable, so it goes through the
                    // same nullable wrapper.
                    MessageCenterParcels.writeNullableParcelable(_data, clientExt, 0);
                    _data.writeStrongInterface(result);
                    remote.transact(SEND_MESSAGE_V2_CODE, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int sendMessageV3(String name, String topic, MessageOptionsV3 options, MessageDataV2 value, Bundle clientExt, PublishResultV2 result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(MESSAGE_CENTER_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    MessageCenterParcels.writeNullableParcelable(_data, options, 0);
                    MessageCenterParcels.writeNullableParcelable(_data, value, 0);
                    MessageCenterParcels.writeNullableParcelable(_data, clientExt, 0);
                    _data.writeStrongInterface(result);
                    remote.transact(SEND_MESSAGE_V3_CODE, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int registerTopic(String name, TopicConfig config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(MESSAGE_CENTER_DESCRIPTOR);
                    _data.writeString(name);
                    // Only the name and the config are sent, matching the two reads in the
                    // REGISTER_TOPIC_CODE branch.
                    MessageCenterParcels.writeNullableParcelable(_data, config, 0);
                    remote.transact(REGISTER_TOPIC_CODE, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeTopic(String name, String topic) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(MESSAGE_CENTER_DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(topic);
                    remote.transact(REMOVE_TOPIC_CODE, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Encoding shared by stub and proxy for values that may be null. A present value is written as
     * the int 1 followed by the object's own fields; a null value is written as a lone int 0.
     */
    class MessageCenterParcels {

        public static <T> T readNullableCreator(android.os.Parcel in, android.os.Parcelable.Creator<T> creator) {
            // Any non-zero marker counts as present, so a stream holding 2 would still be decoded
            // as an object.
            int flag = in.readInt();
            if (flag != 0) {
                return creator.createFromParcel(in);
            } else {
                return null;
            }
        }

        /**
         * Takes a raw Creator and returns Object, so callers cast to the expected type; a wrong
         * Creator would only show up at that cast or during parsing.
         */
        public static Object readNullableParcelable(android.os.Parcel in, android.os.Parcelable.Creator creator) {
            return readNullableCreator(in, creator);
        }

        /**
         * The flag is passed through to writeToParcel unchanged, and every caller in this file
         * passes 0.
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
