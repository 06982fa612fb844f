package findphone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.proxy.Logger;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

/**
 * Asks, off the main thread, whether Find Device is turned on for this phone (the status provider
 * of the app), and tells the listener on the main thread. The welcome page and the main page use
 * it to choose their buttons and guide dialog.
 */
public class FindPhoneStatusQuery {
    public static final String TAG = "FindPhoneStatusQuery";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FindPhoneQueryListener listener;
    private volatile boolean running;
    private FindPhoneQueryResult result;
    /** Counts the queries started, so that the answer of a cancelled one is dropped. */
    private int generation;

    public void setListener(FindPhoneQueryListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a query unless one is running; the previous result is kept until the new one comes.
     */
    public void start(Context context) {
        if (running) {
            return;
        }
        running = true;
        final int current = ++generation;
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            FindPhoneQueryResult queried;
            try {
                queried = new FindPhoneQueryStatus(FindDeviceStatusManagerProvider.isOpen(appContext));
            } catch (Exception e) {
                Logger.e(TAG, "query find phone status failed", e);
                queried = new FindPhoneQueryError();
            }
            final FindPhoneQueryResult answer = queried;
            mainHandler.post(() -> {
                if (current != generation) {
                    return;
                }
                result = answer;
                running = false;
                if (listener != null) {
                    listener.onQueryComplete();
                }
            });
        });
    }

    /**
     * Drops the answer of the running query; the listener is not told.
     */
    public void cancel() {
        if (running) {
            generation++;
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The answer of the last finished query, or null before the first one.
     */
    public FindPhoneQueryResult getResult() {
        return result;
    }

    /** What a query found. */
    public abstract static class FindPhoneQueryResult {
    }

    /** Find Device is on or off. */
    public static class FindPhoneQueryStatus extends FindPhoneQueryResult {
        private final boolean statusOpen;

        public FindPhoneQueryStatus(boolean statusOpen) {
            this.statusOpen = statusOpen;
        }

        public boolean isStatusOpen() {
            return statusOpen;
        }
    }

    /** The status could not be read. */
    public static class FindPhoneQueryError extends FindPhoneQueryResult {
    }
}
