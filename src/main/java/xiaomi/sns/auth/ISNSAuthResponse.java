/*
 * Defines a Binder callback with four events (success, error, cancel, finish) and its marshalling
 * on both sides. A caller gets an ISNSAuthResponse from asInterface: the local object when the
 * binder lives in the same process, otherwise a Proxy2 that writes the interface token and
 * arguments into a Parcel and makes a blocking transact. On the receiving side Stub.onTransact
 * checks the token, decodes the same argument layout and calls the matching method. ParcelUtils
 * supplies the nullable-Parcelable layout shared by both sides, and NoopResponse ignores every
 * event.
 */
package xiaomi.sns.auth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthResult;

/**
 * Binder interface that reports SNS auth results.
 */
public interface ISNSAuthResponse extends IInterface {
	/**
	 * Both processes must use the same descriptor string; Proxy2 writes it and Stub enforces it,
	 * so a mismatch makes every call fail.
	 */
	public static final String DESCRIPTOR = "com.xiaomi.account.sns.lib.ISNSAuthResponse";
	
	public void onSuccess(SNSAuthResult result) throws RemoteException;
	public void onError(SNSAuthError result) throws RemoteException;
	public void onCancel() throws RemoteException;
	public void onFinish() throws RemoteException;
	
	public static abstract class Stub extends android.os.Binder implements xiaomi.sns.auth.ISNSAuthResponse {
		/**
		 * Codes are numbered from FIRST_CALL_TRANSACTION in this order and must match on both
		 * ends; reordering them would route calls to the wrong method.
		 */
		public static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
		public static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
		public static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 2;
		public static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 3;

		public static xiaomi.sns.auth.ISNSAuthResponse asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				// queryLocalInterface returns the object only when it was attached in this
				// process, letting local calls skip marshalling.
				IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
				if (iInterface != null && iInterface instanceof xiaomi.sns.auth.ISNSAuthResponse) {
					return (ISNSAuthResponse) iInterface;
				} else {
					return new Proxy2(obj);
				}
			}
		}
		
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface can find it
			// in-process.
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Only user call codes carry an interface token; system codes such as
			// INTERFACE_TRANSACTION do not, so enforcing it for them would fail.
			if (code >= Stub.FIRST_CALL_TRANSACTION
					&& code <= Stub.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onCancel:
				onCancel();
				reply.writeNoException();
				return true;
			case TRANSACTION_onError:
				onError((SNSAuthError)ParcelUtils.readParcelable(data, SNSAuthError.CREATOR));
				reply.writeNoException();
				return true;
			case TRANSACTION_onSuccess:
				onSuccess((SNSAuthResult)ParcelUtils.readParcelable(data, SNSAuthResult.CREATOR));
				reply.writeNoException();
				return true;
			case TRANSACTION_onFinish:
				onFinish();
				reply.writeNoException();
				return true;
				
			}
			// Unknown codes fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		public static class Proxy2 implements ISNSAuthResponse {
			public IBinder remote;
			public Proxy2(IBinder remote) {
				this.remote = remote;
			}
			@Override
			public IBinder asBinder() {
				return remote;
			}
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public void onSuccess(SNSAuthResult result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelUtils.writeParcelable(_data, result, 0);
					remote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
					// readException rethrows an exception the remote side wrote into the reply;
					// finally recycles both parcels even when transact throws.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void onError(SNSAuthError result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelUtils.writeParcelable(_data, result, 0);
					remote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void onCancel() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_onCancel, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void onFinish() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_onFinish, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
			
	static class ParcelUtils {
		public static Object readParcelable(Parcel in, Parcelable.Creator creator) {
			return readNullableParcelable(in, creator);
		}
		
		public static void writeParcelable(Parcel out, Parcelable p, int flags) {
			writeNullableParcelable(out, p, flags);
		}
		
		/**
		 * An int of 0 marks null, and any other value means an object follows, built by the
		 * creator; this mirrors writeNullableParcelable's 1 or 0.
		 */
		public static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
			int indicator = in.readInt();
			if (indicator == 0) {
				return null;
			} else {
				return creator.createFromParcel(in);
			}
		}

		public static <T extends Parcelable> void writeNullableParcelable(Parcel out, T p, int flags) {
			if (p != null) {
				out.writeInt(1);
				p.writeToParcel(out, flags);
			} else {
				out.writeInt(0);
			}
		}
	}
	
	static class NoopResponse implements ISNSAuthResponse {
		@Override
		public void onSuccess(SNSAuthResult result) throws RemoteException {
		}
		
		@Override
		public void onFinish() throws RemoteException {
		}
		
		@Override
		public void onError(SNSAuthError error) throws RemoteException {
		}
		
		@Override
		public void onCancel() throws RemoteException {
		}
		
		@Override
		public IBinder asBinder() {
			// No binder backs this object, so it cannot be passed across processes.
			return null;
		}
	}
}
