/*
 * Adapts AlgoEngine to AlgoInterface on devices that qualify for it. The constructor checks the
 * hardware string and the product-name system property, and builds the engine only on qcom
 * hardware whose product name matches one of three names. Availability is fixed from whether that
 * succeeded, and the ranging, start, stop and flash-mode calls do nothing without an engine.
 * Ranging input enters through addRangingParams with its role code translated, and engine
 * callbacks return through AlgoCallback to the listener given at construction.
 */
package proximity;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

import proximity.errors.EngineException;
import proximity.errors.RangingException;
import proximity.errors.UnsupportedPlatformException;
import proximity.ranging.AlgoEngine;
import proximity.ranging.EngineListener;
import proximity.ranging.EngineMetrics;
import proximity.ranging.EngineResult;

public class AlgoService implements AlgoInterface {
    public final String tag = "Proximity:AlgoInterface";
    public final AlgoEngine mAlgoEngine;
    public final AlgoInterface.AlgoListener mProximityListener;
    /**
     * Set once in the constructor: true exactly when an engine was created, and used to gate the
     * ranging, start and stop calls.
     */
    public boolean mIsAlgoServiceAvailable;

    /**
     * Bridges engine callbacks to the listener passed to the constructor, reaching it through the
     * enclosing instance; it logs only when SharedState.verbose is on.
     */
    public class AlgoCallback implements EngineListener {
        @Override
        public void onResult(EngineResult algoResult) {
            int status = algoResult.getStatus();
            if (SharedState.verbose) {
                Log.d("Proximity:AlgoInterface", "onAlgoResult: status = " + status);
            }
            AlgoService.this.mProximityListener.onAlgoResult(algoResult);
        }

        @Override
        public void onMetrics(EngineMetrics metrics) {
            if (SharedState.verbose) {
                Log.d("Proximity:AlgoInterface", "onDirectionFinderMetrics: receive");
            }
            AlgoService.getListener(AlgoService.this).onMetrics(metrics);
        }
    }

    public AlgoService(Context context, AlgoInterface.AlgoListener listener) {
        mProximityListener = listener;

        AlgoEngine algoEngineLocal = null;
        // Check if the current platform supports Algorithm
        if (Build.HARDWARE == null || !Build.HARDWARE.contains("qcom")) {
            algoEngineLocal = null;
        } else {
            // Each accepted product name builds the engine the same way; a platform rejection is
            // logged and leaves the engine null rather than failing the constructor.
            if (getSystemProperty("ro.product.name").contains("pandora")) {
                try {
                    algoEngineLocal = new AlgoEngine(context, new AlgoCallback(), SharedState.verbose);
                } catch (UnsupportedPlatformException e) {
                    Log.e("Proximity:AlgoInterface", "Algorithm not supported on this platform: " + e);
                }
            } else if (getSystemProperty("ro.product.name").contains("nezha")) {
                try {
                    algoEngineLocal = new AlgoEngine(context, new AlgoCallback(), SharedState.verbose);
                } catch (UnsupportedPlatformException e) {
                    Log.e("Proximity:AlgoInterface", "Algorithm not supported on this platform: " + e);
                }
            } else if (getSystemProperty("ro.product.name").contains("popsicle")) {
                try {
                    algoEngineLocal = new AlgoEngine(context, new AlgoCallback(), SharedState.verbose);
                } catch (UnsupportedPlatformException e) {
                    Log.e("Proximity:AlgoInterface", "Algorithm not supported on this platform: " + e);
                }
            }
        }
        mAlgoEngine = algoEngineLocal;
        mIsAlgoServiceAvailable = mAlgoEngine != null;

    }

    public static AlgoInterface.AlgoListener getListener(AlgoService service) {
        return service.mProximityListener;
    }

    /**
     * Drops the sample when unavailable; otherwise it maps the role code and passes the remaining
     * arguments through unchanged. Engine errors are rethrown wrapped in RuntimeException, so
     * callers must expect an unchecked exception.
     */
    public void addRangingParams(int deviceRole, UUID deviceId, double elapsedRealtime, int distance, long azimuth) {
        if (SharedState.verbose) {
            Log.d("Proximity:AlgoInterface", "addRangingParams: distance = " + elapsedRealtime + ", rssi =  " + distance);
        }
        if (mIsAlgoServiceAvailable) {
            try {
                mAlgoEngine.addRanging(toRangingMode(deviceRole), deviceId, elapsedRealtime, distance, azimuth);
            } catch (RangingException | EngineException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public boolean isAvailable() {
        return this.mIsAlgoServiceAvailable;
    }

    public void start(UUID deviceId) {
        Log.d("Proximity:AlgoInterface", "start");
        if (this.mIsAlgoServiceAvailable) {
            this.mAlgoEngine.resume(deviceId);
            Log.d("Proximity:AlgoInterface", "start: algo resume done");
        }
    }

    public void stop() {
        Log.d("Proximity:AlgoInterface", "stop");
        if (this.mIsAlgoServiceAvailable) {
            this.mAlgoEngine.destroy();
        }
    }

    /**
     * Translates a caller role code to the engine's mode number: for example, 0 becomes 2 and 4
     * becomes 1, while 3 and any unlisted code fall back to 0.
     */
    public final int toRangingMode(int roleCode) {
        switch (roleCode) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 4:
                return 1;
            case 3:
            default:
                return 0;
        }
    }

    /**
     * Reads an Android system property by reflection; any failure yields an empty string, which
     * matches none of the product names the constructor checks.
     */
    public final String getSystemProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Tests the engine reference instead of the flag, which gives the same result since the flag
     * is derived from it; EngineException is rethrown unchecked.
     */
    public void setEnabled(boolean enabled) {
        AlgoEngine algoEngine = this.mAlgoEngine;
        if (algoEngine != null) {
            try {
                algoEngine.setFlashMode(enabled);
            } catch (EngineException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
