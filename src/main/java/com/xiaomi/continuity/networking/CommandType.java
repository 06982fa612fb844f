/*
 * Defines a Binder IPC contract for a networking manager: registering, updating and publishing
 * business services, discovering and scanning for devices, querying trusted devices, and
 * registering callbacks. A caller gets an implementation through Stub.asInterface. That returns
 * the local Stub object when the binder lives in the same process and otherwise wraps the binder
 * in Proxy2. Proxy2 writes each call's arguments into a Parcel after the interface token, sends it
 * with a numeric transaction code, and reads back either an exception or the result.
 * Stub.onTransact reverses this on the serving side and dispatches to the abstract methods a
 * concrete subclass implements. ParcelHelper supplies the presence-prefixed encoding both sides
 * use for nullable Parcelables and lists, so each proxy method's write order and the matching
 * switch case's read order must stay identical.
 */
package com.xiaomi.continuity.networking;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.xiaomi.continuity.ServiceName;

import java.util.List;

/**
 * Every method may throw RemoteException because a Proxy2 instance forwards it across processes.
 * The parameter order of each declaration is also the order in which Proxy2 writes the arguments
 * and Stub reads them on the wire.
 */
public interface CommandType extends IInterface {
    /**
     * Interface token written first into every outgoing call and checked by Stub.onTransact. Stub
     * registers itself under this key in attachInterface, and asInterface looks it up with
     * queryLocalInterface, so both processes must use exactly this string.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.networking.INetworkingManager";

    /**
     * Placeholder implementation whose methods do nothing. Its int methods return 0, its object
     * and list methods return null, and unregisterCallback returns without action.
     */
    class DefaultImpl implements CommandType {
        @Override
        public int registerService(BusinessServiceInfo serviceInfo, String packageName) throws RemoteException {
            return 0;
        }

        @Override
        public int bindClient(IBinder iBinder, int i) throws RemoteException {
            return 0;
        }

        @Override
        public int checkPermission(int i) throws RemoteException {
            return 0;
        }

        @Override
        public BusinessServiceInfo discoverService(IBinder iBinder, String packageName, ServiceName serviceName, String extra) throws RemoteException {
            return null;
        }

        @Override
        public int unregisterService(BusinessServiceInfo serviceInfo, String packageName) throws RemoteException {
            return 0;
        }

        @Override
        public String getNetworkInfo(String packageName, int i, String extra) throws RemoteException {
            return null;
        }

        @Override
        public List<TrustedDeviceInfo> getTrustedDevices() throws RemoteException {
            return null;
        }

        @Override
        public TrustedDeviceInfo getLocalTrustedDevice() throws RemoteException {
            return null;
        }

        @Override
        public List<TrustedDeviceInfo> getTrustedDevicesByAccount(String account) throws RemoteException {
            return null;
        }

        /**
         * Returns null instead of a binder, so handing a DefaultImpl to writeStrongInterface sends
         * a null binder.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void unregisterCallback(NetworkingCallback accountCallback) throws RemoteException {
        }

        @Override
        public int updateService(BusinessServiceInfo serviceInfo, ServiceInfoOption option, String packageName) throws RemoteException {
            return 0;
        }

        @Override
        public TrustedDeviceInfo getTrustedDevice(String deviceId) throws RemoteException {
            return null;
        }

        @Override
        public int setNetworkParam(String deviceId, int params, String value) throws RemoteException {
            return 0;
        }

        @Override
        public int registerCallback(String packageName, NetworkingCallback accountCallback) throws RemoteException {
            return 0;
        }

        @Override
        public BusinessServiceInfo queryService(String packageName, ServiceName serviceName) throws RemoteException {
            return null;
        }

        @Override
        public int setConnectionState(int i, String packageName) throws RemoteException {
            return 0;
        }

        @Override
        public int startDiscovery(int i, String packageName, DeviceFilter filter) throws RemoteException {
            return 0;
        }

        @Override
        public List<BusinessServiceInfo> getServices(String packageName) throws RemoteException {
            return null;
        }

        @Override
        public int publishServiceV2(IBinder iBinder, BusinessServiceInfoV2 serviceInfo, ServiceInfoOption option, String packageName) throws RemoteException {
            return 0;
        }

        @Override
        public List<BusinessServiceInfo> getDiscoveredServices(IBinder iBinder, String packageName, String extra) throws RemoteException {
            return null;
        }

        @Override
        public int unpublishServiceV2(IBinder iBinder, BusinessServiceInfoV2 businessServiceInfoV2, String packageName) throws RemoteException {
            return 0;
        }

        @Override
        public int startScan(IBinder iBinder, int i, String packageName, DeviceFilter filter) throws RemoteException {
            return 0;
        }

        @Override
        public int requestDeviceInfo(String deviceId, String packageName, ResultReceiver receiver) throws RemoteException {
            return 0;
        }
    }

    // Null-aware helpers for reading and writing typed Parcelables.
    class ParcelHelper {

        /**
         * Untyped wrapper around readTypedObject. Callers cast the Object result to the creator's
         * type, as Proxy2 and onTransact do for BusinessServiceInfo, ServiceName, DeviceFilter and
         * the others.
         */
        public static Object readTypedObjectCompat(Parcel parcel, Parcelable.Creator<?> creator) {
            return readTypedObject(parcel, creator);
        }

