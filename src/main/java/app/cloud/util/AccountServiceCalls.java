/*
 * Each static method hand-marshals one call to a remote account service through a caller-supplied
 * binder: it writes the interface token and the arguments, sends a transaction with a fixed code,
 * rethrows any exception the remote side wrote into the reply, and then reads the result. Both
 * Parcels are obtained per call and recycled in a finally block, so they are released whether the
 * call returns or throws. The methods share no state, so they can be called in any order.
 */
package app.cloud.util;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/** Raw binder transactions against the account service interface. */
public class AccountServiceCalls {
    /**
     * Written first into every request; the receiving stub checks it against its own descriptor
     * before reading any arguments.
     */
    public static final String DESCRIPTOR = "com.xiaomi.accountsdk.account.IXiaomiAccountService";

    public static ParcelFileDescriptor getAccountFileDescriptor(IBinder binder, Account account) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            // Nullable-parcelable layout: a 1 flag followed by the account's fields, or a lone 0
            // for null, which the remote side reads back in the same order.
            if (account != null) {
                parcel.writeInt(1);
                account.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            // The code picks the remote method; flags 0 makes a blocking two-way call that fills
            // reply.
            binder.transact(6, parcel, reply, 0);
            reply.readException();
            // The reply repeats the null-flag layout: a nonzero int comes before the descriptor,
            // and zero means the service returned null.
            return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    public static String getAccountToken(IBinder binder, Account account) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            if (account != null) {
                parcel.writeInt(1);
                account.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            binder.transact(4, parcel, reply, 0);
            reply.readException();
            // The string can be null if the remote side wrote null.
            return reply.readString();
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    public static String getServiceToken(IBinder binder, String serviceTokenType) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            // No presence flag here, because writeString marshals a null string by itself.
            parcel.writeString(serviceTokenType);
            binder.transact(10, parcel, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    public static boolean updateCredential(IBinder binder, String serviceTokenType, String secToken) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            parcel.writeString(serviceTokenType);
            parcel.writeString(secToken);
            binder.transact(11, parcel, reply, 0);
            reply.readException();
            // The boolean comes back as an int, and any nonzero value counts as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }
}
