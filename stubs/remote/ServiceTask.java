// Stand-in for remote.ServiceTask of the sign-in (account) SDK (outside code, no file of the package
// in the tree): one call to a bound service. start binds the service of the given action and
// package; once it is connected, callService runs off the main thread and its answer (or failure)
// completes the future, then the service is unbound. A service that does not bind fails the future
// at once.
package remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class ServiceTask<S, M, R> implements ServiceConnection {
    private final Context context;
    private final String action;
    private final String packageName;
    private final FutureResult<R> future;
    private volatile S service;

    public ServiceTask(Context context, String action, String packageName, FutureResult<R> future) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.action = action;
        this.packageName = packageName;
        this.future = future;
    }

    public abstract S toService(IBinder binder);

    public abstract M callService() throws RemoteException;

    /** Turns the service's answer into the future's result; by default it is the answer itself. */
    @SuppressWarnings("unchecked")
    public R convert(M answer) {
        return (R) answer;
    }

    public S getService() {
        return service;
    }

    public void start() {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        boolean bound;
        try {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            future.setFailure(new RemoteException("cannot bind " + action));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = toService(binder);
        new Thread(() -> {
            try {
                future.setResult(convert(callService()));
            } catch (Throwable t) {
                future.setFailure(t);
            } finally {
                context.unbindService(this);
            }
        }, "ServiceTask").start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
