// Stand-in for net.task.BinderTask of the sign-in (account) SDK (outside code, no file of the
// package in the tree): a one-shot call over a bound service. execute binds (through bind), waits
// for the binder, runs onBinder on it, unbinds and gives its answer; no binding, a timeout, an
// interrupt or a RemoteException give null. It blocks, so it must not run on the main thread.
package net.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BinderTask<T> {
    private static final String TAG = "BinderTask";
    private static final long BIND_TIMEOUT_SECONDS = 30;

    private final Context context;

    public BinderTask(Context context) {
        this.context = context;
    }

    public abstract boolean bind(Context context, ServiceConnection conn);

    public abstract T onBinder(IBinder binder) throws RemoteException;

    public T execute() {
        final IBinder[] binderHolder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binderHolder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!bind(context, conn)) {
            Log.w(TAG, "bind failed");
            return null;
        }
        try {
            if (!connected.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS) || binderHolder[0] == null) {
                Log.w(TAG, "bind timed out");
                return null;
            }
            return onBinder(binderHolder[0]);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (RemoteException e) {
            Log.w(TAG, "remote call failed", e);
            return null;
        } finally {
            context.unbindService(conn);
        }
    }
}
