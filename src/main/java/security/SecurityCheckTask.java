/*
 * Runs a security check in the background by binding to an external security service and asking
 * its manager for a true-or-false result. doInBackground calls bindAndRun, which confirms that the
 * service component resolves, binds, and waits up to 60 seconds for the binder. It then runs
 * checkManager, which waits up to 180 seconds for the asynchronous callback. Each wait uses a
 * CountDownLatch, with a one-element array carrying the value out of the callback. The result is
 * true only when both arrive in time and the callback reported true.
 */
package security;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import app.proxy.Logger;

import securitycenter.SecurityManager;
import securitycenter.SecurityManagerCallbacks;
import securitycenter.SecurityServiceInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SecurityCheckTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The step run with the bound manager; its return value becomes the result of bindAndRun.
     */
    public interface ManagerAction {
        boolean perform(SecurityManager manager);
    }
    public static final Executor executor = Executors.newSingleThreadExecutor();
    public final Context context;

    public SecurityCheckTask(Context context) {
        // The application context is kept, so the task does not hold on to the caller's component
        // while it binds and waits.
        this.context = context.getApplicationContext();
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        Logger.info("called");

        return bindAndRun(new ManagerAction() {
            @Override
            public boolean perform(SecurityManager manager) {
                // 180 * 1000 ms gives the check three minutes; the 60 * 1000 below gives the
                // binder one minute.
                return checkManager(manager, 180 * 1000);
            }
        }, 60 * 1000);
    }
    public final boolean checkManager(SecurityManager secManager, long timeoutMillis) {
        // The callback can arrive on another thread, so the result goes into an array the
        // anonymous class can write, and the latch's countDown makes it visible to the waiting
        // thread.
        final boolean[] resultHolder = new boolean[1];
        final CountDownLatch resultLatch = new CountDownLatch(1);
        try {
            secManager.check(new SecurityManagerCallbacks.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    Logger.info("result received");
                    resultHolder[0] = result;
                    resultLatch.countDown();
                }
            });
        } catch (RemoteException e) {
            Logger.warn(e);
            return false;
        }
        boolean acquired;
        try {
            acquired = resultLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.warn("update interrupt");
            acquired = false;
            // Restores the interrupt flag so code further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        // A timeout leaves acquired false, so a true result that arrives late is ignored.
        return acquired && resultHolder[0];
    }

    public final boolean bindAndRun(ManagerAction action, long bindTimeoutMillis) {
        final SecurityManager[] managerHolder = new SecurityManager[1];
        final CountDownLatch bindLatch = new CountDownLatch(1);

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.info("binder received");
                managerHolder[0] = SecurityManager.Stub.asInterface(service);
                bindLatch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent();
        intent.setComponent(SecurityServiceInfo.SERVICE_COMPONENT);
        PackageManager pm = context.getPackageManager();
        // Resolving the component first means bindService is attempted only when a matching
        // service is installed.
        List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
        boolean connected;
        if (list != null && !list.isEmpty()) {
            connected = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!connected) {
                Logger.warn("can't bind");
                return false;
            }
        } else {
            Logger.warn("can't find security manager");
            return false;
        }
        boolean checkOk = false;
        try {
            connected = bindLatch.await(bindTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.warn("binding interrupted");
            connected = false;
            Thread.currentThread().interrupt();
        }
        if (connected) {
            checkOk = action.perform(managerHolder[0]);
        } else {
            Logger.warn("wait binder timed out");
        }
        // Reached after a successful bind whether or not the binder arrived in time, so a
        // timed-out wait still releases the connection.
        context.unbindService(connection);
        return checkOk;
    }

}
