/*
 * Binder plumbing for the find-device service. Stub is the service side: it unpacks each incoming
 * transaction and dispatches it to the abstract methods. Stub.Proxy is the client side: it packs a
 * call into a Parcel and sends it to the remote binder. For every call the two sides must agree on
 * the transaction code, the interface token written first, and the order of the arguments.
 * Callbacks travel as strong binders so the service can call back into the client later. Each
 * reply carries an exception header and then the boolean as an int.
 */
package miui.cloud.finddevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The find-device status manager's binder interface, served by FindDeviceStatusManagerService.
 * Each call returns at once and answers through its callbacks; the boolean is true when the
 * service refused the request because too many are in progress.
 */
public interface IFindDeviceStatusManagerAsync extends IInterface {
    /**
     * This string must match on both ends, because writeInterfaceToken and enforceInterface
     * compare it on every call.
     */
    public static final String DESCRIPTOR = "miui.cloud.finddevice.IFindDeviceStatusManagerAsync";

    /**
     * The service extends this and implements the eight methods; the instance is itself the Binder
     * handed to clients.
     */
    public static abstract class Stub extends Binder implements IFindDeviceStatusManagerAsync {
        /**
         * Each code is FIRST_CALL_TRANSACTION plus a fixed offset. The Proxy sends the same
         * constant that the switch in onTransact matches, so both ends must be built with the same
         * numbering. A new method takes the next free offset, FIRST_CALL_TRANSACTION + 8, and
         * leaves these unchanged.
         */
        static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_open = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getFindDeviceInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getFindDeviceInfoWithLockMessageFromServer = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_withdraw = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unlock = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_ft = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_purge = (IBinder.FIRST_CALL_TRANSACTION + 7);