        /**
         * Raw-List wrapper that lets the dispatch code pass lists of any Parcelable type without
         * generic bounds. It delegates to writeTypedList with the same flags.
         */
        public static void writeTypedListCompat(Parcel parcel, List list, int i) {
            writeTypedList(parcel, list, i);
        }

        /**
         * Delegates to writeTypedObject. Proxy2 passes flags 0 for outgoing arguments, and
         * onTransact passes 1 for return values.
         */
        public static void writeTypedObjectCompat(Parcel parcel, Parcelable parcelable, int i) {
            writeTypedObject(parcel, parcelable, i);
        }

        /**
         * Reads the presence int that writeTypedObject emits. Any nonzero value means a Parcelable
         * follows and the creator builds it. A 0 yields null and consumes nothing further. For a
         * reply holding 1 followed by a TrustedDeviceInfo, the creator runs; for a reply holding
         * only 0, the caller receives null.
         */
        public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Encodes a list as a length prefix followed by one presence-prefixed entry per element.
         * This is the layout Parcel.createTypedArrayList reads back on the proxy side.
         */
        public static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> list, int i) {
            if (list == null) {
                // A null list is marked with length -1, which createTypedArrayList turns back into
                // a null list rather than an empty one. This keeps null and empty distinct across
                // the call: an empty list is written as a single 0.
                parcel.writeInt(-0x1);
                return;
            }
            // The size is read once and serves as both the prefix and the loop bound, so the count
            // written always equals the number of entries that follow.
            int len = list.size();
            parcel.writeInt(len);
            for (int j = 0; j < len; j++) {
                // Each element goes through writeTypedObject, so null elements are allowed. For
                // example, the list [a, null] is written as 2, then 1 and a's fields, then 0.
                writeTypedObject(parcel, list.get(j), i);
            }
        }

