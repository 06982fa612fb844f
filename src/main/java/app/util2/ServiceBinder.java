/*
 * Binds to an Android service and blocks the calling thread until the connection callback hands
 * over the binder or the timeout passes. bindWithTimeout starts the bind and waits on a one-count
 * latch that onServiceConnected releases. It then wraps the connection and binder in BoundService,
 * whose unbind must later be called to release the binding. A failure to start the bind, a timeout
 * and an interrupt each surface as a distinct exception.
 */
package app.util2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServiceBinder {
    public static class BindException extends Exception {
        public BindException(String msg) {
            super(msg);
        }
    }

    public static class BindTimeoutException extends Exception {

    }

    public static class BoundService {
        public final ServiceConnection connection;
        public final IBinder binder;

        public BoundService(ServiceConnection connection, IBinder binder) {
            this.connection = connection;
            this.binder = binder;
        }

        public void unbind(Context context) {
            context.unbindService(connection);
        }
    }

    public static BoundService bindWithDefaultTimeout(Context context, Intent intent)
            throws InterruptedException, BindTimeoutException, BindException {
        // The default wait is 5000 ms.
        return bindWithTimeout(context, intent, 5000);
    }

    public static BoundService bindWithTimeout(Context context, Intent intent, long timeoutMs)
            throws BindException, InterruptedException, BindTimeoutException {
        // Only the first onServiceConnected releases the waiter, because further countDown calls
        // on a zero latch do nothing.
        CountDownLatch signal = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand the binder back to this method. It
        // is written before countDown, so the waiter sees it once await returns true.
        IBinder[] binders = new IBinder[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders[0] = service;
                signal.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new BindException("can not bind to service intent=" + intent);
        }

        // On timeout or interrupt the binding made above is undone before throwing.
        boolean connected;
        try {
            // await returns false when timeoutMs elapses first; with zero or a negative value it
            // only checks whether the callback has already run.
            connected = signal.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            context.unbindService(connection);
            throw e;
        }
        if (!connected) {
            context.unbindService(connection);
            throw new BindTimeoutException();
        }

        return new BoundService(connection, binders[0]);
    }
}
