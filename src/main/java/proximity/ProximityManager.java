/*
 * Process-wide entry point that owns one AlgoService and forwards calls to it. getInstance lazily
 * builds the singleton, whose constructor sets the shared verbose flag and then creates the
 * service. start, addRangingParams and stop need that service and throw IllegalStateException once
 * stop has cleared it. stop also resets the singleton, so the next getInstance builds a new
 * manager and engine.
 */
package proximity;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Manager for the proximity service.
 */
public class ProximityManager {
    public static final String TAG = "ProximityManager";
    public AlgoService algoService;
    public Context appContext;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    public static volatile ProximityManager instance;
    public static final Object lock = new Object();

    public ProximityManager(Context context, LoggingListener loggingListener, boolean isVerbose) {

        appContext = context.getApplicationContext();
            // Must precede setupAlgo because AlgoService reads SharedState.verbose when it builds
            // the engine.
            SharedState.verbose = isVerbose;
            setupAlgo(loggingListener);


    }

    /**
     * Arguments matter only when no instance exists, at first use or after stop; otherwise the
     * existing instance is returned unchanged.
     */
    public static ProximityManager getInstance(Context context, LoggingListener loggingListener, boolean isVerbose) {

            if (instance == null) {
                synchronized (lock) {
                    if (instance == null) {
                        instance = new ProximityManager(context, loggingListener, isVerbose);
                    }
                }
            }

        return instance ;
    }


    public void addRangingParams(int roleCode, UUID deviceUuid, double distance, int lqi, long sessionId) {

            if (algoService == null) {
                throw new IllegalStateException("mAlgoService is null. Call start() first.");
            }

            algoService.addRangingParams(roleCode, deviceUuid, distance, lqi, sessionId);

    }


    public final AlgoService getAlgoService() {
        if (algoService == null) {
            throw new IllegalStateException("AlgoService not initialized. Call getInstance() first.");
        }
        return algoService;
    }


    public boolean isSetUp() {
        return algoService != null;
    }

    public void setEnabled(boolean enabled) {
        if (algoService != null) {
            algoService.setEnabled(enabled);
        }
    }


    public final void setupAlgo(LoggingListener loggingListener) {
        Log.d(TAG, "setupAlgo");
        algoService = new AlgoService(appContext, loggingListener);

    }

    public void start(UUID deviceUuid) {
        Log.d(TAG, "start");
        if (algoService == null) {
            throw new IllegalStateException("mAlgoService is null. Call setupAlgo() first.");
        }
        algoService.start(deviceUuid);

    }

    public void stop() {
        Log.d(TAG, "stop");
        if (algoService == null) {
            throw new IllegalStateException("mAlgoService is null. Call start() first.");
        }
        algoService.stop();
        // Clearing both references makes isSetUp false and lets getInstance create a fresh
        // manager.
        instance = null;
        algoService = null;

    }
}
