// android.ranging.RangingSession.
// Stand-in for the Android 16 (API 36) ranging API, which the Android host used here (android-all 15)
// lacks. The host has no ranging service: context.getSystemService(RangingManager.class) gives null
// there, so none of this is reached at run time; the classes carry what the callers build and read.
package android.ranging;

import java.util.concurrent.Executor;

public final class RangingSession implements AutoCloseable {
    public interface Callback {
        void onOpened();

        void onOpenFailed(int reason);

        void onStarted(RangingDevice peer, int technology);

        void onResults(RangingDevice peer, RangingData data);

        void onStopped(RangingDevice peer, int technology);

        void onClosed(int reason);
    }

    private final Executor mExecutor;
    private final Callback mCallback;

    RangingSession(Executor executor, Callback callback) {
        mExecutor = executor;
        mCallback = callback;
    }

    public void start(RangingPreference preference) {
        throw new UnsupportedOperationException("no ranging service on this host");
    }

    public void stop() {
    }

    @Override
    public void close() {
    }
}
