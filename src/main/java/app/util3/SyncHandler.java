/*
 * Lets another thread run work on a Looper's thread and wait for the result. invokeSync wraps the
 * arguments in a pooled SyncMessage, posts it, and polls until dispatchMessage, on the looper
 * thread, has run onSyncMessage and set done. A RuntimeException thrown there is carried back and
 * rethrown in the caller. Messages whose obj is not a SyncMessage go through normal Handler
 * dispatch.
 */
package app.util3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SyncHandler extends Handler {

	public SyncHandler(Looper looper)
	{
		super(looper);
	}

	/**
	 * Callers are serialized on this handler. It must not be called on the looper's own thread,
	 * because the message can only be dispatched after this method returns.
	 */
	public synchronized <T> T invokeSync(int what, Object... args) throws InterruptedException
	{
		SyncMessage smsg = SyncMessage.obtain();
		smsg.args = args;

		Message msg = this.obtainMessage(what, smsg);
		if (!this.sendMessage(msg))
		{
			throw new RuntimeException("SyncAccessor has dead.");
		}

		while (!smsg.done)
		{
			if (!isLooperAlive())
			{
				throw new RuntimeException("SyncAccessor has dead.");
			}

			synchronized (smsg)
			{
				// Each wait lasts at most 50 ms, so a looper thread that dies without dispatching
				// is noticed at the next check.
				smsg.wait(50);
			}
		}

		Object result = smsg.result;
		RuntimeException e = smsg.error;
		// The result and error are read out before recycle clears them.
		smsg.recycle();
		if (e != null)
		{
			throw e;
		}

		return (T) result;
	}

	/**
	 * Runs on the looper thread for each synchronous message, and its return value becomes the
	 * caller's result. The default returns null.
	 */
	public Object onSyncMessage(int what, Object... args)
	{
		return null;
	}

	public final boolean isLooperAlive()
	{
		Looper looper = this.getLooper();
		if (looper == null)
		{
			return false;
		}

		Thread thread = looper.getThread();
		if (thread != null && thread.isAlive())
		{
			return true;
		}

		return false;
	}

	@Override
	public void dispatchMessage(Message msg)
	{
		Object o = msg.obj;
		if (o == null || !(o instanceof SyncMessage))
		{
			super.dispatchMessage(msg);
			return;
		}

		SyncMessage smsg = (SyncMessage) o;
		try
		{
			smsg.result = onSyncMessage(msg.what, smsg.args);
		} catch (RuntimeException e)
		{
			smsg.error = e;
		} finally
		{
			// done is set in finally, so the waiting caller wakes even when onSyncMessage throws.
			smsg.done = true;
			synchronized (smsg)
			{
				smsg.notifyAll();
			}
		}
	}

	public static class SyncMessage
	{
		public static final int		MAX_POOL_SIZE	= 10;

		/**
		 * Head of the pool's linked list.
		 */
		public static SyncMessage	sPool;

		/**
		 * The number of {@code SyncMessage} instances cached in the pool.
		 */
		public static int			sPoolSize		= 0;

		/**
		 * Synchronization lock for the pool.
		 */
		public static Object		sPoolLock		= new Object();

		/**
		 * Next SyncMessage in the pool.
		 */
		public SyncMessage			next;

		public Object[]				args;
		public Object				result;
		public RuntimeException		error;
		public volatile boolean		done			= false;

		/**
		 * Returns a SyncMessage from the pool, or a new one if the pool is
		 * empty.
		 */
		public static SyncMessage obtain()
		{
			synchronized (sPoolLock)
			{
				if (sPool != null)
				{
					SyncMessage msg = sPool;
					sPool = msg.next;
					msg.next = null;
					return msg;
				}
			}
			return new SyncMessage();
		}

		public final void reset()
		{
			args = null;
			result = null;
			error = null;
			done = false;
		}

		public void recycle()
		{
			synchronized (sPoolLock)
			{
				if (sPoolSize < MAX_POOL_SIZE)
				{
					reset();
					this.next = sPool;
					sPool = this;
				}
			}
		}
	}
}
