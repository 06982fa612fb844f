/*
 * Declares the client-to-service API of the continuity service as one binder interface, plus the
 * Stub whose asInterface gives callers an implementation for a service binder. Most calls take an
 * IBinder token and a service id, connection calls are keyed by a connection id, and registrations
 * send a listener binder. The Proxy does all the marshalling, writing the arguments in declaration
 * order under one transaction code per method. The receiving side must read them in that same
 * order, so the method list, the codes and the write order can only change together.
 */
package com.xiaomi.continuity.weltara;

import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

/**
 * Binder contract of the bound continuity service (WeltaRaManager.SERVICE_CLASS_NAME). Every call
 * is one-way: results come back through the ResultReceiver (or the listener binders), so callers
 * must pass one to see any outcome.
 */
public interface WeltaRaService extends IInterface {
    /**
     * Each Proxy call writes this string first. It is also the key under which attachInterface
     * registers a local Stub and queryLocalInterface finds it in asInterface.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.weltara.WeltaRaService";

    void registerService(IBinder token, String serviceId, String packageName, ResultReceiver receiver) throws RemoteException;

    /**
     * This call and getServiceVersion carry only a receiver, with no token or ids.
     */
    void queryStatusMessages(ResultReceiver receiver) throws RemoteException;

    void getServiceVersion(ResultReceiver receiver) throws RemoteException;

    void registerDiscoveryListener(IBinder token, String serviceId, IDiscoveryListener listener, ResultReceiver receiver) throws RemoteException;

    void unregisterDiscoveryListener(IBinder token, String serviceId, IDiscoveryListener listener, ResultReceiver receiver) throws RemoteException;

    void startDiscovery(IBinder token, String serviceId, String packageName, StartDiscoveryOptions options, ResultReceiver receiver) throws RemoteException;

    void stopDiscovery(IBinder token, String serviceId, StopDiscoveryOptions options, ResultReceiver receiver) throws RemoteException;

    void startAdvertising(IBinder token, String serviceId, String packageName, StartAdvertisingOptions options, byte[] data, byte[] extend, ResultReceiver receiver) throws RemoteException;

    void stopAdvertising(IBinder token, String serviceId, String packageName, StopAdvertisingOptions options, ResultReceiver receiver) throws RemoteException;

    /**
     * Unlike the discovery and advertising calls, this one takes no token. The device id comes
     * first, and the ClientConnectionListener is sent as a binder, not as a parcelable.
     */
    void requestConnection(String deviceId, String serviceId, String packageName, ClientConnectionOptions options, ClientConnectionListener listener, ResultReceiver receiver) throws RemoteException;

    /**
     * The target is a LinkAddress parcelable instead of a device id, and no package name is sent.
     */
    void requestConnectionByAddress(LinkAddress address, String serviceId, ClientConnectionOptions options, ClientConnectionListener listener, ResultReceiver receiver) throws RemoteException;

    /**
     * accept travels as an int rather than a boolean, followed by an optional byte array.
     */
    void confirmConnection(String connectionId, int accept, byte[] data, ResultReceiver receiver) throws RemoteException;

    void sendPayload(String connectionId, byte[] payload, PayloadOptions options, ResultReceiver receiver) throws RemoteException;

    void disconnect(String connectionId, ResultReceiver receiver) throws RemoteException;

    void refreshHeartbeat(String connectionId, ResultReceiver receiver) throws RemoteException;

    void setConnectionTimeout(IBinder token, int mediumType, long interval, ResultReceiver receiver) throws RemoteException;

    void setHeartbeatInterval(IBinder token, int mediumType, long interval, ResultReceiver receiver) throws RemoteException;

    void setHeartbeatMode(String connectionId, int mode, ResultReceiver receiver) throws RemoteException;

    void registerConnectionListener(IBinder token, String serviceId, String packageName, ServerConnectionOptions options, IServerConnectionListener listener, ResultReceiver receiver) throws RemoteException;

