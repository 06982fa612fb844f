/*
 * Defines the binder contract used to talk to the SIM activation service across processes. A
 * caller wraps the service's IBinder with Stub.asInterface, which returns the local object in the
 * same process or a Proxy otherwise. Each Proxy method writes the interface token and its
 * arguments into a Parcel, sends them under a fixed transaction code, then reads back an exception
 * marker and any return value. On the serving side, Stub.onTransact checks the token, reads the
 * same arguments in the same order and calls the matching method. Eleven of the thirteen requests
 * return nothing and hand an ActivateServiceResponse binder along; only verifyCode and
 * getExtraInfo return a value.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the SIM activation service (bound by ActivateSdkHelper with the action
 * com.xiaomi.galrania.service.action.BIND). Requests answer through an ActivateServiceResponse.
 */
public interface ActivateService extends IInterface {
    /**
     * Every Proxy request starts with this descriptor, and onTransact checks it with
     * enforceInterface, which throws a SecurityException when the strings differ. Both sides must
     * therefore use the exact same text. It is also the answer to INTERFACE_TRANSACTION.
     */
    public static final String DESCRIPTOR = "com.xiaomi.accountsdk.activate.ActivateService";

    /**
     * Base class for the serving side: a subclass implements the thirteen interface methods, and
     * onTransact decodes each incoming call and dispatches it to one of them.
     */
    public static abstract class Stub extends Binder implements ActivateService {
        /**
         * The codes are offsets 0 to 12 from FIRST_CALL_TRANSACTION, shared by Proxy and
         * onTransact. Both ends must agree on every number; renumbering one side alone sends calls
         * to the wrong method, with arguments read in the wrong layout.
         */
        static final int TRANSACTION_activate = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_verifyCode = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancelActivate = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_activateWithExtras = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_queryAccount = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unbindService = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getExtraInfo = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_queryStatus = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getActivateInfo = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_checkActivateState = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_sendVerifyCode = (IBinder.FIRST_CALL_TRANSACTION + 12);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface, called from
            // asInterface in the same process, returns it directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives a null service, so callers must check the result before use.
         */
        public static ActivateService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the local object is returned as is, so calls reach the
            // implementation directly, with no parcels and no RemoteException from transport.
            if (iin != null && iin instanceof ActivateService) {
                return (ActivateService) iin;
            }
            // Otherwise each call creates a fresh Proxy. It holds only the binder, so two proxies
            // for the same binder behave the same.
            return new ActivateService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user range carry an interface token. System codes such as
            // INTERFACE_TRANSACTION lie outside that range and are not checked, which lets a peer
            // ask for the descriptor before knowing it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Replies with the descriptor alone, with no exception marker.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads arguments in exactly the order Proxy.activate writes them: sim index,
                // feature, phone number, then an int flag (non-zero means a Bundle follows, 0
                // means null extras), the response binder, the activate method, and the
                // confirmation as a non-zero int.
                case TRANSACTION_activate: {
                    int _simIndex = data.readInt();
                    int _feature = data.readInt();
                    String _phoneNumber = data.readString();
                    Bundle _extras = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    int _activateMethod = data.readInt();
                    boolean _userConfirmed = data.readInt() != 0;
                    this.activate(_simIndex, _feature, _phoneNumber, _extras, _response, _activateMethod, _userConfirmed);
                    // Proxy calls readException before anything else in the reply, so this marker
                    // must be written first. For verifyCode and getExtraInfo the result comes
                    // after it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_verifyCode: {
                    // verifyCode takes a version and a method string and replies with the marker
                    // followed by a single int.
                    int _version = data.readInt();
                    String _method = data.readString();
                    int _result = this.verifyCode(_version, _method);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelActivate: {
                    int _simIndex = data.readInt();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    this.cancelActivate(_simIndex, _response);
                    reply.writeNoException();
                    return true;
                }
                // The layout here differs from activate: version, sim index, response binder, and
                // only then the Bundle flag. Proxy.activateWithExtras must keep this exact order.
                case TRANSACTION_activateWithExtras: {
                    int _version = data.readInt();
                    int _simIndex = data.readInt();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    Bundle _extras = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.activateWithExtras(_version, _simIndex, _response, _extras);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryAccount: {
                    int _simIndex = data.readInt();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    this.queryAccount(_simIndex, _response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unbindService: {
                    int _simIndex = data.readInt();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    this.unbindService(_simIndex, _response);
                    reply.writeNoException();
                    return true;
                }
                // getExtraInfo is the only call that carries a package name and a type string, and
                // the only one that returns a Bundle.
                case TRANSACTION_getExtraInfo: {
                    int _version = data.readInt();
                    int _simIndex = data.readInt();
                    String _packageName = data.readString();
                    String _type = data.readString();
                    Bundle _extras = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle _result = this.getExtraInfo(_version, _simIndex, _packageName, _type, _extras);
                    reply.writeNoException();
                    // A null result is sent as a single 0; otherwise a 1 is followed by the
                    // bundle. Proxy.getExtraInfo reverses this, so null survives the round trip.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_register: {
                    int _simIndex = data.readInt();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    this.register(_simIndex, _response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryStatus: {
                    int _simIndex = data.readInt();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    this.queryStatus(_simIndex, _response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getActivateInfo: {
                    int _simIndex = data.readInt();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    this.getActivateInfo(_simIndex, _response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    int _simIndex = data.readInt();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    this.unregister(_simIndex, _response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkActivateState: {
                    int _simIndex = data.readInt();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    this.checkActivateState(_simIndex, _response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendVerifyCode: {
                    int _simIndex = data.readInt();
                    String _phoneNumber = data.readString();
                    ActivateServiceResponse _response = ActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    this.sendVerifyCode(_simIndex, _phoneNumber, _response);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder.onTransact, which handles the platform's own
            // codes and returns false for any other.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation that marshals each call onto the remote binder. Every method
         * obtains two pooled Parcels and recycles both in finally, so they are returned even when
         * transact or readException throws.
         */
        public static class Proxy implements ActivateService {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder itself, so the proxy can be handed on or linked to
                // death notifications.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Writes the same sequence that onTransact reads for TRANSACTION_activate; any change
             * here must be mirrored there.
             */
            @Override
            public void activate(int simIndex, int feature, String phoneNumber, Bundle extras, ActivateServiceResponse response, int activateMethod, boolean userConfirmed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeInt(feature);
                    _data.writeString(phoneNumber);
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null response is sent as a null binder rather than omitted, so the
                    // positions of later fields do not shift.
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    _data.writeInt(activateMethod);
                    _data.writeInt(userConfirmed ? 1 : 0);
                    // Flags 0 make the call synchronous: the thread blocks until the service's
                    // onTransact returns. If the service process has died, this throws a
                    // RemoteException.
                    mRemote.transact(TRANSACTION_activate, _data, _reply, 0);
                    // Rethrows an exception the service side wrote in place of the no-exception
                    // marker. It must run before reading any result.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int verifyCode(int version, String method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(version);
                    _data.writeString(method);
                    mRemote.transact(TRANSACTION_verifyCode, _data, _reply, 0);
                    _reply.readException();
                    // The int result is read only after the marker, matching the order onTransact
                    // writes them.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Like most requests here, it sends a sim index and a response binder and gets back
             * only the exception marker.
             */
            @Override
            public void cancelActivate(int simIndex, ActivateServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    mRemote.transact(TRANSACTION_cancelActivate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void activateWithExtras(int version, int simIndex, ActivateServiceResponse response, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(version);
                    _data.writeInt(simIndex);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    // The flag int lets the reader tell a missing bundle from an empty one: 0
                    // means null, 1 means a bundle follows.
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_activateWithExtras, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryAccount(int simIndex, ActivateServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    mRemote.transact(TRANSACTION_queryAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unbindService(int simIndex, ActivateServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    mRemote.transact(TRANSACTION_unbindService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getExtraInfo(int version, int simIndex, String packageName, String type, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(version);
                    _data.writeInt(simIndex);
                    _data.writeString(packageName);
                    _data.writeString(type);
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks like every other request; the returned bundle is decoded only after
                    // the exception check.
                    mRemote.transact(TRANSACTION_getExtraInfo, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag yields null, so callers must handle a null bundle.
                    return (_reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void register(int simIndex, ActivateServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    mRemote.transact(TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryStatus(int simIndex, ActivateServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    mRemote.transact(TRANSACTION_queryStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns once the service has taken the request; the call yields no bundle itself.
             */
            @Override
            public void getActivateInfo(int simIndex, ActivateServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    mRemote.transact(TRANSACTION_getActivateInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregister(int simIndex, ActivateServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregister, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkActivateState(int simIndex, ActivateServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    mRemote.transact(TRANSACTION_checkActivateState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The phone number is written between the sim index and the response binder, the order
             * onTransact reads for TRANSACTION_sendVerifyCode.
             */
            @Override
            public void sendVerifyCode(int simIndex, String phoneNumber, ActivateServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(simIndex);
                    _data.writeString(phoneNumber);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    mRemote.transact(TRANSACTION_sendVerifyCode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * The extras may be null; activateMethod and userConfirmed travel as ints.
     */
    public void activate(int simIndex, int feature, String phoneNumber, Bundle extras, ActivateServiceResponse response, int activateMethod, boolean userConfirmed) throws RemoteException;

    /**
     * One of only two methods that return a result directly rather than reporting through a
     * response binder.
     */
    public int verifyCode(int version, String method) throws RemoteException;

    public void cancelActivate(int simIndex, ActivateServiceResponse response) throws RemoteException;

    public void activateWithExtras(int version, int simIndex, ActivateServiceResponse response, Bundle extras) throws RemoteException;

    public void queryAccount(int simIndex, ActivateServiceResponse response) throws RemoteException;

    public void unbindService(int simIndex, ActivateServiceResponse response) throws RemoteException;

    /**
     * May return null, which the transport carries as a 0 flag.
     */
    public Bundle getExtraInfo(int version, int simIndex, String packageName, String type, Bundle extras) throws RemoteException;

    public void register(int simIndex, ActivateServiceResponse response) throws RemoteException;

    public void queryStatus(int simIndex, ActivateServiceResponse response) throws RemoteException;

    /**
     * Every method here throws RemoteException, which callers see when the service process is gone
     * or the transaction fails.
     */
    public void getActivateInfo(int simIndex, ActivateServiceResponse response) throws RemoteException;

    public void unregister(int simIndex, ActivateServiceResponse response) throws RemoteException;

    public void checkActivateState(int simIndex, ActivateServiceResponse response) throws RemoteException;

    /**
     * The last of the thirteen calls, numbered FIRST_CALL_TRANSACTION + 12.
     */
    public void sendVerifyCode(int simIndex, String phoneNumber, ActivateServiceResponse response) throws RemoteException;

}
