/*
 * Defines a one-method Binder interface that sends a command string and an optional ResultReceiver
 * to a remote service. Stub.asInterface returns the local Stub in the same process and a Proxy2
 * otherwise. The proxy writes the interface token, the string and a null-marked receiver, then
 * sends the call one-way with code 1. Stub.onTransact checks the token, reads the same two fields
 * back and calls executeCommand, so the call itself returns nothing to the caller.
 */
package com.xiaomi.continuity.weltara;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface CommandService2 extends IInterface {
    /**
     * Proxy2 and onTransact must agree on this token, or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.weltara.ICommandService";

    /**
     * Same null-marker codec as the listener interface: an int 1 or 0 comes before the parcelable.
     */
    public static class ParcelUtils {
        public static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return readNullableParcelable(in, creator);
        }

        public static void writeParcelable(Parcel out, Parcelable parcelable, int flags) {
            writeNullableParcelable(out, parcelable, flags);
        }

        public static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        public static <T extends Parcelable> void writeNullableParcelable(Parcel out, T parcelable, int flags) {
            if (parcelable != null) {
                out.writeInt(1);
                parcelable.writeToParcel(out, flags);
                return;
            }
            out.writeInt(0);
        }
    }

    void executeCommand(String command, ResultReceiver resultReceiver) throws RemoteException;

    public static abstract class Stub extends Binder implements CommandService2 {
        public static final int TRANSACTION_executeCommand = 1;

        public static class Proxy2 implements CommandService2 {
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Because the transact below is one-way, any answer to the command can only come back
             * through resultReceiver; a null receiver is sent as the single int 0.
             */
            @Override // com.xiaomi.continuity.weltara.CommandService2
            public void executeCommand(String command, ResultReceiver resultReceiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CommandService2.DESCRIPTOR);
                    _data.writeString(command);
                    ParcelUtils.writeParcelable(_data, resultReceiver, 0);
                    // Flag 1 sends without waiting for the receiver; _data is recycled in finally
                    // even if transact throws.
                    this.remote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public String getDescriptor() {
                return CommandService2.DESCRIPTOR;
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local Stub is returned directly; any other binder is
         * wrapped in a new Proxy2.
         */
        public static CommandService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof CommandService2)) {
                return new Proxy2(binder);
            }
            return (CommandService2) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 must carry the matching token; the descriptor query code lies
            // outside that range and is not checked.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    // Arguments are evaluated left to right, so the string is read before the
                    // marked receiver, matching the proxy's write order.
                    executeCommand(data.readString(), (ResultReceiver) ParcelUtils.readParcelable(data, ResultReceiver.CREATOR));
                    return true;
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation with no Binder behind it; executeCommand ignores the command and never
     * uses the receiver.
     */
    public static class DefaultCommandService implements CommandService2 {
        @Override // com.xiaomi.continuity.weltara.CommandService2
        public void executeCommand(String command, ResultReceiver resultReceiver) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

}