    void unregisterConnectionListener(IBinder token, String serviceId, IServerConnectionListener listener, ResultReceiver receiver) throws RemoteException;

    void startConnectionServer(IBinder token, String serviceId, int mediumType, ResultReceiver receiver) throws RemoteException;

    void stopConnectionServer(IBinder token, String serviceId, int mediumType, ResultReceiver receiver) throws RemoteException;

    void registerPayloadListener(IBinder token, String serviceId, IPayloadListener listener, ResultReceiver receiver) throws RemoteException;

    void unregisterPayloadListener(IBinder token, String serviceId, IPayloadListener listener, ResultReceiver receiver) throws RemoteException;

    /**
     * This is the only call with no ResultReceiver, so no outcome of it is ever reported back.
     */
    void reportTrack(String eventName, Bundle bundle) throws RemoteException;

    void registerEventListener(IBinder token, IntentFilter filter, EventListener listener, ResultReceiver receiver) throws RemoteException;

    void unregisterEventListener(IBinder token, EventListener listener, ResultReceiver receiver) throws RemoteException;

    /**
     * The V2 calls keep the V1 parameter lists and differ only in option types and transaction
     * codes; there is no V2 form of stopDiscovery or stopAdvertising.
     */
    void registerDiscoveryListenerV2(IBinder token, String serviceId, IDiscoveryListener listener, ResultReceiver receiver) throws RemoteException;

    void unregisterDiscoveryListenerV2(IBinder token, String serviceId, IDiscoveryListener listener, ResultReceiver receiver) throws RemoteException;

    void startDiscoveryV2(IBinder token, String serviceId, String packageName, StartDiscoveryOptionsV2 options, ResultReceiver receiver) throws RemoteException;

    void startAdvertisingV2(IBinder token, String serviceId, String packageName, StartAdvertisingOptionsV2 options, byte[] data, byte[] extend, ResultReceiver receiver) throws RemoteException;

    /**
     * Service side of the contract; clients only use asInterface, which wraps a remote binder in
     * a Proxy.
     */
    abstract class Stub extends Binder implements WeltaRaService {
        /**
         * Codes run from 1 to 31 in declaration order and must match the numbers the receiving
         * side dispatches on. A new method takes the next free number, because inserting one
         * shifts every later code.
         */
        public static final int TRANSACTION_registerService = 1;
        public static final int TRANSACTION_queryStatusMessages = 2;
        public static final int TRANSACTION_getServiceVersion = 3;
        public static final int TRANSACTION_registerDiscoveryListener = 4;
        public static final int TRANSACTION_unregisterDiscoveryListener = 5;
        public static final int TRANSACTION_startDiscovery = 6;
        public static final int TRANSACTION_stopDiscovery = 7;
        public static final int TRANSACTION_startAdvertising = 8;
        public static final int TRANSACTION_stopAdvertising = 9;
        public static final int TRANSACTION_requestConnection = 10;
        public static final int TRANSACTION_requestConnectionByAddress = 11;
        public static final int TRANSACTION_confirmConnection = 12;
        public static final int TRANSACTION_sendPayload = 13;
        public static final int TRANSACTION_disconnect = 14;
        public static final int TRANSACTION_refreshHeartbeat = 15;
        public static final int TRANSACTION_setConnectionTimeout = 16;
        public static final int TRANSACTION_setHeartbeatInterval = 17;
        public static final int TRANSACTION_setHeartbeatMode = 18;
        public static final int TRANSACTION_registerConnectionListener = 19;
        public static final int TRANSACTION_unregisterConnectionListener = 20;
        public static final int TRANSACTION_startConnectionServer = 21;
        public static final int TRANSACTION_stopConnectionServer = 22;
        public static final int TRANSACTION_registerPayloadListener = 23;
        public static final int TRANSACTION_unregisterPayloadListener = 24;
        public static final int TRANSACTION_reportTrack = 25;
        public static final int TRANSACTION_registerEventListener = 26;
        public static final int TRANSACTION_unregisterEventListener = 27;
        /**
         * The V2 codes 28 to 31 follow all the V1 codes instead of sitting beside their V1
         * counterparts, so every earlier number stays the same.
         */
        public static final int TRANSACTION_registerDiscoveryListenerV2 = 28;
        public static final int TRANSACTION_unregisterDiscoveryListenerV2 = 29;
        public static final int TRANSACTION_startDiscoveryV2 = 30;
        public static final int TRANSACTION_startAdvertisingV2 = 31;

