/*
 * Defines a Binder callback interface that delivers channel events across processes, such as
 * received data, payloads, shared memory, channel info, confirmations, create failures, feature
 * changes and releases. The stub's onTransact reads each call's arguments from the incoming Parcel
 * and calls the matching abstract method. The proxy writes the same arguments in the same order
 * under the matching transaction code, so reader and writer must stay in step field by field.
 * Every Parcelable argument is framed on both sides by ParcelUtils with a 0/1 null marker, and
 * every proxy call blocks until the remote side returns.
 */
package com.xiaomi.continuity.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.PayloadInfo;

public interface ChannelInnerListener2 extends IInterface {
    /**
     * Each proxy call writes this string as the interface token and the stub checks it, so both
     * processes must use the same value. It does not follow the Java interface's name, so renaming
     * the class leaves the wire contract unchanged.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.channel.IChannelInnerListener";

    void onReceivedPayload(int channelId, byte[] bytes, PayloadInfo payloadInfo, int callbackOption) throws RemoteException;

    void onChannelInfoReceived(String peerDevice, ServiceName serviceName, ChannelInfo channelInfo) throws RemoteException;

    void onReceivedData(int channelId, byte[] bytes, int option) throws RemoteException;

    String getFeatures() throws RemoteException;

    void onChannelInfoV2Received(String peerDevice, ServiceName serviceName, ChannelInfoV2 channelInfo) throws RemoteException;

    void onChannelConfirm(String clientPkgName, ServiceName serviceName, int channelId, ConfirmInfo confirmInfo) throws RemoteException;

    void onChannelConfirmV2(String clientPkgName, ServiceName serviceName, int channelId, ConfirmInfoV2 confirmInfo) throws RemoteException;

    void onChannelCreateFailed(String packageName, ServiceName serviceName, int channelId, int errorCode) throws RemoteException;

    void onChannelFeatureChanged(String packageName, int channelId, ChannelFeatureInfo featureInfo) throws RemoteException;

    void onChannelRelease(int channelId, int closeType) throws RemoteException;

    void onReceivedSharedMemory(int channelId, ParcelFileDescriptor pfd, PayloadInfo payloadInfo, int callbackOption) throws RemoteException;

    void onRequestSocketPort(String packageName, ServiceName serviceName, int port) throws RemoteException;

    void onServerRegisterStatus(ServiceName serviceName, int status) throws RemoteException;

    /**
     * Base class for the receiving side: subclass it, implement the callbacks and hand it out as
     * an IBinder. Incoming transactions from another process are then dispatched onto the
     * subclass's methods on a Binder thread.
     */
    abstract class ChannelInnerListenerStub extends Binder implements ChannelInnerListener2 {
        /**
         * These codes are part of the wire format shared with the remote side and do not follow
         * the order in which the methods are declared. Changing any value breaks a peer that still
         * uses the old one.
         */
        public static final int TRANSACTION_onChannelConfirm = 1;
        public static final int TRANSACTION_onChannelInfoReceived = 2;
        public static final int TRANSACTION_onChannelCreateFailed = 3;
        public static final int TRANSACTION_onChannelRelease = 4;
        public static final int TRANSACTION_onReceivedData = 5;
        public static final int TRANSACTION_onServerRegisterStatus = 6;
        public static final int TRANSACTION_onRequestSocketPort = 7;
        public static final int TRANSACTION_getFeatures = 8;
        public static final int TRANSACTION_onChannelConfirmV2 = 9;
        public static final int TRANSACTION_onChannelFeatureChanged = 10;
        public static final int TRANSACTION_onReceivedPayload = 11;
        public static final int TRANSACTION_onReceivedSharedMemory = 12;
        public static final int TRANSACTION_onChannelInfoV2Received = 13;