        /**
         * attachInterface records this object under DESCRIPTOR so that queryLocalInterface in the
         * same process returns it, which asInterface relies on.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts a binder, such as the one passed to onServiceConnected, into this interface; a
         * null binder gives null.
         */
        public static IFindDeviceStatusManagerAsync asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // An in-process binder returns the stub directly, so calls run as plain method calls.
            if(iin != null && iin instanceof IFindDeviceStatusManagerAsync) {
                return (IFindDeviceStatusManagerAsync)iin;
            }
            // A remote binder gets a new Proxy on every call; the proxy holds no state beyond the
            // binder.
            return new IFindDeviceStatusManagerAsync.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token, so framework codes such as
            // INTERFACE_TRANSACTION skip the check. enforceInterface throws SecurityException when
            // the token differs from DESCRIPTOR, before any argument is read.
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch(code) {
                // Answers a descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // A null binder read here becomes a null callback through asInterface.
                // writeNoException must come before the result so that the Proxy's readException
                // finds the header where it expects it.
                case TRANSACTION_close: {
                    IFindDeviceOperationResultCallback _resultCallback = IFindDeviceOperationResultCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.close(_resultCallback);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_open: {
                    // silently arrives as an int, with any non-zero value meaning true, followed
                    // by the callback binder. The two reads must stay in this order to match
                    // Proxy.open.
                    boolean _silently = data.readInt() != 0;
                    IFindDeviceOperationResultCallback _resultCallback = IFindDeviceOperationResultCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.open(_silently, _resultCallback);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getFindDeviceInfo: {
                    // The only call with no result callback; its answer can come back only through
                    // the info callback.
                    IFindDeviceInfoCallback _infoCallback = IFindDeviceInfoCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.getFindDeviceInfo(_infoCallback);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getFindDeviceInfoWithLockMessageFromServer: {
                    // Two binders are read: the result callback first, then the
                    // info-with-lock-message callback, matching the Proxy's write order.
                    IFindDeviceOperationResultCallback _resultCallback = IFindDeviceOperationResultCallback.Stub.asInterface(data.readStrongBinder());
                    IFindDeviceInfoWithLockMessageCallback _infoWithLockMessageCallback = IFindDeviceInfoWithLockMessageCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.getFindDeviceInfoWithLockMessageFromServer(_resultCallback, _infoWithLockMessageCallback);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_withdraw: {
                    IFindDeviceOperationResultCallback _resultCallback = IFindDeviceOperationResultCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.withdraw(_resultCallback);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unlock: {
                    IFindDeviceOperationResultCallback _resultCallback = IFindDeviceOperationResultCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unlock(_resultCallback);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_ft: {
                    IFindDeviceOperationResultCallback _resultCallback = IFindDeviceOperationResultCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.ft(_resultCallback);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_purge: {
                    IFindDeviceOperationResultCallback _resultCallback = IFindDeviceOperationResultCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.purge(_resultCallback);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes not matched above go to Binder.onTransact, which handles framework codes such
            // as dump and returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Flags 0 make each transact synchronous. A call returns once the service's onTransact has
         * written the refusal flag, while the outcome of the request arrives later through the
         * callback.
         */
        public static class Proxy implements IFindDeviceStatusManagerAsync {
            private IBinder mRemote;
            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean close(IFindDeviceOperationResultCallback resultCallback) throws RemoteException {
                // Both parcels come from Android's pool and go back in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into a
                    // null callback.
                    _data.writeStrongBinder(resultCallback != null ? resultCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_close, _data, _reply, 0);
                    // readException rethrows an exception the service wrote in place of the
                    // no-exception header; only then is the int read.
                    _reply.readException();
                    // Decodes the 1 or 0 written by the Stub; any non-zero value gives true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean open(boolean silently, IFindDeviceOperationResultCallback resultCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written before the callback binder, matching the order in which the Stub
                    // reads them.
                    _data.writeInt(silently ? 1 : 0);
                    _data.writeStrongBinder(resultCallback != null ? resultCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_open, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getFindDeviceInfo(IFindDeviceInfoCallback infoCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(infoCallback != null ? infoCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_getFindDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getFindDeviceInfoWithLockMessageFromServer(IFindDeviceOperationResultCallback resultCallback, IFindDeviceInfoWithLockMessageCallback infoWithLockMessageCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The result callback is written first and the info callback second, the same
                    // order the Stub reads them in.
                    _data.writeStrongBinder(resultCallback != null ? resultCallback.asBinder() : null);
                    _data.writeStrongBinder(infoWithLockMessageCallback != null ? infoWithLockMessageCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_getFindDeviceInfoWithLockMessageFromServer, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean withdraw(IFindDeviceOperationResultCallback resultCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(resultCallback != null ? resultCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_withdraw, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unlock(IFindDeviceOperationResultCallback resultCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(resultCallback != null ? resultCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_unlock, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * ft and purge have the same shape as close: one result-callback binder goes in and
             * one boolean comes out.
             */
            @Override
            public boolean ft(IFindDeviceOperationResultCallback resultCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(resultCallback != null ? resultCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_ft, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean purge(IFindDeviceOperationResultCallback resultCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(resultCallback != null ? resultCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_purge, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implemented by the service's Stub subclass and by Proxy. A caller in the same process that
     * gets the Stub itself from asInterface runs the service code on its own thread, with no
     * parceling.
     */
    public boolean close(IFindDeviceOperationResultCallback resultCallback) throws RemoteException;

    public boolean open(boolean silently, IFindDeviceOperationResultCallback resultCallback) throws RemoteException;

    public boolean getFindDeviceInfo(IFindDeviceInfoCallback infoCallback) throws RemoteException;

    /**
     * The two callbacks are separate binders, written and read in this parameter order.
     */
    public boolean getFindDeviceInfoWithLockMessageFromServer(IFindDeviceOperationResultCallback resultCallback, IFindDeviceInfoWithLockMessageCallback infoWithLockMessageCallback) throws RemoteException;

    public boolean withdraw(IFindDeviceOperationResultCallback resultCallback) throws RemoteException;

    public boolean unlock(IFindDeviceOperationResultCallback resultCallback) throws RemoteException;

    public boolean ft(IFindDeviceOperationResultCallback resultCallback) throws RemoteException;

    public boolean purge(IFindDeviceOperationResultCallback resultCallback) throws RemoteException;

}