        /**
         * attachInterface binds DESCRIPTOR to this object, which is what lets asInterface return
         * it directly within the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it is in this process, and
         * otherwise a Proxy wrapping the remote binder.
         */
        public static WeltaRaService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only for a binder living in this process under
            // a matching descriptor. The instanceof test also turns away null and objects of other
            // interfaces.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof WeltaRaService) {
                return (WeltaRaService) iin;
            }
            // A remote binder gets a new Proxy on every call. A Proxy holds only the binder, so
            // several Proxies over one binder behave identically.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: each method writes the interface token and its arguments in order, then
         * transacts one-way (flag 1) with no reply parcel.
         */
        public static class Proxy implements WeltaRaService {
            /**
             * asBinder hands back this remote binder rather than the Proxy, so two Proxies over
             * one binder report the same binder.
             */
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * send is the shared tail of every method. The parcel is recycled in the finally block
             * even when transact throws, so it goes back to the pool once and must not be touched
             * after send. With FLAG_ONEWAY, transact returns without waiting for the service to
             * run the call; a dead binder shows up as the RemoteException thrown here.
             */
            public final void send(int code, Parcel _data) throws RemoteException {
                try {
                    mRemote.transact(code, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerService(IBinder token, String serviceId, String packageName, ResultReceiver receiver) throws RemoteException {
                // The wire order is token, serviceId, packageName, receiver. Every parcelable in
                // this Proxy, the receiver included, is written through
                // ClientConnectionListener.ParcelUtils.writeNullableParcelable with flags 0.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeString(packageName);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_registerService, _data);
            }

            @Override
            public void queryStatusMessages(ResultReceiver receiver) throws RemoteException {
                // The parcel holds just the interface token and the receiver, the smallest message
                // in this contract.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_queryStatusMessages, _data);
            }

            @Override
            public void getServiceVersion(ResultReceiver receiver) throws RemoteException {
                // The layout is the same as queryStatusMessages; only the transaction code, 3
                // instead of 2, tells the two apart.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_getServiceVersion, _data);
            }

            @Override
            public void registerDiscoveryListener(IBinder token, String serviceId, IDiscoveryListener listener, ResultReceiver receiver) throws RemoteException {
                // The listener goes out as its own binder, so the service can call
                // IDiscoveryListener.Stub.onTransact on it later.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                // A null listener is written as a null binder instead of raising a
                // NullPointerException here.
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_registerDiscoveryListener, _data);
            }

            @Override
            public void unregisterDiscoveryListener(IBinder token, String serviceId, IDiscoveryListener listener, ResultReceiver receiver) throws RemoteException {
                // This mirrors registerDiscoveryListener field for field. Because the listener
                // travels as its binder, passing a different Stub instance than the one registered
                // sends a different binder.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_unregisterDiscoveryListener, _data);
            }

            @Override
            public void startDiscovery(IBinder token, String serviceId, String packageName, StartDiscoveryOptions options, ResultReceiver receiver) throws RemoteException {
                // The options come after the package name and before the receiver, and both are
                // written through the same nullable-parcelable helper.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeString(packageName);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_startDiscovery, _data);
            }

            @Override
            public void stopDiscovery(IBinder token, String serviceId, StopDiscoveryOptions options, ResultReceiver receiver) throws RemoteException {
                // Unlike startDiscovery, no package name is written: the layout is token,
                // serviceId, options, receiver.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_stopDiscovery, _data);
            }

            @Override
            public void startAdvertising(IBinder token, String serviceId, String packageName, StartAdvertisingOptions options, byte[] data, byte[] extend, ResultReceiver receiver) throws RemoteException {
                // The two byte arrays follow the options, data before extend. writeByteArray
                // records a length of -1 for a null array, so the reader gets null back.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeString(packageName);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                _data.writeByteArray(data);
                _data.writeByteArray(extend);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_startAdvertising, _data);
            }

            @Override
            public void stopAdvertising(IBinder token, String serviceId, String packageName, StopAdvertisingOptions options, ResultReceiver receiver) throws RemoteException {
                // Unlike stopDiscovery, this one does send the package name, between serviceId and
                // options.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeString(packageName);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_stopAdvertising, _data);
            }

            @Override
            public void requestConnection(String deviceId, String serviceId, String packageName, ClientConnectionOptions options, ClientConnectionListener listener, ResultReceiver receiver) throws RemoteException {
                // No token is written; the first field after the interface token is deviceId. The
                // listener binder goes after the options and before the receiver.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(deviceId);
                _data.writeString(serviceId);
                _data.writeString(packageName);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_requestConnection, _data);
            }

