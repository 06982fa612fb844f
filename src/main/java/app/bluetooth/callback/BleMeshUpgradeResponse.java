/*
 * Carries firmware-upgrade callbacks for a Bluetooth mesh device across process boundaries using
 * Android Binder: progress, an error code with message, and a query for whether an upgrade is
 * running. A caller turns an IBinder into this interface with the stub's asInterface, which yields
 * either the local object or a proxy. The proxy packs each call into a Parcel and transacts it to
 * the remote stub, whose onTransact unpacks the arguments in the same order and invokes the real
 * implementation. A process-wide default implementation can be registered once, and proxies fall
 * back to it when a transaction reports the code as unhandled.
 */
package app.bluetooth.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BleMeshUpgradeResponse extends IInterface {

    /**
     * Receiving side: subclasses implement the three callbacks, and this class decodes incoming
     * transactions and routes them to those methods.
     */
    abstract class MeshUpgradeStub extends Binder implements BleMeshUpgradeResponse {
        /**
         * Both sides must use this exact string, because the proxy writes it as the interface
         * token and the stub rejects data through enforceInterface when it does not match.
         */
        public static final String DESCRIPTOR = "com.xiaomi.smarthome.core.server.bluetooth.IBleMeshUpgradeResponse";
        /**
         * These codes must stay equal to the literals tested in onTransact, which compares raw
         * numbers rather than these constants.
         */
        public static final int TRANSACTION_isUpgrading = 3;
        public static final int TRANSACTION_onError = 2;
        public static final int TRANSACTION_onProgress = 1;

        /**
         * Registering this object under the descriptor lets queryLocalInterface return it directly
         * when the caller shares this process.
         */
        public MeshUpgradeStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BleMeshUpgradeResponse getDefaultImpl() {

            return MeshUpgradeProxy.sDefaultImpl;
        }

        /**
         * One-shot registration: any call after a default is set throws, even with a null
         * argument, and a null argument on the first call returns false without storing it.
         */
        public static boolean setDefaultImpl(BleMeshUpgradeResponse bleMeshUpgradeResponse) {
            if (MeshUpgradeProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (bleMeshUpgradeResponse == null) {
                return false;
            } else {
                MeshUpgradeProxy.sDefaultImpl = bleMeshUpgradeResponse;
                return true;
            }
        }

        /**
         * In the same process this returns the stub itself with no marshalling, while for a remote
         * binder, or a local one of another type, it wraps the binder in a new proxy on each call.
         */
        public static BleMeshUpgradeResponse asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof BleMeshUpgradeResponse)) {
                return new MeshUpgradeProxy(iBinder);
            }
            return (BleMeshUpgradeResponse) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes are matched as 1 for onProgress, 2 for onError and 3 for isUpgrading, and any
            // other code goes to Binder's own handling.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        // 1598968902 is INTERFACE_TRANSACTION: reply with the descriptor
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    // The token check must come before any argument is read, since the token sits
                    // at the front of the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isUpgrading();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, which the proxy
                    // decodes as any nonzero value meaning true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // Reads the int code, then the string, matching the order in which the proxy's
                // onError writes them.
                onError(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onProgress(data.readInt());
            reply.writeNoException();
            return true;
        }

        public static class MeshUpgradeProxy implements BleMeshUpgradeResponse {
            /**
             * Static and shared by all proxies; it is set only through the stub's setDefaultImpl.
             */
            public static BleMeshUpgradeResponse sDefaultImpl;
            public IBinder mRemote;

            public MeshUpgradeProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public boolean isUpgrading() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(MeshUpgradeStub.DESCRIPTOR);
                    boolean upgrading = false;
                    // A false result from transact means the remote side did not handle this code;
                    // the call then goes to the default implementation if one is set, and
                    // otherwise falls through to read the reply.
                    if (!mRemote.transact(MeshUpgradeStub.TRANSACTION_isUpgrading, data, reply, 0) && MeshUpgradeStub.getDefaultImpl() != null) {
                        return MeshUpgradeStub.getDefaultImpl().isUpgrading();
                    }
                    // Rethrows any exception the remote side recorded in the reply before the
                    // result is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        upgrading = true;
                    }
                    return upgrading;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return MeshUpgradeStub.DESCRIPTOR;
            }

            @Override
            public void onError(int code, String err) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(MeshUpgradeStub.DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(err);
                    if (!mRemote.transact(MeshUpgradeStub.TRANSACTION_onError, data, reply, 0) && MeshUpgradeStub.getDefaultImpl() != null) {
                        MeshUpgradeStub.getDefaultImpl().onError(code, err);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(MeshUpgradeStub.DESCRIPTOR);
                    data.writeInt(progress);
                    // As in the other proxy methods, the call is routed to the default
                    // implementation only when transact returns false and a default is registered.
                    if (!mRemote.transact(MeshUpgradeStub.TRANSACTION_onProgress, data, reply, 0) && MeshUpgradeStub.getDefaultImpl() != null) {
                        MeshUpgradeStub.getDefaultImpl().onProgress(progress);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean isUpgrading() throws RemoteException;

    void onError(int code, String err) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    /**
     * No-op implementation: callbacks do nothing, isUpgrading reports false, and there is no
     * binder behind it.
     */
    class MeshUpgradeDefault implements BleMeshUpgradeResponse {

        @Override
        public boolean isUpgrading() throws RemoteException {
            return false;
        }

        @Override
        public void onError(int code, String err) throws RemoteException {
        }

        @Override
        public void onProgress(int progress) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Returns null because this object is never attached to a Binder.
            return null;
        }
    }
}
