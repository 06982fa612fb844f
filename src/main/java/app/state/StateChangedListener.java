/*
 * Defines a Binder interface that delivers state-change notifications (model, property, new value,
 * timestamp and a source byte) between processes. Stub receives transactions, reads the arguments
 * and dispatches them to the listener methods, while Proxy2 writes the same arguments and sends
 * them to a remote IBinder. The proxy's write order and the stub's read order must stay identical:
 * two strings, the value through ParcelHelper, a long, then a byte. The async callback forwards to
 * onStateChanged by default, and onStateChanged does nothing, so implementers override only what
 * they need.
 */
package app.state;

import android.os.IBinder;
import android.util.Log;

import logging.LogCategory;
import logging.Logger2;

import util.ParcelHelper;

public interface StateChangedListener extends android.os.IInterface {
    /**
     * Implementations that are neither Stub nor Proxy2 have no binder and return null here; both
     * nested classes override this.
     */
    @Override
    default IBinder asBinder() {
        return null;
    }

    default void onStateChanged(String model, String property, Object newValue, long timestamp, byte source) {
    }

    /**
     * Unless overridden, async notifications are handled exactly like synchronous ones.
     */
    default void onStateChangedAsync(String model, String property, Object newValue, long timestamp, byte source) {
        onStateChanged(model, property, newValue, timestamp, source);
    }

    abstract class Stub extends android.os.Binder implements StateChangedListener {
        public static final java.lang.String DESCRIPTOR = "com.xiaomi.smarthome.state.OnStateChangedListener";
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it in the
            // same process, which asInterface relies on to avoid building a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a StateChangedListener
         * interface, generating a proxy if needed.
         */
        public static StateChangedListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process this yields the Stub itself, so calls run directly without
            // parcelling; otherwise a Proxy2 wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof StateChangedListener))) {
                return ((StateChangedListener) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onStateChanged: {
                    // Checks the token written by writeInterfaceToken in Proxy2; the reads that
                    // follow must match the proxy's write order, or later fields decode
                    // misaligned.
                    data.enforceInterface(DESCRIPTOR);
                    String model = data.readString();
                    String property = data.readString();
                    // The class loader of the concrete Stub subclass is passed so that types
                    // inside the value can be resolved.
                    Object newValue = ParcelHelper.readValue(data, this.getClass().getClassLoader());
                    long timestamp = data.readLong();
                    byte source = data.readByte();
                    onStateChanged(model, property, newValue, timestamp, source);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onStateChangedAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String model = data.readString();
                    String property = data.readString();
                    Object newStateDO = ParcelHelper.readValue(data, this.getClass().getClassLoader());
                    long timestamp = data.readLong();
                    byte source = data.readByte();
                    onStateChangedAsync(model, property, newStateDO, timestamp, source);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and both sides must agree on them, so
         * renumbering breaks peers built with the old values.
         */
        public static final int TRANSACTION_onStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onStateChangedAsync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public static class Proxy2 implements StateChangedListener {
            public android.os.IBinder remote;

            public Proxy2(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStateChanged(String model, String property, Object newValue, long timestamp, byte source){
                // Both parcels come from the shared pool and are returned in finally, even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(model);
                    _data.writeString(property);
                    ParcelHelper.writeValue(_data, newValue);
                    _data.writeLong(timestamp);
                    _data.writeByte(source);
                    this.remote.transact(Stub.TRANSACTION_onStateChanged,
                            _data, _reply, 0);
                    // readException rethrows any exception the remote side recorded in the reply;
                    // that and any transport failure are caught and only logged, so callers never
                    // see an error.
                    _reply.readException();
                } catch (Exception e) {
                    Logger2.log(LogCategory.CARD, DESCRIPTOR, Log.getStackTraceString(e));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStateChangedAsync(java.lang.String model, java.lang.String property, Object newStateDO, long timestamp, byte source)
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(model);
                    _data.writeString(property);
                    ParcelHelper.writeValue(_data, newStateDO);
                    _data.writeLong(timestamp);
                    _data.writeByte(source);
                    // Flags 0 makes this a two-way call that waits for the reply, just like
                    // onStateChanged; only the transaction code differs.
                    this.remote.transact(Stub.TRANSACTION_onStateChangedAsync,
                            _data, _reply, 0);
                    _reply.readException();
                } catch (Exception e) {
                    Logger2.log(LogCategory.CARD, DESCRIPTOR, Log.getStackTraceString(e));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