            @Override
            public void requestConnectionByAddress(LinkAddress address, String serviceId, ClientConnectionOptions options, ClientConnectionListener listener, ResultReceiver receiver) throws RemoteException {
                // The LinkAddress parcelable takes the place of deviceId and packageName; the rest
                // of the layout matches requestConnection.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, address, 0);
                _data.writeString(serviceId);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_requestConnectionByAddress, _data);
            }

            @Override
            public void confirmConnection(String connectionId, int accept, byte[] data, ResultReceiver receiver) throws RemoteException {
                // accept is written as an int, followed by data as a byte array; a null data array
                // is written with length -1.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(connectionId);
                _data.writeInt(accept);
                _data.writeByteArray(data);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_confirmConnection, _data);
            }

            @Override
            public void sendPayload(String connectionId, byte[] payload, PayloadOptions options, ResultReceiver receiver) throws RemoteException {
                // writeByteArray copies the payload into the parcel, so changing the array after
                // the call does not change what was sent. The size is bounded by what one binder
                // transaction can carry.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(connectionId);
                _data.writeByteArray(payload);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_sendPayload, _data);
            }

            @Override
            public void disconnect(String connectionId, ResultReceiver receiver) throws RemoteException {
                // This call is keyed only by connectionId. disconnect and refreshHeartbeat share
                // this layout and differ only in transaction code, 14 against 15.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(connectionId);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_disconnect, _data);
            }

            @Override
            public void refreshHeartbeat(String connectionId, ResultReceiver receiver) throws RemoteException {
                // Same wire layout as disconnect, sent under code 15.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(connectionId);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_refreshHeartbeat, _data);
            }

            @Override
            public void setConnectionTimeout(IBinder token, int mediumType, long interval, ResultReceiver receiver) throws RemoteException {
                // The long interval follows the int medium type. setHeartbeatInterval uses the
                // identical layout, so only the code, 16 or 17, separates the two.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeInt(mediumType);
                _data.writeLong(interval);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_setConnectionTimeout, _data);
            }

            @Override
            public void setHeartbeatInterval(IBinder token, int mediumType, long interval, ResultReceiver receiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeInt(mediumType);
                // writeLong takes eight bytes, so the reader must read a long here; reading an int
                // would shift the receiver that follows.
                _data.writeLong(interval);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_setHeartbeatInterval, _data);
            }

            @Override
            public void setHeartbeatMode(String connectionId, int mode, ResultReceiver receiver) throws RemoteException {
                // Unlike the two interval setters above, this one is keyed by connection rather
                // than by token; mode is a plain int.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(connectionId);
                _data.writeInt(mode);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_setHeartbeatMode, _data);
            }

            @Override
            public void registerConnectionListener(IBinder token, String serviceId, String packageName, ServerConnectionOptions options, IServerConnectionListener listener, ResultReceiver receiver) throws RemoteException {
                // This is the fullest layout in the contract: token, serviceId, packageName,
                // options, listener binder, receiver, in that order.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeString(packageName);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_registerConnectionListener, _data);
            }

            @Override
            public void unregisterConnectionListener(IBinder token, String serviceId, IServerConnectionListener listener, ResultReceiver receiver) throws RemoteException {
                // Only token, serviceId, listener binder and receiver are sent, with no package
                // name or options.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_unregisterConnectionListener, _data);
            }

            @Override
            public void startConnectionServer(IBinder token, String serviceId, int mediumType, ResultReceiver receiver) throws RemoteException {
                // mediumType is an int written after serviceId; stopConnectionServer writes the
                // same four fields under code 22.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeInt(mediumType);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_startConnectionServer, _data);
            }

            @Override
            public void stopConnectionServer(IBinder token, String serviceId, int mediumType, ResultReceiver receiver) throws RemoteException {
                // Same layout as startConnectionServer, sent under code 22.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeInt(mediumType);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_stopConnectionServer, _data);
            }

            @Override
            public void registerPayloadListener(IBinder token, String serviceId, IPayloadListener listener, ResultReceiver receiver) throws RemoteException {
                // The IPayloadListener goes out as its Stub's binder, and
                // IPayloadListener.Stub.onTransact serves the payload calls made on it.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_registerPayloadListener, _data);
            }

            @Override
            public void unregisterPayloadListener(IBinder token, String serviceId, IPayloadListener listener, ResultReceiver receiver) throws RemoteException {
                // Same layout as registerPayloadListener, sent under code 24.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_unregisterPayloadListener, _data);
            }

            @Override
            public void reportTrack(String eventName, Bundle bundle) throws RemoteException {
                // The Bundle is written as a nullable parcelable and nothing follows it; this is
                // the only method here with no receiver.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(eventName);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, bundle, 0);
                send(TRANSACTION_reportTrack, _data);
            }

            @Override
            public void registerEventListener(IBinder token, IntentFilter filter, EventListener listener, ResultReceiver receiver) throws RemoteException {
                // There is no service id; the IntentFilter, written as a nullable parcelable, sits
                // between the token and the listener binder.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, filter, 0);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_registerEventListener, _data);
            }

            @Override
            public void unregisterEventListener(IBinder token, EventListener listener, ResultReceiver receiver) throws RemoteException {
                // The filter is dropped as well, leaving token, listener binder and receiver.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_unregisterEventListener, _data);
            }

            @Override
            public void registerDiscoveryListenerV2(IBinder token, String serviceId, IDiscoveryListener listener, ResultReceiver receiver) throws RemoteException {
                // This writes exactly the fields of registerDiscoveryListener; only code 28 marks
                // it as the V2 call.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_registerDiscoveryListenerV2, _data);
            }

            @Override
            public void unregisterDiscoveryListenerV2(IBinder token, String serviceId, IDiscoveryListener listener, ResultReceiver receiver) throws RemoteException {
                // Same fields as unregisterDiscoveryListener, sent under code 29.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_unregisterDiscoveryListenerV2, _data);
            }

            @Override
            public void startDiscoveryV2(IBinder token, String serviceId, String packageName, StartDiscoveryOptionsV2 options, ResultReceiver receiver) throws RemoteException {
                // Same order as startDiscovery, with the V2 options object in the options slot and
                // code 30.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeString(packageName);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_startDiscoveryV2, _data);
            }

            @Override
            public void startAdvertisingV2(IBinder token, String serviceId, String packageName, StartAdvertisingOptionsV2 options, byte[] data, byte[] extend, ResultReceiver receiver) throws RemoteException {
                // Same order as startAdvertising, with the V2 options followed by data and extend,
                // under code 31.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(serviceId);
                _data.writeString(packageName);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, options, 0);
                _data.writeByteArray(data);
                _data.writeByteArray(extend);
                ClientConnectionListener.ParcelUtils.writeNullableParcelable(_data, receiver, 0);
                send(TRANSACTION_startAdvertisingV2, _data);
            }

        }
    }
}
