// Stand-in for app.binder.ServiceTask of the host's binder-call helpers (outside code the tree
// lacks): binds another app's service by action and package, runs one call on it off the main
// thread, completes the future with the answer (or the failure) and unbinds.
package app.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class ServiceTask<S, R, T> implements ServiceConnection {
    private final Context context;
    private final String action;
    private final String packageName;
    private final ResultFuture<T> future;
    private S service;

    public ServiceTask(Context context, String action, String packageName, ResultFuture<T> future) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.action = action;
        this.packageName = packageName;
        this.future = future;
    }

    public abstract S fromBinder(IBinder binder);

    public abstract R execute() throws RemoteException;

    public S getService() {
        return service;
    }

    public void start() {
        Intent intent = new Intent(action).setPackage(packageName);
        boolean bound;
        try {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            future.completeExceptionally(e);
            return;
        }
        if (!bound) {
            context.unbindService(this);
            future.completeExceptionally(new RemoteException("cannot bind " + action + " in " + packageName));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = fromBinder(binder);
        new Thread(() -> {
            try {
                future.complete((T) execute());
            } catch (Exception e) {
                future.completeExceptionally(e);
            } finally {
                context.unbindService(this);
            }
        }, "ServiceTask-" + action).start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        future.completeExceptionally(new RemoteException("service disconnected: " + name));
    }
}
