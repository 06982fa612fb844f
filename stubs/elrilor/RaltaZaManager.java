// Stand-in for elrilor.RaltaZaManager, the client of the device pair service (an outside package,
// no file of it in the tree), which binds the service and hands out its managers. It binds the pair
// service's kit of the milink app (com.milink.service, com.xiaomi.dist.pairservice.core.kit.RaltaZaService)
// and hands out the managers the kit gives; where no such service answers with its kit, every manager
// future fails with an ExecutionException, which the callers treat as "service not available", and
// the next call binds again. The service going away tells the death listeners.
package elrilor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import pairservice.aidl.IConnectionStateManager;
import pairservice.aidl.ISubManager;
import pairservice.aidl.KeepAliveManager;
import pairservice.aidl.PairManager;
import pairservice.aidl.PairServiceKit;

public class RaltaZaManager {

    public interface BinderDeathListener {
        void onBinderDied();
    }

    private interface KitCall<T> {
        T call(PairServiceKit kit) throws Exception;
    }

    private static RaltaZaManager sInstance;

    private final Context context;
    private final List<BinderDeathListener> deathListeners = new CopyOnWriteArrayList<>();
    private CompletableFuture<PairServiceKit> kit;

    private RaltaZaManager(Context context) {
        this.context = context;
    }

    /** One client per process: a new application (a new process) binds anew. */
    public static synchronized RaltaZaManager getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new RaltaZaManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addDeathListener(BinderDeathListener listener) {
        deathListeners.add(listener);
    }

    public Future<PairManager> getPairSession() {
        return manager(PairServiceKit::getPairManager);
    }

    public Future<ISubManager> getPairTarget() {
        return manager(PairServiceKit::getSessionManager);
    }

    public Future<IConnectionStateManager> getPairDeviceInfo() {
        return manager(PairServiceKit::getConnectionManager);
    }

    public Future<KeepAliveManager> getPairStatus() {
        return manager(PairServiceKit::getKeepAliveManager);
    }

    private <T> Future<T> manager(KitCall<T> call) {
        return kit().thenApply(kit -> {
            try {
                return call.call(kit);
            } catch (Exception e) {
                throw new IllegalStateException("pair service not available", e);
            }
        });
    }

    private synchronized CompletableFuture<PairServiceKit> kit() {
        if (kit != null && !kit.isCompletedExceptionally()) {
            return kit;
        }
        CompletableFuture<PairServiceKit> binding = new CompletableFuture<>();
        kit = binding;
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof PairServiceKit) {
                    binding.complete((PairServiceKit) service);
                } else {
                    binding.completeExceptionally(new IllegalStateException("pair service not available"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (RaltaZaManager.this) {
                    kit = null;
                }
                for (BinderDeathListener listener : deathListeners) {
                    listener.onBinderDied();
                }
            }
        };
        Intent intent = new Intent().setComponent(new ComponentName("com.milink.service",
                "com.xiaomi.dist.pairservice.core.kit.RaltaZaService"));
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                binding.completeExceptionally(new IllegalStateException("pair service not available"));
            }
        } catch (SecurityException e) {
            binding.completeExceptionally(e);
        }
        return binding;
    }
}
