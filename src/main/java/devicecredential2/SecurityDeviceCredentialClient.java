package devicecredential2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds to the first service that accepts the bind, then forwards calls to it. When neither
 * service binds, the calls go to CredentialErrors instead.
 */
public class SecurityDeviceCredentialClient
	implements ServiceConnection
{
	public static final Intent[] BIND_INTENTS = new Intent[2];
	public static final String TAG = "SecurityDeviceCredentialAbility";
	public CountDownLatch connectedLatch;
	public Context context;
	public SecurityDeviceCredentialManager manager;

	// Services tried in order when binding
	static
	{
		Intent localIntent2 = new Intent("com.xiaomi.account.action.BIND_SECURITY_DEVICE_CREDENTIAL");
		localIntent2.setPackage("com.xiaomi.account");
		BIND_INTENTS[0] = localIntent2;
		Intent localIntent1 = new Intent("com.xiaomi.finddevice.action.BIND_SECURITY_DEVICE_CREDENTIAL");
		localIntent1.setPackage("com.xiaomi.finddevice");
		BIND_INTENTS[1] = localIntent1;
	}

	public SecurityDeviceCredentialClient(Context paramContext)
	{
		this.context = paramContext;
	}

	/**
	 * Reuses the connected manager if one exists. Otherwise it blocks up to 10 seconds for
	 * onServiceConnected, so it must not run on the thread that delivers that callback.
	 */
	public final SecurityDeviceCredentialManager connect()
			throws InterruptedException, CredentialErrors.CodedCredentialException, SecurityDeviceCredentialClient.ServiceUnavailableException
	{
		SecurityDeviceCredentialManager localManager = this.manager;
		if (localManager != null)
			return localManager;
		this.connectedLatch = new CountDownLatch(1);
		Intent[] arrayOfIntent = BIND_INTENTS;
		int j = arrayOfIntent.length;
		for (int i = 0; i < j; i++)
		{
			// The next intent is tried only when bindService returns false.
			if (this.context.bindService(arrayOfIntent[i], this, Context.BIND_AUTO_CREATE))
			{
				if (!this.connectedLatch.await(10L, TimeUnit.SECONDS))
				{
					Log.i("SecurityDeviceCredentialAbility", "wait bind service timeout");
					// A bind that was accepted but did not connect in time fails with code -110
					// rather than trying the next service.
					throw new CredentialErrors.CodedCredentialException(-110);
				}
				Log.i("SecurityDeviceCredentialAbility", "bind service and get");
				return this.manager;
			}
		}
		// Thrown when no intent could be bound at all. The public methods catch it and fall back
		// to CredentialErrors.
		throw new ServiceUnavailableException();
	}

	/**
	 * Always throws: a CodedCredentialException when the message carries an error code, or else
	 * the original RemoteException.
	 */
	public final void rethrow(RemoteException paramRemoteException)
			throws RemoteException, CredentialErrors.CodedCredentialException
	{
		RemoteExceptionInfo localRemoteExceptionInfo = RemoteExceptionInfo.fromRemoteException(paramRemoteException);
		if (localRemoteExceptionInfo.errorCode == null)
			throw localRemoteExceptionInfo.remoteException;
		throw new CredentialErrors.CodedCredentialException(localRemoteExceptionInfo.errorCode.intValue());
	}

	public String getDeviceId()
			throws RemoteException, InterruptedException, CredentialErrors.CodedCredentialException
	{
		try
		{
			String str = connect().getDeviceId();
			return str;
		}
		catch (ServiceUnavailableException localServiceUnavailableException)
		{
			return CredentialErrors.getDeviceId();
		}
		catch (RemoteException localRemoteException)
		{
			rethrow(localRemoteException);
		}
		// Reached only in form, because rethrow never returns normally.
		throw new IllegalStateException("should never happen");
	}

	public boolean isSupported()
			throws RemoteException, InterruptedException, CredentialErrors.CodedCredentialException
	{
		try
		{
			boolean bool = connect().isSupported();
			return bool;
		}
		catch (ServiceUnavailableException localServiceUnavailableException)
		{
			return CredentialErrors.isSupported();
		}
		catch (RemoteException localRemoteException)
		{
			rethrow(localRemoteException);
		}
		throw new IllegalStateException("should never happen");
	}

	@Override
	public void onBindingDied(ComponentName paramComponentName)
	{
		// Clearing manager makes the next connect bind again.
		this.manager = null;
		unbind();
	}

	@Override
	public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
	{
		this.manager = SecurityDeviceCredentialManager.Stub.asInterface(paramIBinder);
		// Releases the thread waiting in connect.
		this.connectedLatch.countDown();
	}

	@Override
	public void onServiceDisconnected(ComponentName paramComponentName)
	{
		this.manager = null;
		unbind();
	}

	public void reset()
			throws RemoteException, InterruptedException, CredentialErrors.CodedCredentialException
	{
		try
		{
			connect().reset();
			return;
		}
		catch (ServiceUnavailableException localServiceUnavailableException)
		{
			CredentialErrors.reset();
			return;
		}
		catch (RemoteException localRemoteException)
		{
			rethrow(localRemoteException);
		}
		throw new IllegalStateException("should never happen");
	}

	public byte[] sign(int paramInt, byte[] paramArrayOfByte, boolean paramBoolean)
			throws RemoteException, InterruptedException, CredentialErrors.CodedCredentialException
	{
		try
		{
			byte[] localByte = connect().sign(paramInt, paramArrayOfByte, paramBoolean);
			return localByte;
		}
		catch (ServiceUnavailableException localServiceUnavailableException)
		{
			byte[] arrayOfByte = CredentialErrors.sign(paramInt, paramArrayOfByte, paramBoolean);
			return arrayOfByte;
		}
		catch (RemoteException localRemoteException)
		{
			rethrow(localRemoteException);
		}
		throw new IllegalStateException("should never happen");
	}

	/**
	 * Key type 0 with the flag false.
	 */
	public byte[] signWithKeyType0(byte[] paramArrayOfByte)
			throws InterruptedException, RemoteException, CredentialErrors.CodedCredentialException
	{
		return sign(0, paramArrayOfByte, false);
	}

	public byte[] signWithKeyType0(byte[] paramArrayOfByte, boolean paramBoolean)
			throws InterruptedException, RemoteException, CredentialErrors.CodedCredentialException
	{
		return sign(0, paramArrayOfByte, paramBoolean);
	}

	/**
	 * Key type 1 with the flag false.
	 */
	public byte[] signWithKeyType1(byte[] paramArrayOfByte)
			throws InterruptedException, RemoteException, CredentialErrors.CodedCredentialException
	{
		return sign(1, paramArrayOfByte, false);
	}

	public byte[] signWithKeyType1(byte[] paramArrayOfByte, boolean paramBoolean)
			throws InterruptedException, RemoteException, CredentialErrors.CodedCredentialException
	{
		return sign(1, paramArrayOfByte, paramBoolean);
	}

	public void unbind()
	{
		try
		{
			// unbindService throws if this connection is not bound. That error is printed and
			// otherwise ignored.
			this.context.unbindService(this);
			return;
		}
		catch (Throwable localThrowable)
		{
			localThrowable.printStackTrace();
		}
	}

	public static class ServiceUnavailableException extends Exception
	{
	}
}