        /**
         * Registers this object as the local implementation for DESCRIPTOR. That lets asInterface
         * in the same process find it through queryLocalInterface instead of wrapping it in a
         * proxy.
         */
        public ChannelInnerListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder lives in this process and implements the
         * interface, it returns that object itself; otherwise it returns a new proxy that marshals
         * each call. Proxies are not cached, so each remote lookup creates a fresh wrapper.
         */
        public static ChannelInnerListener2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof ChannelInnerListener2) ? (ChannelInnerListener2) iin : new ChannelInnerListenerProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes this interface does not handle fall through to Binder's own handling. For each
         * known code, the case reads the arguments in exactly the order the proxy wrote them and
         * invokes the callback. It then writes an empty exception header, so the proxy's
         * readException returns normally. If a callback throws, the exception leaves onTransact
         * before writeNoException runs.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // every regular call code must carry this interface's token, known or not
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // This code lies outside the call range, so it is answered without a token check.
                // It lets a caller ask which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onServerRegisterStatus: {
                    ServiceName _serviceName = (ServiceName) ParcelUtils.readParcelableValue(data, ServiceName.CREATOR);
                    int _status = data.readInt();
                    this.onServerRegisterStatus(_serviceName, _status);
                    reply.writeNoException();
                    return true;
                }
                // The result string goes after the no-exception header, matching the proxy, which
                // calls readException before readString. A null result travels as a null string.
                case TRANSACTION_getFeatures: {
                    String _result = this.getFeatures();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_onReceivedData: {
                    int _channelId = data.readInt();
                    // createByteArray returns null when the proxy wrote a null array, so callbacks
                    // can receive a null bytes argument.
                    byte[] _bytes = data.createByteArray();
                    int _callbackFlags = data.readInt();
                    this.onReceivedData(_channelId, _bytes, _callbackFlags);
                    reply.writeNoException();
                    return true;
                }
                // The fields arrive as channel id, byte array, nullable PayloadInfo and callback
                // option, the same order the proxy's onReceivedPayload writes them.
                case TRANSACTION_onReceivedPayload: {
                    int _channelId = data.readInt();
                    byte[] _payload = data.createByteArray();
                    PayloadInfo _payloadInfo = (PayloadInfo) ParcelUtils.readParcelableValue(data, PayloadInfo.CREATOR);
                    int _callbackFlags = data.readInt();
                    this.onReceivedPayload(_channelId, _payload, _payloadInfo, _callbackFlags);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReceivedSharedMemory: {
                    int _channelId = data.readInt();
                    // The descriptor goes through the same null-marker framing as the other
                    // Parcelables, so a null pfd from the proxy arrives here as null.
                    ParcelFileDescriptor _pfd = (ParcelFileDescriptor) ParcelUtils.readParcelableValue(data, ParcelFileDescriptor.CREATOR);
                    PayloadInfo _payloadInfo = (PayloadInfo) ParcelUtils.readParcelableValue(data, PayloadInfo.CREATOR);
                    int _callbackFlags = data.readInt();
                    this.onReceivedSharedMemory(_channelId, _pfd, _payloadInfo, _callbackFlags);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChannelInfoReceived: {
                    String _peerDevice = data.readString();
                    ServiceName _serviceName = (ServiceName) ParcelUtils.readParcelableValue(data, ServiceName.CREATOR);
                    ChannelInfo _channelInfo = (ChannelInfo) ParcelUtils.readParcelableValue(data, ChannelInfo.CREATOR);
                    this.onChannelInfoReceived(_peerDevice, _serviceName, _channelInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChannelInfoV2Received: {
                    String _peerDevice = data.readString();
                    ServiceName _serviceName = (ServiceName) ParcelUtils.readParcelableValue(data, ServiceName.CREATOR);
                    ChannelInfoV2 _channelInfo = (ChannelInfoV2) ParcelUtils.readParcelableValue(data, ChannelInfoV2.CREATOR);
                    this.onChannelInfoV2Received(_peerDevice, _serviceName, _channelInfo);
                    reply.writeNoException();
                    return true;
                }
                // The V1 and V2 confirm calls share one layout: package name, service name,
                // channel id and info. They differ only in the info type and the transaction code
                // (1 versus 9).
                case TRANSACTION_onChannelConfirm: {
                    String _clientPkgName = data.readString();
                    ServiceName _serviceName = (ServiceName) ParcelUtils.readParcelableValue(data, ServiceName.CREATOR);
                    int _channelId = data.readInt();
                    ConfirmInfo _confirmInfo = (ConfirmInfo) ParcelUtils.readParcelableValue(data, ConfirmInfo.CREATOR);
                    this.onChannelConfirm(_clientPkgName, _serviceName, _channelId, _confirmInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChannelConfirmV2: {
                    String _clientPkgName = data.readString();
                    ServiceName _serviceName = (ServiceName) ParcelUtils.readParcelableValue(data, ServiceName.CREATOR);
                    int _channelId = data.readInt();
                    ConfirmInfoV2 _confirmInfo = (ConfirmInfoV2) ParcelUtils.readParcelableValue(data, ConfirmInfoV2.CREATOR);
                    this.onChannelConfirmV2(_clientPkgName, _serviceName, _channelId, _confirmInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChannelFeatureChanged: {
                    String _packageName = data.readString();
                    int _channelId = data.readInt();
                    ChannelFeatureInfo _featureInfo = (ChannelFeatureInfo) ParcelUtils.readParcelableValue(data, ChannelFeatureInfo.CREATOR);
                    this.onChannelFeatureChanged(_packageName, _channelId, _featureInfo);
                    reply.writeNoException();
                    return true;
                }
                // Both ints are read in write order, channel id first and then error code;
                // swapping them here or in the proxy would mix the two silently.
                case TRANSACTION_onChannelCreateFailed: {
                    String _packageName = data.readString();
                    ServiceName _serviceName = (ServiceName) ParcelUtils.readParcelableValue(data, ServiceName.CREATOR);
                    int _channelId = data.readInt();
                    int _errorCode = data.readInt();
                    this.onChannelCreateFailed(_packageName, _serviceName, _channelId, _errorCode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRequestSocketPort: {
                    String _packageName = data.readString();
                    ServiceName _serviceName = (ServiceName) ParcelUtils.readParcelableValue(data, ServiceName.CREATOR);
                    int _port = data.readInt();
                    this.onRequestSocketPort(_packageName, _serviceName, _port);
                    reply.writeNoException();
                    return true;
                }
                // The second int is passed on as the callback's closeType argument.
                case TRANSACTION_onChannelRelease: {
                    int _channelId = data.readInt();
                    int _reason = data.readInt();
                    this.onChannelRelease(_channelId, _reason);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side, used when the listener lives in another process. Each method writes the
         * interface token and then its arguments in the order the stub reads them. It sends a
         * synchronous transaction and rethrows any remote exception through readException. Both
         * Parcels are recycled in finally, so they return to the pool even when transact or
         * readException throws.
         */
        public static class ChannelInnerListenerProxy implements ChannelInnerListener2 {
            /**
             * Remote binder that every call is sent to; asBinder hands this same object back.
             */
            public IBinder mRemote;

            public ChannelInnerListenerProxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface; it reports the same descriptor that each call writes as
             * its token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onServerRegisterStatus(ServiceName serviceName, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    ParcelUtils.writeParcelableValue(_data, serviceName, 0);
                    _data.writeInt(status);
                    // Flag 0 makes this a synchronous call, so the calling thread waits until the
                    // remote onTransact returns.
                    mRemote.transact(TRANSACTION_onServerRegisterStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getFeatures() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getFeatures, _data, _reply, 0);
                    _reply.readException();
                    // The string is read only after readException confirms that the remote side
                    // reported no error.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReceivedData(int channelId, byte[] bytes, int option) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelId);
                    // writeByteArray accepts null and records it, so the stub's createByteArray
                    // yields null.
                    _data.writeByteArray(bytes);
                    _data.writeInt(option);
                    mRemote.transact(TRANSACTION_onReceivedData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelInfoReceived(String peerDevice, ServiceName serviceName, ChannelInfo channelInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(peerDevice);
                    ParcelUtils.writeParcelableValue(_data, serviceName, 0);
                    ParcelUtils.writeParcelableValue(_data, channelInfo, 0);
                    mRemote.transact(TRANSACTION_onChannelInfoReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReceivedPayload(int channelId, byte[] bytes, PayloadInfo payloadInfo, int callbackOption) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelId);
                    _data.writeByteArray(bytes);
                    ParcelUtils.writeParcelableValue(_data, payloadInfo, 0);
                    _data.writeInt(callbackOption);
                    mRemote.transact(TRANSACTION_onReceivedPayload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReceivedSharedMemory(int channelId, ParcelFileDescriptor pfd, PayloadInfo payloadInfo, int callbackOption) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelId);
                    // With flags 0, ParcelFileDescriptor.writeToParcel does not close the
                    // descriptor, so the caller still owns pfd after this call.
                    ParcelUtils.writeParcelableValue(_data, pfd, 0);
                    ParcelUtils.writeParcelableValue(_data, payloadInfo, 0);
                    _data.writeInt(callbackOption);
                    mRemote.transact(TRANSACTION_onReceivedSharedMemory, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelInfoV2Received(String peerDevice, ServiceName serviceName, ChannelInfoV2 channelInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(peerDevice);
                    ParcelUtils.writeParcelableValue(_data, serviceName, 0);
                    ParcelUtils.writeParcelableValue(_data, channelInfo, 0);
                    mRemote.transact(TRANSACTION_onChannelInfoV2Received, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelConfirm(String clientPkgName, ServiceName serviceName, int channelId, ConfirmInfo confirmInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientPkgName);
                    ParcelUtils.writeParcelableValue(_data, serviceName, 0);
                    _data.writeInt(channelId);
                    ParcelUtils.writeParcelableValue(_data, confirmInfo, 0);
                    mRemote.transact(TRANSACTION_onChannelConfirm, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelConfirmV2(String clientPkgName, ServiceName serviceName, int channelId, ConfirmInfoV2 confirmInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientPkgName);
                    ParcelUtils.writeParcelableValue(_data, serviceName, 0);
                    _data.writeInt(channelId);
                    ParcelUtils.writeParcelableValue(_data, confirmInfo, 0);
                    mRemote.transact(TRANSACTION_onChannelConfirmV2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelCreateFailed(String packageName, ServiceName serviceName, int channelId, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    ParcelUtils.writeParcelableValue(_data, serviceName, 0);
                    _data.writeInt(channelId);
                    _data.writeInt(errorCode);
                    mRemote.transact(TRANSACTION_onChannelCreateFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelFeatureChanged(String packageName, int channelId, ChannelFeatureInfo featureInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(channelId);
                    ParcelUtils.writeParcelableValue(_data, featureInfo, 0);
                    mRemote.transact(TRANSACTION_onChannelFeatureChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelRelease(int channelId, int closeType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelId);
                    _data.writeInt(closeType);
                    mRemote.transact(TRANSACTION_onChannelRelease, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRequestSocketPort(String packageName, ServiceName serviceName, int port) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    ParcelUtils.writeParcelableValue(_data, serviceName, 0);
                    _data.writeInt(port);
                    mRemote.transact(TRANSACTION_onRequestSocketPort, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Helpers shared by the stub and the proxy for nullable Parcelables: a present object is
     * written as a 1 marker followed by its fields, and null as a lone 0. Being nested in an
     * interface, the class is implicitly public and static.
     */
    class ParcelUtils {

        /**
         * Untyped wrapper around readNullableParcelable. It returns Object, so each caller casts
         * to the Creator's type.
         */
        public static Object readParcelableValue(Parcel in, Parcelable.Creator creator) {
            return readNullableParcelable(in, creator);
        }

        public static void writeParcelableValue(Parcel out, Parcelable value, int parcelableFlags) {
            writeNullableParcelable(out, value, parcelableFlags);
        }

        /**
         * Any nonzero marker counts as present. The Creator then reads the object's fields from
         * the current position, so the marker must come directly before them.
         */
        public static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            T t = null;
            int nullIndicator = in.readInt();
            if (nullIndicator != 0) {
                t = creator.createFromParcel(in);
            }
            return t;
        }

        /**
         * The flags pass unchanged to writeToParcel; every caller in this file passes 0.
         */
        public static <T extends Parcelable> void writeNullableParcelable(Parcel out, T parcelable, int parcelableFlags) {
            if (parcelable != null) {
                out.writeInt(1);
                parcelable.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }

    }

    /**
     * No-op implementation: every callback ignores its arguments, and getFeatures returns null.
     * asBinder also returns null, so this object has no Binder to send across processes.
     */
    class ChannelInnerListenerDefault implements ChannelInnerListener2 {
        @Override
        public void onReceivedPayload(int channelId, byte[] bytes, PayloadInfo payloadInfo, int callbackOption) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onChannelInfoReceived(String peerDevice, ServiceName serviceName, ChannelInfo channelInfo) throws RemoteException {

        }

        @Override
        public void onReceivedData(int channelId, byte[] bytes, int option) throws RemoteException {

        }

        @Override
        public String getFeatures() throws RemoteException {
            return null;
        }

        @Override
        public void onChannelInfoV2Received(String peerDevice, ServiceName serviceName, ChannelInfoV2 channelInfo) throws RemoteException {

        }

        @Override
        public void onChannelConfirm(String clientPkgName, ServiceName serviceName, int channelId, ConfirmInfo confirmInfo) throws RemoteException {

        }

        @Override
        public void onChannelConfirmV2(String clientPkgName, ServiceName serviceName, int channelId, ConfirmInfoV2 confirmInfo) throws RemoteException {

        }

        @Override
        public void onChannelCreateFailed(String packageName, ServiceName serviceName, int channelId, int errorCode) throws RemoteException {

        }

        @Override
        public void onChannelFeatureChanged(String packageName, int channelId, ChannelFeatureInfo featureInfo) throws RemoteException {

        }

        @Override
        public void onChannelRelease(int channelId, int closeType) throws RemoteException {

        }

        @Override
        public void onReceivedSharedMemory(int channelId, ParcelFileDescriptor pfd, PayloadInfo payloadInfo, int callbackOption) throws RemoteException {

        }

        @Override
        public void onRequestSocketPort(String packageName, ServiceName serviceName, int port) throws RemoteException {

        }

        @Override
        public void onServerRegisterStatus(ServiceName serviceName, int port) throws RemoteException {

        }
    }

}
