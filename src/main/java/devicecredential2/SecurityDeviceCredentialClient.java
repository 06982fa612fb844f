/*
 * Gives callers blocking access to a device credential service. connect binds to the first of two
 * candidate services that accepts the bind, waits up to ten seconds for the connection callback,
 * and caches the resulting manager. Each public operation goes through connect and falls back to
 * the matching CredentialErrors call when no service can be bound. A RemoteException carrying an
 * encoded error code becomes a CodedCredentialException. Disconnect or binding death clears the
 * cached manager and unbinds, so the next call binds again.
 */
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

public class SecurityDeviceCredentialClient
	implements ServiceConnection
{
	/**
	 * Filled by the static block below. setPackage makes each intent explicit, which bindService
	 * requires for services.
	 */
	public static final Intent[] BIND_INTENTS = new Intent[2];
	public static final String TAG = "SecurityDeviceCredentialAbility";
	/**
	 * Created anew by each connect that has to bind; onServiceConnected counts it down and connect
	 * waits on it.
	 */
	public CountDownLatch connectedLatch;
	public Context context;
	/**
	 * Cached service interface. It is null before the first connection and after a disconnect or
	 * binding death, which makes connect bind again.
	 */
	public SecurityDeviceCredentialManager manager;

	// Services tried in order when binding
	static
	{
		Intent accountIntent = new Intent("com.xiaomi.account.action.BIND_SECURITY_DEVICE_CREDENTIAL");
		accountIntent.setPackage("com.xiaomi.account");
		BIND_INTENTS[0] = accountIntent;
		Intent findDeviceIntent = new Intent("com.xiaomi.finddevice.action.BIND_SECURITY_DEVICE_CREDENTIAL");
		findDeviceIntent.setPackage("com.xiaomi.finddevice");
		BIND_INTENTS[1] = findDeviceIntent;
	}

	public SecurityDeviceCredentialClient(Context context)
	{
		this.context = context;
	}

	/**
	 * Blocks the calling thread. Connection callbacks arrive on the main thread, so calling this
	 * there waits out the full timeout.
	 */
	public final SecurityDeviceCredentialManager connect()
			throws InterruptedException, CredentialErrors.CodedCredentialException, SecurityDeviceCredentialClient.ServiceUnavailableException
	{
		SecurityDeviceCredentialManager connected = this.manager;
		if (connected != null)
			return connected;
		// Created before binding so that onServiceConnected finds a latch to count down.
		this.connectedLatch = new CountDownLatch(1);
		Intent[] intents = BIND_INTENTS;
		int intentCount = intents.length;
		for (int i = 0; i < intentCount; i++)
		{
			// The next intent is tried only when bindService returns false.
			if (this.context.bindService(intents[i], this, Context.BIND_AUTO_CREATE))
			{
				// A true bindService only means the bind was accepted; the manager arrives later
				// through onServiceConnected. If it does not arrive within 10 seconds, the call
				// fails with code -110.
				if (!this.connectedLatch.await(10L, TimeUnit.SECONDS))
				{
					Log.i("SecurityDeviceCredentialAbility", "wait bind service timeout");
					throw new CredentialErrors.CodedCredentialException(-110);
				}
				Log.i("SecurityDeviceCredentialAbility", "bind service and get");
				return this.manager;
			}
		}
		// Reached only when every intent's bindService returned false. The public operations catch
		// this and use their fallback.
		throw new ServiceUnavailableException();
	}

	/**
	 * Always throws. A message that parses to an error code becomes a CodedCredentialException
	 * with that code: {"errorCode":7} gives code 7. Any other exception is rethrown unchanged.
	 */
	public final void rethrow(RemoteException e)
			throws RemoteException, CredentialErrors.CodedCredentialException
	{
		RemoteExceptionInfo info = RemoteExceptionInfo.fromRemoteException(e);
		if (info.errorCode == null)
			throw info.remoteException;
		throw new CredentialErrors.CodedCredentialException(info.errorCode.intValue());
	}

	public String getDeviceId()
			throws RemoteException, InterruptedException, CredentialErrors.CodedCredentialException
	{
		try
		{
			return connect().getDeviceId();
		}
		catch (ServiceUnavailableException e)
		{
			return CredentialErrors.getDeviceId();
		}
		catch (RemoteException e)
		{
			rethrow(e);
		}
		// Unreachable, because rethrow always throws. The method still needs a return or throw on
		// this path.
		throw new IllegalStateException("should never happen");
	}

	public boolean isSupported()
			throws RemoteException, InterruptedException, CredentialErrors.CodedCredentialException
	{
		try
		{
			return connect().isSupported();
		}
		catch (ServiceUnavailableException e)
		{
			return CredentialErrors.isSupported();
		}
		catch (RemoteException e)
		{
			rethrow(e);
		}
		throw new IllegalStateException("should never happen");
	}

	@Override
	public void onBindingDied(ComponentName name)
	{
		// Clearing the cache first makes the next operation rebind instead of using a dead binder.
		this.manager = null;
		unbind();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// asInterface returns the service object itself for an in-process service, or a Proxy2
		// otherwise. Counting down releases the waiting connect.
		this.manager = SecurityDeviceCredentialManager.Stub.asInterface(service);
		this.connectedLatch.countDown();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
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
		catch (ServiceUnavailableException e)
		{
			CredentialErrors.reset();
			return;
		}
		catch (RemoteException e)
		{
			rethrow(e);
		}
		throw new IllegalStateException("should never happen");
	}

	public byte[] sign(int keyType, byte[] payload, boolean reloadIfNecessary)
			throws RemoteException, InterruptedException, CredentialErrors.CodedCredentialException
	{
		try
		{
			return connect().sign(keyType, payload, reloadIfNecessary);
		}
		catch (ServiceUnavailableException e)
		{
			return CredentialErrors.sign(keyType, payload, reloadIfNecessary);
		}
		catch (RemoteException e)
		{
			rethrow(e);
		}
		throw new IllegalStateException("should never happen");
	}

	/**
	 * These overloads fix keyType to 0 or 1 and default reloadIfNecessary to false.
	 */
	public byte[] signWithKeyType0(byte[] payload)
			throws InterruptedException, RemoteException, CredentialErrors.CodedCredentialException
	{
		return sign(0, payload, false);
	}

	public byte[] signWithKeyType0(byte[] payload, boolean reloadIfNecessary)
			throws InterruptedException, RemoteException, CredentialErrors.CodedCredentialException
	{
		return sign(0, payload, reloadIfNecessary);
	}

	public byte[] signWithKeyType1(byte[] payload)
			throws InterruptedException, RemoteException, CredentialErrors.CodedCredentialException
	{
		return sign(1, payload, false);
	}

	public byte[] signWithKeyType1(byte[] payload, boolean reloadIfNecessary)
			throws InterruptedException, RemoteException, CredentialErrors.CodedCredentialException
	{
		return sign(1, payload, reloadIfNecessary);
	}

	public void unbind()
	{
		try
		{
			// unbindService throws IllegalArgumentException when this connection is not bound. Any
			// such failure is caught and only its trace is printed.
			this.context.unbindService(this);
			return;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Signals that no candidate service accepted the bind. Every public operation except connect
	 * catches it.
	 */
	public static class ServiceUnavailableException extends Exception
	{
	}
}
