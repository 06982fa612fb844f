// Stand-in for the bound-service task helper (package app.binder, absent from the tree): binds
// the service for an action and package, converts the binder with fromBinder, runs execute on a
// worker thread, hands the value (or the error, or a failed bind) to the future, then unbinds.
package app.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class ServiceTask<S, P, R> {
    private final Context context;
    private final String action;
    private final String packageName;
    private final ResultFuture<R> future;
    private volatile S service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = fromBinder(binder);
            new Thread(() -> {
                try {
                    future.setResult(execute());
                } catch (Throwable e) {
                    future.setException(e);
                } finally {
                    unbind();
                }
            }, "ServiceTask-" + action).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public ServiceTask(Context context, String action, String packageName, ResultFuture<R> future) {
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

    /** Binds the service; when the bind cannot start, the future fails at once. */
    public void start() {
        Intent intent = new Intent(action).setPackage(packageName);
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            future.setException(e);
            return;
        }
        if (!bound) {
            future.setException(new IllegalStateException("cannot bind " + action + " in " + packageName));
        }
    }

    private void unbind() {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // already unbound
        }
    }
}
