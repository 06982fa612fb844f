/*
 * Defines the credential manager binder interface, with four calls: query support, read the device
 * id, sign a payload and reset. It also holds both sides of the transport. Proxy2 writes each call
 * into a Parcel with the descriptor token, sends it under a fixed code, and reads back an
 * exception header followed by the result. Stub.onTransact reads the same layout, calls the
 * implementation and writes the reply, so both sides must agree on codes and argument order.
 * EmptyManager answers every call without any binder.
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

	public abstract byte[] sign(int keyType, byte[] payload, boolean reloadIfNecessary) throws RemoteException;

	/**
	 * Service-side base class; subclasses implement the four calls. attachInterface in the
	 * constructor lets asInterface hand this object directly to in-process callers.
	 */
	public static abstract class Stub extends Binder implements SecurityDeviceCredentialManager {
		/**
		 * Proxy2 passes these same numbers as literals, so changing a code on one side alone
		 * breaks dispatch.
		 */
		public static final int TRANSACTION_getDeviceId = 2;
		public static final int TRANSACTION_isSupported = 1;
		public static final int TRANSACTION_reset = 4;
		public static final int TRANSACTION_sign = 3;

		/**
		 * Each call uses flags 0, so it is synchronous and blocks until the service writes its
		 * reply.
		 */
		public static class Proxy2 implements SecurityDeviceCredentialManager {
			public IBinder remote;

			public Proxy2(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public String getDeviceId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(SecurityDeviceCredentialManager.DESCRIPTOR);
					this.remote.transact(2, data, reply, 0);
					// Rethrows an exception the service wrote with writeException; otherwise it
					// skips the header written by writeNoException so the result can be read.
					reply.readException();
					return reply.readString();
				} finally {
					// Both parcels are recycled in finally, even when transact or readException
					// throws.
					reply.recycle();
					data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return SecurityDeviceCredentialManager.DESCRIPTOR;
			}

			@Override
			public boolean isSupported() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(SecurityDeviceCredentialManager.DESCRIPTOR);
					boolean supported = true;
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					// Booleans travel as ints: zero reads as false and any other value as true.
					if (reply.readInt() == 0) {
						supported = false;
					}
					return supported;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reset() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(SecurityDeviceCredentialManager.DESCRIPTOR);
					this.remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public byte[] sign(int keyType, byte[] payload, boolean reloadIfNecessary) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(SecurityDeviceCredentialManager.DESCRIPTOR);
					data.writeInt(keyType);
					data.writeByteArray(payload);
					// The order here (keyType, payload, reload flag) must match the reads in
					// onTransact for code 3.
					data.writeInt(reloadIfNecessary ? 1 : 0);
					this.remote.transact(3, data, reply, 0);
					reply.readException();
					// createByteArray returns null when the service wrote a null array.
					return reply.createByteArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub() {
			attachInterface(this, SecurityDeviceCredentialManager.DESCRIPTOR);
		}

		/**
		 * A null binder gives null. An in-process binder registered under this descriptor returns
		 * its own object, so no parceling happens; any other binder is wrapped in a new Proxy2.
		 */
		public static SecurityDeviceCredentialManager asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface(SecurityDeviceCredentialManager.DESCRIPTOR);
			if (localInterface == null || !(localInterface instanceof SecurityDeviceCredentialManager)) {
				return new Proxy2(binder);
			}
			return (SecurityDeviceCredentialManager) localInterface;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// User codes from 1 to 0xFFFFFF (LAST_CALL_TRANSACTION) must carry the descriptor
			// token, and enforceInterface throws SecurityException on a mismatch. System codes
			// such as the descriptor query skip this check.
			if (code >= 1 && code <= 16777215) {
				data.enforceInterface(SecurityDeviceCredentialManager.DESCRIPTOR);
			}
			// Interface descriptor query
			if (code == 1598968902) {
				reply.writeString(SecurityDeviceCredentialManager.DESCRIPTOR);
				return true;
			}
			// Dispatch: 1 is isSupported, 2 getDeviceId, 3 sign and 4 reset.
			if (code != 1) {
				if (code == 2) {
					String deviceId = getDeviceId();
					reply.writeNoException();
					reply.writeString(deviceId);
					return true;
				} else if (code == 3) {
					// Java evaluates arguments left to right, so keyType, payload and then the
					// flag are read in the order Proxy2.sign wrote them.
					byte[] sign = sign(data.readInt(), data.createByteArray(), data.readInt() != 0);
					reply.writeNoException();
					reply.writeByteArray(sign);
					return true;
				} else if (code != 4) {
					// Codes outside 1 to 4 and the descriptor query go to Binder's default
					// handling.
					return super.onTransact(code, data, reply, flags);
				} else {
					reset();
					reply.writeNoException();
					return true;
				}
			} else {
				boolean isSupported = isSupported();
				reply.writeNoException();
				reply.writeInt(isSupported ? 1 : 0);
				return true;
			}
		}
	}

	/**
	 * Package-private manager with no binder behind it: asBinder and getDeviceId give null,
	 * isSupported gives false, sign gives null and reset does nothing.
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
		public byte[] sign(int keyType, byte[] payload, boolean reloadIfNecessary) throws RemoteException {
			return null;
		}
	}
}
