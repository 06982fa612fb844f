// Stand-in for elrilor.RaltaZaManager, the client of the device pair service (an outside package,
// no file of it in the tree), which binds the service and hands out its managers. The pair service
// is not on the host: every manager future fails at once with an ExecutionException, which the
// callers treat as "service not available".
package elrilor;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import pairservice.aidl.IConnectionStateManager;
import pairservice.aidl.ISubManager;
import pairservice.aidl.KeepAliveManager;
import pairservice.aidl.PairManager;

public class RaltaZaManager {

    public interface BinderDeathListener {
        void onBinderDied();
    }

    private static RaltaZaManager sInstance;

    private final List<BinderDeathListener> deathListeners = new CopyOnWriteArrayList<>();

    private RaltaZaManager() {
    }

    public static synchronized RaltaZaManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RaltaZaManager();
        }
        return sInstance;
    }

    public void addDeathListener(BinderDeathListener listener) {
        deathListeners.add(listener);
    }

    public Future<PairManager> getPairSession() {
        return unavailable();
    }

    public Future<ISubManager> getPairTarget() {
        return unavailable();
    }

    public Future<IConnectionStateManager> getPairDeviceInfo() {
        return unavailable();
    }

    public Future<KeepAliveManager> getPairStatus() {
        return unavailable();
    }

    private static <T> Future<T> unavailable() {
        CompletableFuture<T> future = new CompletableFuture<>();
        future.completeExceptionally(new IllegalStateException("pair service not available"));
        return future;
    }
}