        /**
         * Writes 1 followed by the object's own fields, or a single 0 for null. readTypedObject
         * and createTypedArrayList rely on this header to decide whether to call the creator. The
         * flags value is passed unchanged to writeToParcel.
         */
        public static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(0x1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0x0);
        }
    }

    /**
     * The result crosses the process boundary through writeTypedList and createTypedArrayList. A
     * null list from the service therefore arrives as null, and an empty list arrives as empty.
     */
    List<BusinessServiceInfo> getDiscoveredServices(IBinder iBinder, String packageName, String extra) throws RemoteException;

    List<BusinessServiceInfo> getServices(String packageName) throws RemoteException;

    List<TrustedDeviceInfo> getTrustedDevices() throws RemoteException;

    /**
     * This method and getTrustedDevices are the only two that take no arguments, so their calls
     * carry only the interface token.
     */
    TrustedDeviceInfo getLocalTrustedDevice() throws RemoteException;

    List<TrustedDeviceInfo> getTrustedDevicesByAccount(String account) throws RemoteException;

    /**
     * The string travels with writeString and readString, so a null return from the service
     * reaches the caller as null.
     */
    String getNetworkInfo(String packageName, int i, String extra) throws RemoteException;

    /**
     * Takes a caller binder, a package name, a nullable ServiceName and an extra string, sent in
     * that order. The result is a single nullable BusinessServiceInfo.
     */
    BusinessServiceInfo discoverService(IBinder iBinder, String packageName, ServiceName serviceName, String extra) throws RemoteException;

    BusinessServiceInfo queryService(String packageName, ServiceName serviceName) throws RemoteException;

    TrustedDeviceInfo getTrustedDevice(String deviceId) throws RemoteException;

    int bindClient(IBinder iBinder, int i) throws RemoteException;

    int checkPermission(int i) throws RemoteException;

    /**
     * The binder is written first, then two nullable Parcelables each with its own header, then
     * the package name. Case 22 reads them back in that order.
     */
    int publishServiceV2(IBinder iBinder, BusinessServiceInfoV2 serviceInfo, ServiceInfoOption option, String packageName) throws RemoteException;

    int unpublishServiceV2(IBinder iBinder, BusinessServiceInfoV2 businessServiceInfoV2, String packageName) throws RemoteException;

    int registerService(BusinessServiceInfo serviceInfo, String packageName) throws RemoteException;

    int updateService(BusinessServiceInfo serviceInfo, ServiceInfoOption option, String packageName) throws RemoteException;

    int unregisterService(BusinessServiceInfo serviceInfo, String packageName) throws RemoteException;


    int registerCallback(String packageName, NetworkingCallback accountCallback) throws RemoteException;

    /**
     * The only void method in the interface. Its reply carries just the exception header, which
     * Proxy2 still checks.
     */
    void unregisterCallback(NetworkingCallback accountCallback) throws RemoteException;

    int setConnectionState(int i, String packageName) throws RemoteException;

    int setNetworkParam(String deviceId, int params, String value) throws RemoteException;

    int startDiscovery(int i, String packageName, DeviceFilter filter) throws RemoteException;

    int startScan(IBinder iBinder, int i, String packageName, DeviceFilter filter) throws RemoteException;

    /**
     * The ResultReceiver is sent as a nullable Parcelable rather than as a raw binder. It is
     * rebuilt on the serving side with ResultReceiver.CREATOR.
     */
    int requestDeviceInfo(String deviceId, String packageName, ResultReceiver receiver) throws RemoteException;

    /**
     * Server-side base class. A concrete subclass implements the CommandType methods and is
     * registered as a Binder, and incoming transactions are decoded in onTransact and routed to
     * those methods. The constructor attaches the instance under DESCRIPTOR so that asInterface in
     * the same process can return it directly.
     */
    abstract class Stub extends Binder implements CommandType {
        /**
         * Transaction codes shared by Proxy2 and onTransact. They start at 1, the first code
         * Binder allows for user calls, and run to 23 with no gaps. Changing a value also means
         * changing the matching literal case label in onTransact and any literal code passed to
         * transact.
         */
        public static final int TRANSACTION_bindClient = 14;
        public static final int TRANSACTION_checkPermission = 13;
        public static final int TRANSACTION_discoverService = 20;
        public static final int TRANSACTION_getDiscoveredServices = 21;
        public static final int TRANSACTION_getLocalTrustedDevice = 4;
        public static final int TRANSACTION_getNetworkInfo = 12;
        public static final int TRANSACTION_getServices = 9;
        public static final int TRANSACTION_getTrustedDevice = 3;
        public static final int TRANSACTION_getTrustedDevicesByAccount = 16;
        public static final int TRANSACTION_publishServiceV2 = 22;
        public static final int TRANSACTION_unregisterService = 7;
        public static final int TRANSACTION_unpublishServiceV2 = 23;
        public static final int TRANSACTION_registerService = 8;
        public static final int TRANSACTION_queryService = 6;
        public static final int TRANSACTION_registerCallback = 1;
        public static final int TRANSACTION_requestDeviceInfo = 18;
        public static final int TRANSACTION_setConnectionState = 10;
        public static final int TRANSACTION_setNetworkParam = 11;
        public static final int TRANSACTION_startDiscovery = 15;
        public static final int TRANSACTION_startScan = 19;
        public static final int TRANSACTION_unregisterCallback = 2;
        public static final int TRANSACTION_getTrustedDevices = 5;
        public static final int TRANSACTION_updateService = 17;

        /**
         * Client-side implementation that marshals each call into a Parcel and sends it through
         * the remote binder. Every method follows the same sequence: obtain data and reply
         * parcels, write DESCRIPTOR, write the arguments in declaration order, transact
         * synchronously, call readException, decode the result, then recycle both parcels in
         * finally.
         */
        public static class Proxy2 implements CommandType {
            /**
             * Binder of the serving process. The constructor sets it, and asBinder returns it.
             */
            public IBinder mRemote;

            public Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int bindClient(IBinder iBinder, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first. onTransact calls enforceInterface on it before
                    // reading any argument, and a mismatch makes the serving side reject the call.
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeStrongBinder(iBinder);
                    // Written after the binder, matching case 14, which calls readStrongBinder
                    // before readInt.
                    data.writeInt(i);
                    // Flags 0 makes this a two-way call that blocks until the remote onTransact
                    // has filled the reply.
                    this.mRemote.transact(Stub.TRANSACTION_bindClient, data, reply, 0);
                    // Rethrows an exception recorded by the serving side, and the result int is
                    // read only after this returns normally. Without it, the exception header
                    // would be read as the return value.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int checkPermission(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeInt(i);
                    this.mRemote.transact(Stub.TRANSACTION_checkPermission, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public BusinessServiceInfo discoverService(IBinder iBinder, String packageName, ServiceName serviceName, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeStrongBinder(iBinder);
                    data.writeString(packageName);
                    // ServiceName may be null. In that case the helper writes a 0 header, which
                    // case 20 reads back as null before reading the extra string.
                    ParcelHelper.writeTypedObjectCompat(data, serviceName, 0x0);
                    data.writeString(extra);
                    this.mRemote.transact(Stub.TRANSACTION_discoverService, data, reply, 0x0);
                    reply.readException();
                    // The reply holds a presence int and then, if nonzero, the BusinessServiceInfo
                    // fields that case 20 wrote with the return-value flag.
                    return (BusinessServiceInfo) ParcelHelper.readTypedObjectCompat(reply, BusinessServiceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public List<BusinessServiceInfo> getDiscoveredServices(IBinder iBinder, String packageName, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeStrongBinder(iBinder);
                    data.writeString(packageName);
                    data.writeString(extra);
                    this.mRemote.transact(Stub.TRANSACTION_getDiscoveredServices, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList reads the length prefix written by writeTypedList. A
                    // prefix of -1 gives null; otherwise it reads one presence-prefixed entry per
                    // element, so entries may come back null.
                    return reply.createTypedArrayList(BusinessServiceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not part of CommandType. Returns the same token the proxy writes before each call.
             */
            public String getInterfaceDescriptor() {
                return CommandType.DESCRIPTOR;
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public TrustedDeviceInfo getLocalTrustedDevice() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The literal 4 equals TRANSACTION_getLocalTrustedDevice. Case 4 reads no
                    // arguments, so only the token precedes the transaction.
                    this.mRemote.transact(4, data, reply, 0x0);
                    reply.readException();
                    return (TrustedDeviceInfo) ParcelHelper.readTypedObjectCompat(reply, TrustedDeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public String getNetworkInfo(String packageName, int i, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(i);
                    data.writeString(extra);
                    this.mRemote.transact(Stub.TRANSACTION_getNetworkInfo, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public List<BusinessServiceInfo> getServices(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeString(packageName);
                    // The literal 9 equals TRANSACTION_getServices and is matched by case 9 in
                    // onTransact.
                    this.mRemote.transact(9, data, reply, 0x0);
                    reply.readException();
                    return reply.createTypedArrayList(BusinessServiceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public BusinessServiceInfo queryService(String packageName, ServiceName serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeString(packageName);
                    // Flags 0 because ServiceName is an argument here, not a return value.
                    ParcelHelper.writeTypedObjectCompat(data, serviceName, 0x0);
                    this.mRemote.transact(Stub.TRANSACTION_queryService, data, reply, 0x0);
                    reply.readException();
                    return (BusinessServiceInfo) ParcelHelper.readTypedObjectCompat(reply, BusinessServiceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public TrustedDeviceInfo getTrustedDevice(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeString(deviceId);
                    this.mRemote.transact(Stub.TRANSACTION_getTrustedDevice, data, reply, 0);
                    reply.readException();
                    // A 0 presence int in the reply, written when the service returns null, yields
                    // null here.
                    return (TrustedDeviceInfo) ParcelHelper.readTypedObjectCompat(reply, TrustedDeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public List<TrustedDeviceInfo> getTrustedDevices() throws RemoteException {
                Parcel reply;
                Parcel data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The literal 5 equals TRANSACTION_getTrustedDevices. No arguments follow the
                    // token.
                    this.mRemote.transact(5, data, reply, 0x0);
                    reply.readException();
                    return reply.createTypedArrayList(TrustedDeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public List<TrustedDeviceInfo> getTrustedDevicesByAccount(String account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeString(account);
                    this.mRemote.transact(Stub.TRANSACTION_getTrustedDevicesByAccount, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(TrustedDeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int publishServiceV2(IBinder iBinder, BusinessServiceInfoV2 serviceInfo, ServiceInfoOption option, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeStrongBinder(iBinder);
                    // Two nullable Parcelables are written back to back, each with its own
                    // presence header. Case 22 reads them in the same order before the package
                    // name, so swapping these lines would misdecode the call.
                    ParcelHelper.writeTypedObjectCompat(data, serviceInfo, 0);
                    ParcelHelper.writeTypedObjectCompat(data, option, 0);
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_publishServiceV2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int registerCallback(String packageName, NetworkingCallback accountCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeString(packageName);
                    // writeStrongInterface sends the callback's binder, or a null binder when the
                    // callback is null. Case 1 reads it with readStrongBinder and passes it
                    // through ServiceListenerStub.asInterface.
                    data.writeStrongInterface(accountCallback);
                    this.mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int unpublishServiceV2(IBinder iBinder, BusinessServiceInfoV2 businessServiceInfoV2, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeStrongBinder(iBinder);
                    ParcelHelper.writeTypedObjectCompat(data, businessServiceInfoV2, 0);
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_unpublishServiceV2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public void unregisterCallback(NetworkingCallback accountCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeStrongInterface(accountCallback);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0x0);
                    // There is no result to read, but readException is still called so that a
                    // failure on the serving side surfaces here as an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int registerService(BusinessServiceInfo serviceInfo, String packageName) throws RemoteException {
                Parcel reply;
                Parcel data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // serviceInfo goes before packageName. Case 8 reads the object first because
                    // Java evaluates call arguments left to right.
                    ParcelHelper.writeTypedObjectCompat(data, serviceInfo, 0x0);
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_registerService, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int requestDeviceInfo(String deviceId, String packageName, ResultReceiver receiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(packageName);
                    // The ResultReceiver travels as a Parcelable with a presence header, and case
                    // 18 rebuilds it with ResultReceiver.CREATOR after the two strings.
                    ParcelHelper.writeTypedObjectCompat(data, receiver, 0);
                    this.mRemote.transact(Stub.TRANSACTION_requestDeviceInfo, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int setConnectionState(int i, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    // The int precedes the string here, which is the reverse of startScan's string
                    // after int after binder. Case 10 reads in this same order.
                    data.writeInt(i);
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_setConnectionState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int setNetworkParam(String deviceId, int params, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    data.writeString(deviceId);
                    // The order is string, int, string, matched by case 11. Reordering any one
                    // write would misalign every later read.
                    data.writeInt(params);
                    data.writeString(value);
                    this.mRemote.transact(Stub.TRANSACTION_setNetworkParam, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int startDiscovery(int i, String packageName, DeviceFilter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    // The filter is written last with a presence header, so a null DeviceFilter
                    // reaches case 15 as null.
                    data.writeInt(i);
                    data.writeString(packageName);
                    ParcelHelper.writeTypedObjectCompat(data, filter, 0);
                    this.mRemote.transact(Stub.TRANSACTION_startDiscovery, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int startScan(IBinder iBinder, int i, String packageName, DeviceFilter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    // The binder comes first, then the int, the package name and the filter. This
                    // mirrors case 19's readStrongBinder, readInt, readString,
                    // readTypedObjectCompat sequence.
                    data.writeStrongBinder(iBinder);
                    data.writeInt(i);
                    data.writeString(packageName);
                    ParcelHelper.writeTypedObjectCompat(data, filter, 0);
                    this.mRemote.transact(Stub.TRANSACTION_startScan, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int updateService(BusinessServiceInfo serviceInfo, ServiceInfoOption option, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CommandType.DESCRIPTOR);
                    // Same layout as publishServiceV2 minus the leading binder: object, option,
                    // package name. Case 17 reads it in that order.
                    ParcelHelper.writeTypedObjectCompat(data, serviceInfo, 0);
                    ParcelHelper.writeTypedObjectCompat(data, option, 0);
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_updateService, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.networking.CommandType
            public int unregisterService(BusinessServiceInfo serviceInfo, String packageName) throws RemoteException {
                Parcel reply;
                Parcel data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeTypedObjectCompat(data, serviceInfo, 0x0);
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterService, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * attachInterface records this object and DESCRIPTOR so that queryLocalInterface on this
         * binder returns it. This lets asInterface skip marshalling for callers in the same
         * process.
         */
        public Stub() {
            attachInterface(this, CommandType.DESCRIPTOR);
        }

        /**
         * Turns a raw binder into a CommandType. Null in gives null out, and a binder whose local
         * interface is a CommandType is returned as is. Any other binder is wrapped in a new
         * Proxy2, so each call with a remote binder creates a fresh proxy.
         */
        public static CommandType asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(CommandType.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof CommandType)) {
                return (CommandType) queryLocalInterface;
            }
            return new Proxy2(iBinder);
        }

        /**
         * A Stub is its own binder, so passing it through writeStrongInterface or
         * writeStrongBinder sends this object.
         */
        @Override // android.os.IInterface, android.os.Binder
        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. It checks the token, answers the descriptor query, then reads
         * the arguments for the given code in the order Proxy2 wrote them. It calls the subclass
         * method and writes a no-exception marker followed by the result. Returning true tells
         * Binder the code was handled.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = CommandType.DESCRIPTOR;
            // Codes 1 through 0xffffff are the range Binder reserves for user calls, so only those
            // carry a token to check. System codes such as INTERFACE_TRANSACTION fall outside this
            // range and skip the check.
            if (code >= TRANSACTION_registerCallback && code <= 0xffffff) {
                data.enforceInterface(descriptor);
            }
            // Answers Binder's descriptor query with DESCRIPTOR alone, with no exception header.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // Case labels are the literal values of the TRANSACTION_ constants. The read sequence
            // in each case mirrors the write sequence in the matching Proxy2 method.
            switch (code) {
                case 1:
                    // Reads the package name, then the callback binder, matching
                    // Proxy2.registerCallback.
                    int registerCallback = registerCallback(data.readString(), NetworkingCallback.ServiceListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(registerCallback);
                    return true;
                case 2:
                    // Writes only the no-exception marker, since unregisterCallback returns
                    // nothing.
                    unregisterCallback(NetworkingCallback.ServiceListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    TrustedDeviceInfo trustedDevice = getTrustedDevice(data.readString());
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE and is passed to
                    // writeToParcel because the object is a return value. A null result is written
                    // as a single 0.
                    ParcelHelper.writeTypedObjectCompat(reply, trustedDevice, 1);
                    return true;
                case 4:
                    TrustedDeviceInfo localTrustedDevice = getLocalTrustedDevice();
                    reply.writeNoException();
                    ParcelHelper.writeTypedObjectCompat(reply, localTrustedDevice, 1);
                    return true;
                case 5:
                    List<TrustedDeviceInfo> trustedDevices = getTrustedDevices();
                    reply.writeNoException();
                    // A null list is written as -1 and arrives at Proxy2.getTrustedDevices as
                    // null.
                    ParcelHelper.writeTypedListCompat(reply, trustedDevices, 1);
                    return true;
                case 6:
                    // The string is read before the ServiceName because Proxy2.queryService writes
                    // the package name first.
                    BusinessServiceInfo queryService = queryService(data.readString(), (ServiceName) ParcelHelper.readTypedObjectCompat(data, ServiceName.CREATOR));
                    reply.writeNoException();
                    ParcelHelper.writeTypedObjectCompat(reply, queryService, 1);
                    return true;
                case 7:
                    // Java evaluates arguments left to right, so the BusinessServiceInfo is read
                    // before the package name. This matches Proxy2.unregisterService, which writes
                    // the object first.
                    int unregisterService = unregisterService((BusinessServiceInfo) ParcelHelper.readTypedObjectCompat(data, BusinessServiceInfo.CREATOR), data.readString());
                    reply.writeNoException();
                    reply.writeInt(unregisterService);
                    return true;
                case 8:
                    int registerService = registerService((BusinessServiceInfo) ParcelHelper.readTypedObjectCompat(data, BusinessServiceInfo.CREATOR), data.readString());
                    reply.writeNoException();
                    reply.writeInt(registerService);
                    return true;
                case 9:
                    List<BusinessServiceInfo> services = getServices(data.readString());
                    reply.writeNoException();
                    ParcelHelper.writeTypedListCompat(reply, services, 1);
                    return true;
                case 10:
                    // The int is read before the string here, following Proxy2.setConnectionState.
                    int connectionState = setConnectionState(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(connectionState);
                    return true;
                case 11:
                    int networkParam = setNetworkParam(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(networkParam);
                    return true;
                case 12:
                    // Same string, int, string layout as case 11. The result is written with
                    // writeString, so null passes through.
                    String networkInfo = getNetworkInfo(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeString(networkInfo);
                    return true;
                case 13:
                    int checkPermission = checkPermission(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(checkPermission);
                    return true;
                case 14:
                    // The binder is read raw and passed unchanged to bindClient; no asInterface
                    // conversion is applied.
                    int bindClient = bindClient(data.readStrongBinder(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(bindClient);
                    return true;
                case 15:
                    // The DeviceFilter is read last and may be null when its presence int is 0.
                    int startDiscovery = startDiscovery(data.readInt(), data.readString(), (DeviceFilter) ParcelHelper.readTypedObjectCompat(data, DeviceFilter.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(startDiscovery);
                    return true;
                case 16:
                    List<TrustedDeviceInfo> trustedDevicesByAccount = getTrustedDevicesByAccount(data.readString());
                    reply.writeNoException();
                    ParcelHelper.writeTypedListCompat(reply, trustedDevicesByAccount, 1);
                    return true;
                case 17:
                    // Reads BusinessServiceInfo, ServiceInfoOption, then the package name, each
                    // Parcelable behind its own presence header.
                    int updateService = updateService((BusinessServiceInfo) ParcelHelper.readTypedObjectCompat(data, BusinessServiceInfo.CREATOR), (ServiceInfoOption) ParcelHelper.readTypedObjectCompat(data, ServiceInfoOption.CREATOR), data.readString());
                    reply.writeNoException();
                    reply.writeInt(updateService);
                    return true;
                case 18:
                    // Two strings precede the ResultReceiver, matching Proxy2.requestDeviceInfo.
                    // The receiver decodes as null when its header is 0.
                    int requestDeviceInfo = requestDeviceInfo(data.readString(), data.readString(), (ResultReceiver) ParcelHelper.readTypedObjectCompat(data, ResultReceiver.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(requestDeviceInfo);
                    return true;
                case 19:
                    int startScan = startScan(data.readStrongBinder(), data.readInt(), data.readString(), (DeviceFilter) ParcelHelper.readTypedObjectCompat(data, DeviceFilter.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(startScan);
                    return true;
                case 20:
                    // Reads binder, string, nullable ServiceName, string, the same four-field
                    // sequence Proxy2.discoverService writes.
                    BusinessServiceInfo discoverService = discoverService(data.readStrongBinder(), data.readString(), (ServiceName) ParcelHelper.readTypedObjectCompat(data, ServiceName.CREATOR), data.readString());
                    reply.writeNoException();
                    ParcelHelper.writeTypedObjectCompat(reply, discoverService, 1);
                    return true;
                case 21:
                    // Reads the binder and two strings, then returns the list through
                    // writeTypedListCompat, so null is sent as -1.
                    List<BusinessServiceInfo> discoveredServices = getDiscoveredServices(data.readStrongBinder(), data.readString(), data.readString());
                    reply.writeNoException();
                    ParcelHelper.writeTypedListCompat(reply, discoveredServices, 1);
                    return true;
                case 22:
                    // Reads binder, BusinessServiceInfoV2, ServiceInfoOption, then the package
                    // name. Either Parcelable decodes as null when its presence int is 0.
                    int publishServiceV2 = publishServiceV2(data.readStrongBinder(), (BusinessServiceInfoV2) ParcelHelper.readTypedObjectCompat(data, BusinessServiceInfoV2.CREATOR), (ServiceInfoOption) ParcelHelper.readTypedObjectCompat(data, ServiceInfoOption.CREATOR), data.readString());
                    reply.writeNoException();
                    reply.writeInt(publishServiceV2);
                    return true;
                case 23:
                    // Same as case 22 without the option: binder, nullable BusinessServiceInfoV2,
                    // package name.
                    int unpublishServiceV2 = unpublishServiceV2(data.readStrongBinder(), (BusinessServiceInfoV2) ParcelHelper.readTypedObjectCompat(data, BusinessServiceInfoV2.CREATOR), data.readString());
                    reply.writeNoException();
                    reply.writeInt(unpublishServiceV2);
                    return true;
                // Any code not listed, including codes above 23, goes to Binder's default
                // handling, which serves system codes and returns false for unknown ones.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
