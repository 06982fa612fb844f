/*
 * Defines a Binder IPC contract for device operations such as lookup, listing, filtered queries,
 * discovery, binding, messaging, naming and state changes. Every call returns void and delivers
 * its outcome through the ResultReceiver passed as its last argument. Proxy2 runs on the calling
 * side: it writes the interface token, the arguments in a fixed order and the receiver into a
 * Parcel, then sends a one-way transaction with no reply parcel. Stub runs on the service side:
 * onTransact checks the token, reads the arguments back in the same order and dispatches to the
 * abstract methods. ParcelHelper supplies the null-marker framing that both sides rely on, and
 * DefaultImpl is an implementation that does nothing.
 */
package com.xiaomi.continuity.weltara;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface IDeviceService extends IInterface {
    /**
     * Both ends must hold the same string: the proxy writes it as the interface token, the stub
     * enforces it on incoming calls, and the stub returns it for the interface-descriptor query.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.weltara.IDeviceService";

    /**
     * None of these methods can return data or report a service-side failure to the caller
     * directly, because the proxy sends every call one-way; any answer has to come back through
     * the receiver.
     */
    void getDevice(String device, ResultReceiver resultReceiver) throws RemoteException;

    void getDeviceList(ResultReceiver resultReceiver) throws RemoteException;

    void queryDevices(String pkg, DeviceFilter deviceFilter, ResultReceiver resultReceiver) throws RemoteException;

    void removeDevice(String device, ResultReceiver resultReceiver) throws RemoteException;

    void setDeviceState(String device, int state, String mode, ResultReceiver resultReceiver) throws RemoteException;

    void startDiscovery(ResultReceiver resultReceiver) throws RemoteException;

    void setDeviceName(int type, String name, ResultReceiver resultReceiver) throws RemoteException;

    void bindDevice(String device, String mode, ResultReceiver resultReceiver) throws RemoteException;

    void sendMessage(String device, int what, String data, ResultReceiver resultReceiver) throws RemoteException;

    void unbindDevice(String device, ResultReceiver resultReceiver) throws RemoteException;

    void stopDiscovery(ResultReceiver resultReceiver) throws RemoteException;

    void registerFilter(String pkg, DeviceFilter deviceFilter, ResultReceiver resultReceiver) throws RemoteException;

    void getLocalDevice(ResultReceiver resultReceiver) throws RemoteException;

    void updateDevice(String deviceId, int type, ResultReceiver resultReceiver) throws RemoteException;

    /**
     * Service implementations extend this class and fill in the abstract methods; the constructor
     * attaches the object so that callers in the same process can get it back without a proxy.
     */
    abstract class Stub extends Binder implements IDeviceService {
        /**
         * These codes are the wire protocol shared by Proxy2 and onTransact; renumbering one
         * breaks any peer built against the old numbers. They are declared alphabetically, not in
         * numeric order, and run from 1 to 14 with no gaps.
         */
        public static final int TRANSACTION_bindDevice = 8;
        public static final int TRANSACTION_getDevice = 1;
        public static final int TRANSACTION_getDeviceList = 2;
        public static final int TRANSACTION_getLocalDevice = 13;
        public static final int TRANSACTION_queryDevices = 3;
        public static final int TRANSACTION_registerFilter = 12;
        public static final int TRANSACTION_removeDevice = 4;
        public static final int TRANSACTION_sendMessage = 9;
        public static final int TRANSACTION_setDeviceName = 7;
        public static final int TRANSACTION_setDeviceState = 5;
        public static final int TRANSACTION_startDiscovery = 6;
        public static final int TRANSACTION_stopDiscovery = 11;
        public static final int TRANSACTION_unbindDevice = 10;
        public static final int TRANSACTION_updateDevice = 14;

        public static class Proxy2 implements IDeviceService {
            /**
             * Public and mutable; asBinder hands this same object back, so replacing it redirects
             * all later calls.
             */
            public IBinder mRemote;

            public Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of IInterface; it returns the same descriptor that onTransact enforces.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void getDevice(String device, ResultReceiver cb) throws RemoteException {
                // Parcels come from a shared pool, so the finally block returns this one even when
                // transact throws RemoteException.
                Parcel _data = Parcel.obtain();
                try {
                    // The token must come first because the stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(device);
                    // Writes a 1 followed by the receiver's contents, or just a 0 when cb is null,
                    // so the service can receive a null receiver.
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call
                    // returns without waiting for the service to run the method. The boolean
                    // result of transact is ignored.
                    this.mRemote.transact(Stub.TRANSACTION_getDevice, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getDeviceList(ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_getDeviceList, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void queryDevices(String pkg, DeviceFilter filter, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(pkg);
                    ParcelHelper.writeTypedObject(_data, filter, 0);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_queryDevices, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeDevice(String device, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(device);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_removeDevice, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setDeviceState(String device, int state, String mode, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(device);
                    _data.writeInt(state);
                    _data.writeString(mode);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_setDeviceState, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void startDiscovery(ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_startDiscovery, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setDeviceName(int type, String name, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(name);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_setDeviceName, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void bindDevice(String device, String mode, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(device);
                    _data.writeString(mode);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_bindDevice, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendMessage(String device, int what, String data, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(device);
                    _data.writeInt(what);
                    _data.writeString(data);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_sendMessage, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unbindDevice(String device, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(device);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_unbindDevice, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void stopDiscovery(ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_stopDiscovery, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerFilter(String pkg, DeviceFilter filter, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(pkg);
                    ParcelHelper.writeTypedObject(_data, filter, 0);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_registerFilter, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getLocalDevice(ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_getLocalDevice, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateDevice(String deviceId, int type, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(deviceId);
                    _data.writeInt(type);
                    ParcelHelper.writeTypedObject(_data, cb, 0);
                    this.mRemote.transact(Stub.TRANSACTION_updateDevice, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it for same-process callers.
            attachInterface(this, IDeviceService.DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder with a local IDeviceService attached is returned as
         * that object, so calls become ordinary synchronous method calls with no parcelling.
         * Anything else, including a remote binder, is wrapped in a new Proxy2.
         */
        public static IDeviceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IDeviceService.DESCRIPTOR);
            if (iin == null || !(iin instanceof IDeviceService)) {
                return new Proxy2(obj);
            }
            return (IDeviceService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes from 1 to 0xFFFFFF carry a token. For example, code 5 is
            // checked, while the system code 1598968902 skips the check because its caller writes
            // no token.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IDeviceService.DESCRIPTOR);
            }
            // Each case returns true to mark the call as handled and writes nothing to reply,
            // since these calls arrive one-way.
            switch (code) {
                case TRANSACTION_getDevice /*1*/:
                    getDevice(data.readString(), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_getDeviceList /*2*/:
                    getDeviceList((ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_queryDevices /*3*/:
                    // Java evaluates arguments from left to right, so the string, then the filter,
                    // then the receiver are read in exactly the order Proxy2 wrote them.
                    queryDevices(data.readString(), (DeviceFilter) ParcelHelper.readTypedObject(data, DeviceFilter.CREATOR), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_removeDevice /*4*/:
                    removeDevice(data.readString(), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_setDeviceState /*5*/:
                    // Reads string, int, string, then receiver, the mirror of
                    // Proxy2.setDeviceState.
                    setDeviceState(data.readString(), data.readInt(), data.readString(), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_startDiscovery /*6*/:
                    startDiscovery((ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_setDeviceName /*7*/:
                    // The int is read first here, matching the order Proxy2.setDeviceName writes.
                    setDeviceName(data.readInt(), data.readString(), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_bindDevice /*8*/:
                    bindDevice(data.readString(), data.readString(), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_sendMessage /*9*/:
                    sendMessage(data.readString(), data.readInt(), data.readString(), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_unbindDevice /*10*/:
                    unbindDevice(data.readString(), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_stopDiscovery /*11*/:
                    stopDiscovery((ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_registerFilter /*12*/:
                    registerFilter(data.readString(), (DeviceFilter) ParcelHelper.readTypedObject(data, DeviceFilter.CREATOR), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_getLocalDevice /*13*/:
                    getLocalDevice((ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                case TRANSACTION_updateDevice /*14*/:
                    // Reads the device id string, then the int, then the receiver, mirroring
                    // Proxy2.updateDevice.
                    updateDevice(data.readString(), data.readInt(), (ResultReceiver) ParcelHelper.readTypedObject(data, ResultReceiver.CREATOR));
                    return true;
                // INTERFACE_TRANSACTION: reply with the descriptor
                case 1598968902:
                    reply.writeString(IDeviceService.DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed above go to Binder.onTransact, which handles the remaining
                    // system transactions and returns false for unknown codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Adds an int presence marker before each Parcelable so that null can be sent. The write and
     * read helpers must be used as a pair on the same field, or the parcel falls out of alignment.
     */
    class ParcelHelper {
        /**
         * Takes a raw Creator and returns Object, so each caller casts the result to the expected
         * type.
         */
        public static Object readTypedObject(Parcel p, Parcelable.Creator c) {
            return readFromParcel(p, c);
        }

        public static void writeTypedObject(Parcel p, Parcelable v, int f) {
            writeToParcelHelper(p, v, f);
        }

        /**
         * The flags value f is passed straight to writeToParcel; every call in this interface
         * passes 0.
         */
        public static <T extends Parcelable> void writeToParcelHelper(Parcel p, T v, int f) {
            if (v != null) {
                p.writeInt(1);
                v.writeToParcel(p, f);
                return;
            }
            p.writeInt(0);
        }

        public static <T> T readFromParcel(Parcel p, Parcelable.Creator<T> c) {
            // Any non-zero marker counts as present, not just 1; a 0 marker yields null without
            // calling the Creator.
            if (p.readInt() != 0) {
                return c.createFromParcel(p);
            }
            return null;
        }
    }

    /**
     * Every method has an empty body, so its receiver is never called, and asBinder returns null,
     * so the object cannot be sent to another process.
     */
    class DefaultImpl implements IDeviceService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void getDevice(String packageName, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void getDeviceList(ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void queryDevices(String packageName, DeviceFilter filter, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void removeDevice(String packageName, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void setDeviceState(String address, int state, String packageName, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void startDiscovery(ResultReceiver resultReceiver) throws RemoteException {
        }

        /**
         * The parameter names here differ from the interface declaration; only the position of
         * each argument matters to callers.
         */
        @Override
        public void setDeviceName(int plateform, String name, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void bindDevice(String address, String packageName, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void sendMessage(String address, int hbType, String packageName, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void unbindDevice(String address, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void stopDiscovery(ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void registerFilter(String packageName, DeviceFilter filter, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void getLocalDevice(ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void updateDevice(String deviceId, int type, ResultReceiver resultReceiver) throws RemoteException {
        }
    }
}
