/*
 * Sends each listener callback to a remote binder. The integer and any payload go into a pooled
 * parcel after the interface token. The parcel is transacted one-way with the matching code and
 * recycled in finally, even when transact throws.
 */
package devicecredential2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteCallFinishedListenerProxy
	implements RemoteCallFinishedListener
{
	public final IBinder remote;

	public RemoteCallFinishedListenerProxy(IBinder paramIBinder)
	{
		this.remote = paramIBinder;
	}

	@Override
	public IBinder asBinder()
	{
		return this.remote;
	}

	@Override
	public void onError(int paramInt)
			throws RemoteException
	{
		Parcel localParcel = Parcel.obtain();
		try
		{
			localParcel.writeInterfaceToken("com.xiaomi.security.devicecredential.ionremotecallfinishedlistener.v0");
			localParcel.writeInt(paramInt);
			// Flag 1 is FLAG_ONEWAY, so transact returns without waiting for the receiver and no
			// reply parcel is needed. Code 3 matches TRANSACTION_ON_ERROR.
			this.remote.transact(3, localParcel, null, 1);
			return;
		}
		finally
		{
			localParcel.recycle();
		}
	}

	@Override
	public void onResult(int paramInt, String paramString)
			throws RemoteException
	{
		Parcel localParcel = Parcel.obtain();
		try
		{
			localParcel.writeInterfaceToken("com.xiaomi.security.devicecredential.ionremotecallfinishedlistener.v0");
			localParcel.writeInt(paramInt);
			localParcel.writeString(paramString);
			this.remote.transact(1, localParcel, null, 1);
			return;
		}
		finally
		{
			localParcel.recycle();
		}
	}

	@Override
	public void onSignResult(int paramInt, byte[] paramArrayOfByte)
			throws RemoteException
	{
		Parcel localParcel = Parcel.obtain();
		try
		{
			localParcel.writeInterfaceToken("com.xiaomi.security.devicecredential.ionremotecallfinishedlistener.v0");
			localParcel.writeInt(paramInt);
			// writeByteArray also accepts null; it writes a length of -1, which the reading side
			// turns back into null.
			localParcel.writeByteArray(paramArrayOfByte);
			this.remote.transact(2, localParcel, null, 1);
			return;
		}
		finally
		{
			localParcel.recycle();
		}
	}
}
