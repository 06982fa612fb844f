/*
 * Exposes a remote store of state values keyed by model name and property over Binder. Its
 * operations register a change listener, clear, refresh, fetch one or all states, remove a state,
 * and call a method with an arbitrary value. Stub decodes each transaction code and calls the
 * implementer, while Proxy2 encodes calls in the matching order and decodes the results. Single
 * ValueEntry results travel behind a one-byte presence marker through writeEntry and
 * readNullableEntry. Maps travel as a count followed by key/entry pairs, with -1 standing for a
 * null map. Listeners cross as binders and are wrapped again with
 * StateChangedListener.Stub.asInterface on the receiving side.
 */
package app.state;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.smarthome.state.ValueEntry;

import java.util.HashMap;
import java.util.Map;

import util.ParcelHelper;

public interface StateHolder extends android.os.IInterface {

    /**
     * The listener travels as its binder, so the holder receives a proxy, or the local object when
     * in-process, or null when null was sent.
     */
    void registerListener(StateChangedListener listener) throws RemoteException;

    void clear() throws RemoteException;

    void refresh() throws RemoteException;

    /**
     * The return may be null, and the transport keeps null distinct from an empty map.
     */
    Map<String, ValueEntry> getAllStates(String modelName) throws RemoteException;

    ValueEntry getState(String modelName, String property) throws RemoteException;

    void removeState(String property) throws RemoteException;

    /**
     * The third argument and the result both go through ParcelHelper, so they must be types it can
     * write and read back.
     */
    Object callMethod(String reqId, String property, Object stateDO, long logId, byte policy) throws RemoteException;

    abstract class Stub extends Binder implements StateHolder {

        public static final String DESCRIPTOR = "com.xiaomi.smarthome.state.IStateHolder";
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Attaching under DESCRIPTOR lets same-process callers get this object back from
            // asInterface without marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a StateHolder
         * interface, generating a proxy if needed.
         */
        public static StateHolder asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder in this process yields the local object; any other binder is wrapped in
            // Proxy2.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof StateHolder))) {
                return ((StateHolder) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface returns null for a null binder, so registerListener can receive
                    // null here.
                    registerListener(StateChangedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    clear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refresh: {
                    data.enforceInterface(DESCRIPTOR);
                    refresh();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getAllStates: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    Map<String, ValueEntry> stateMap = getAllStates(_arg0);
                    reply.writeNoException();
                    // A count of -1 marks a null map, which the proxy turns back into null, and an
                    // empty map writes 0. For example, a two-entry map writes 2, then key1,
                    // marker, entry1, key2, marker, entry2.
                    if (stateMap == null) {
                        reply.writeInt(-1);
                    } else {
                        reply.writeInt(stateMap.size());
                        for (Map.Entry<String, ValueEntry> entry : stateMap.entrySet()) {
                            reply.writeString(entry.getKey());
                            // Each value carries its own presence byte, so null values inside the
                            // map survive the trip.
                            writeEntry(reply, entry.getValue(), flags);
                        }
                    }
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ValueEntry entry = getState(_arg0, _arg1);
                    reply.writeNoException();
                    // The entry follows the no-exception header, so the proxy's readException
                    // consumes that header before readEntry starts.
                    writeEntry(reply, entry, flags);
                    return true;
                }
                case TRANSACTION_callMethod: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // The value is read with this class's class loader and must consume exactly
                    // what ParcelHelper.writeValue wrote, or the long and byte after it are
                    // misread.
                    Object arg2 = ParcelHelper.readValue(data, this.getClass().getClassLoader());
                    long arg3 = data.readLong();
                    byte arg4 = data.readByte();
                    Object o = callMethod(_arg0, _arg1, arg2, arg3, arg4);
                    reply.writeNoException();
                    // The result follows the no-exception header, and Proxy2.callMethod reads it
                    // back with ParcelHelper.readValue.
                    ParcelHelper.writeValue(reply, o);
                    return true;
                }
                case TRANSACTION_removeState: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    removeState(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * These offsets from FIRST_CALL_TRANSACTION are shared by Stub and Proxy2; changing any of
         * them breaks peers built against the old numbering.
         */
        public static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_clear = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_refresh = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_getAllStates = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_callMethod = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_removeState = (IBinder.FIRST_CALL_TRANSACTION + 6);

        // A leading byte of -1 marks a null entry, 1 a present one.
        public static void writeEntry(Parcel reply, ValueEntry entry, int flags) {
            if (entry == null) {
                // -1 tells readNullableEntry to return null without reading any entry fields.
                reply.writeByte((byte) -1);
            } else {
                reply.writeByte((byte) 1);
                // The entry writes its own fields, and readNullableEntry rebuilds it with new
                // ValueEntry(Parcel), so writeToParcel and that constructor must agree field for
                // field.
                entry.writeToParcel(reply, flags);
            }
        }

        public static ValueEntry readNullableEntry(Parcel data) {
            // Any byte other than -1 counts as present, not only 1.
            if (data.readByte() == (byte) -1) {
                return null;
            } else {
                return new ValueEntry(data);
            }
        }

        public static ValueEntry readEntry(Parcel data) {
            // This delegates unchanged, so it also returns null when it reads the -1 marker.
            return readNullableEntry(data);
        }

        public static class Proxy2 implements StateHolder {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerListener(StateChangedListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener sends a null binder, and so does a listener that keeps the
                    // interface's default asBinder.
                    _data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    remote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_clear, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_refresh, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map<String, ValueEntry> getAllStates(String model) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(model);
                    remote.transact(Stub.TRANSACTION_getAllStates, _data, _reply, 0);
                    _reply.readException();
                    // A negative size leaves entryMap null and skips the loop, so the method
                    // returns null just as the holder did.
                    int size = _reply.readInt();
                    Map<String, ValueEntry> entryMap = (size < 0 ? null 
                                                     : new HashMap<String, ValueEntry>());
                    for (int i = 0; i < size; i++) {
                        // The key is read before its entry, matching Stub's write order; because
                        // this is a HashMap, a repeated key keeps the last entry read.
                        entryMap.put(_reply.readString(), readEntry(_reply));
                    }
                    return entryMap;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ValueEntry getState(String model, String property) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(model);
                    _data.writeString(property);
                    remote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    // This returns null when the holder wrote the -1 marker.
                    return readEntry(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeState(String property) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the property string is sent; no model name travels with removeState.
                    _data.writeString(property);
                    remote.transact(Stub.TRANSACTION_removeState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Object callMethod(String reqId, String requestModel, Object stateDO, long timeout, byte policy) throws RemoteException {
                Object o;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(reqId);
                        _data.writeString(requestModel);
                        ParcelHelper.writeValue(_data, stateDO);
                        _data.writeLong(timeout);
                        _data.writeByte(policy);
                        // There is no catch here, so a RemoteException from transact or an
                        // exception rethrown by readException propagates to the caller.
                        remote.transact(Stub.TRANSACTION_callMethod, _data, _reply, 0);
                        _reply.readException();
                        // The result is decoded with Proxy2's class loader, so custom result types
                        // must be loadable from it.
                        o = ParcelHelper.readValue(_reply, this.getClass().getClassLoader());
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // o is assigned only after a successful read; if an exception occurs, the method
                // leaves through finally without reaching this return.
                return o;
            }
        }
    }
}
