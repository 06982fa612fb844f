/*
 * Defines the credential manager binder interface and both ends of its transport. Stub turns
 * incoming transactions into calls on a local implementation and writes the results into the
 * reply. Stub.Proxy2 writes the arguments and makes a blocking transaction with the matching code.
 * It then rethrows any remote exception through readException before reading the result.
 * asInterface chooses between the local object and a proxy.
 */
package devicecredential2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface SecurityDeviceCredentialManager extends IInterface {
	public static final String DESCRIPTOR = "com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager";

	public abstract String getDeviceId() throws RemoteException;

	public abstract boolean isSupported() throws RemoteException;

	public abstract void reset() throws RemoteException;

	public abstract byte[] sign(int paramInt, byte[] paramArrayOfByte, boolean paramBoolean) throws RemoteException;

	public static abstract class Stub extends Binder implements SecurityDeviceCredentialManager {
		/**
		 * These codes must match between Proxy2 and onTransact: isSupported 1, getDeviceId 2, sign
		 * 3, reset 4.
		 */
		public static final int TRANSACTION_getDeviceId = 2;
		public static final int TRANSACTION_isSupported = 1;
		public static final int TRANSACTION_reset = 4;
		public static final int TRANSACTION_sign = 3;

		public static class Proxy2 implements SecurityDeviceCredentialManager {
			public IBinder remote;

			public Proxy2(IBinder iBinder) {
				this.remote = iBinder;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public String getDeviceId() throws RemoteException {
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(SecurityDeviceCredentialManager.DESCRIPTOR);
					// Flag 0 makes a blocking call. readException rethrows an exception the
					// service wrote, before any result is read.
					this.remote.transact(2, obtain, obtain2, 0);
					obtain2.readException();
					return obtain2.readString();
				} finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return SecurityDeviceCredentialManager.DESCRIPTOR;
			}

			@Override
			public boolean isSupported() throws RemoteException {
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(SecurityDeviceCredentialManager.DESCRIPTOR);
					boolean z = true;
					this.remote.transact(1, obtain, obtain2, 0);
					obtain2.readException();
					// The boolean travels as an int; any nonzero value reads as true.
					if (obtain2.readInt() == 0) {
						z = false;
					}
					return z;
				} finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public void reset() throws RemoteException {
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(SecurityDeviceCredentialManager.DESCRIPTOR);
					this.remote.transact(4, obtain, obtain2, 0);
					obtain2.readException();
				} finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public byte[] sign(int i, byte[] bArr, boolean z) throws RemoteException {
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(SecurityDeviceCredentialManager.DESCRIPTOR);
					// The write order (int, byte array, int flag) must match the reads in
					// onTransact's code-3 branch.
					obtain.writeInt(i);
					obtain.writeByteArray(bArr);
					obtain.writeInt(z ? 1 : 0);
					this.remote.transact(3, obtain, obtain2, 0);
					obtain2.readException();
					// createByteArray returns null when the service wrote a null array.
					return obtain2.createByteArray();
				} finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}
		}

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it when the
			// caller is in the same process.
			attachInterface(this, SecurityDeviceCredentialManager.DESCRIPTOR);
		}

		public static SecurityDeviceCredentialManager asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			// In the same process the binder is the Stub itself and is returned directly, so calls
			// skip parceling; otherwise Proxy2 wraps the remote binder.
			IInterface queryLocalInterface = iBinder.queryLocalInterface(SecurityDeviceCredentialManager.DESCRIPTOR);
			if (queryLocalInterface == null || !(queryLocalInterface instanceof SecurityDeviceCredentialManager)) {
				return new Proxy2(iBinder);
			}
			return (SecurityDeviceCredentialManager) queryLocalInterface;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
			// Only user codes, FIRST_CALL_TRANSACTION (1) to LAST_CALL_TRANSACTION (16777215),
			// must carry the token Proxy2 writes. enforceInterface throws SecurityException when
			// the token differs.
			if (i >= 1 && i <= 16777215) {
				parcel.enforceInterface(SecurityDeviceCredentialManager.DESCRIPTOR);
			}
			// Interface descriptor query
			if (i == 1598968902) {
				parcel2.writeString(SecurityDeviceCredentialManager.DESCRIPTOR);
				return true;
			}
			if (i != 1) {
				if (i == 2) {
					String deviceId = getDeviceId();
					parcel2.writeNoException();
					parcel2.writeString(deviceId);
					return true;
				} else if (i == 3) {
					// Java evaluates arguments left to right, so these reads follow the order in
					// which Proxy2.sign wrote them.
					byte[] sign = sign(parcel.readInt(), parcel.createByteArray(), parcel.readInt() != 0);
					parcel2.writeNoException();
					parcel2.writeByteArray(sign);
					return true;
				} else if (i != 4) {
					// Any other code goes to Binder's own handling, which covers system
					// transactions and returns false otherwise.
					return super.onTransact(i, parcel, parcel2, i2);
				} else {
					reset();
					parcel2.writeNoException();
					return true;
				}
			} else {
				boolean isSupported = isSupported();
				parcel2.writeNoException();
				parcel2.writeInt(isSupported ? 1 : 0);
				return true;
			}
		}
	}

	/**
	 * Answers every call with a default: no binder, a null id, false, no action for reset, and a
	 * null signature.
	 */
	static class EmptyManager implements SecurityDeviceCredentialManager {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public String getDeviceId() throws RemoteException {
			return null;
		}

		@Override
		public boolean isSupported() throws RemoteException {
			return false;
		}

		@Override
		public void reset() throws RemoteException {
		}

		@Override
		public byte[] sign(int i, byte[] bArr, boolean z) throws RemoteException {
			return null;
		}
	}
}
