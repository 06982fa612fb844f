/*
 * Public entry point of the direction-finding engine. Builder.build reads a boolean system
 * property through android.os.SystemProperties by reflection and refuses to build unless that
 * property is true. The constructor wires a DirectionFinderEngine from an AR session manager,
 * planner, estimator, filter, sensor model and an optional diagnostics logger. resume(deviceId)
 * registers and starts a per-device RangingTracker and starts AR. addRanging then either queues
 * distance samples for that tracker or, before any AR pose data exists, reports them straight back
 * through the listener. pause stops AR updates but keeps the trackers, while destroy tears down
 * the trackers, the log and the session.
 */
package proximity.ranging;

import android.content.Context;
import android.util.Log;

import ar.ArSessionManager;

import com.google.ar.core.Config;
import com.google.ar.core.Session;

import algo.AlgoConfig;
import algo.AlgoLog;
import algo.AlgoLogger;

import estimation.Estimator;

import app.tracking.TrajectoryPlanner;

import sysprops.SystemPropertiesHolder;

import proximity.errors.EngineException;
import proximity.errors.RangingException;
import proximity.errors.UnsupportedPlatformException;

import sensors.SensorModel;

import proximity.rtt.ProximityFilter;

import tracking.Measurement;
import tracking.Track;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Base64;
import java.util.UUID;

public class AlgoEngine {
    public final DirectionFinderEngine engine;

    public AlgoEngine(Context context, EngineListener callback, boolean enableDiagnostics) {

        Log.i("DirectionFinderManager", "Proximity Algorithm Version: 2.5.4");

        AlgoConfig.getInstance();
        // When diagnostics are off the logger is null, and both addRangingParams and destroy test
        // for that before using it.
        this.engine = new DirectionFinderEngine(
                callback,
                new ArSessionManager(context),
                new TrajectoryPlanner(),
                new Estimator(),
                new ProximityFilter(),
                new SensorModel(),
                enableDiagnostics ? new AlgoLogger(context) : null);
    }

    public static final class Builder {
        public final Context context;
        /**
         * Diagnostics flag passed to the constructor; it stays false unless setEnabled(true) is
         * called.
         */
        public boolean enabled = false;
        public final EngineListener callback;

        public Builder(Context context, EngineListener callback) {
            this.context = context;
            this.callback = callback;
        }

        public AlgoEngine build() {
            // Name of the gating system property, kept Base64-encoded and decoded here with the
            // platform default charset.
            String newType = new String(Base64.getDecoder().decode("cGVyc2lzdC52ZW5kb3IucXRpLnByb3hpbWl0eS5saWNlbnNlX3ZhbGlkYXRlZA=="));
            // The reflected class is cached in a shared static holder so the lookup runs once. A
            // failed lookup leaves the holder null, so the lookup is tried again on the next
            // build.
            if (SystemPropertiesHolder.propertiesClass == null) {
                try {
                    SystemPropertiesHolder.propertiesClass = Class.forName("android.os.SystemProperties");
                } catch (ClassNotFoundException e) {
                    SystemPropertiesHolder.propertiesClass = null;
                }
            }
            Class<?> propertiesClass = SystemPropertiesHolder.propertiesClass;
            boolean isSupported;
            if (propertiesClass != null) {
                try {
                    // Calls the static SystemProperties.getBoolean(name, false), so a property
                    // that is not set yields false.
                    Boolean value = (Boolean) propertiesClass.getMethod("getBoolean", String.class, boolean.class)
                            .invoke(null, newType, Boolean.FALSE);
                    if (value != null) {
                        isSupported = value;
                    } else {
                        isSupported = false;
                    }
                } catch (Exception e) {
                    // Any reflection failure, whether a missing method, denied access or an
                    // invocation error, is logged and treated as unsupported.
                    Log.w("v.acme.proximity.s20r", "Exception: " + e);
                    isSupported = false;
                }
            } else {
                isSupported = false;
            }
            // Every path that did not read true ends here, so construction throws unless the
            // property is exactly true.
            if (!isSupported) {
                throw new UnsupportedPlatformException("Unsupported Platform");
            }
            return new AlgoEngine(context, callback, enabled);
        }

        public Builder setEnabled(boolean enable) {
            enabled = enable;
            return this;
        }
    }

    /**
     * Convenience wrapper that leaves confidence at the builder default of 1 and raw confidence at
     * NaN.
     */
    public void addRanging(@RangingTechnology int technology, UUID deviceId, double distance, int rssi, long timestampNanos)
            throws RangingException, EngineException {
        DirectionFinderRangingParameters rangingParameters = new DirectionFinderRangingParameters.Builder(technology,
                distance, rssi, timestampNanos).build();
        addRangingParams(deviceId, rangingParameters);
    }

    /**
     * Checks run in this order: an unregistered device throws RangingException, then a missing AR
     * session throws EngineException, both before anything is logged. A device therefore has to be
     * registered through resume before its samples are accepted.
     */
    public void addRangingParams(UUID deviceId, DirectionFinderRangingParameters rangingParameters)
            throws RangingException, EngineException {
        Log.d("DirectionFinderManager", "addRangingParams: Tech = " + rangingParameters.getTechnology());

        if (!engine.devices.containsKey(deviceId)) {
            Log.e("v.acme.proximity.d13r", "Invalid Device ID = " + deviceId);
            throw new RangingException("Invalid Device ID = " + deviceId);
        }
        RangingTracker deviceTracker = engine.devices.get(deviceId);

        // Repeated because a HashMap can map a present key to null; both failures throw the same
        // RangingException.
        if (deviceTracker == null) {
            Log.e("v.acme.proximity.d13r", "Invalid Device ID = " + deviceId);
            throw new RangingException("Invalid Device ID = " + deviceId);
        }

        if (engine.arManager.session == null) {
            Log.w("v.acme.proximity.d13r", "No ARCore session, ignoring ranging data");
            throw new EngineException("No ARCore session");
        }

        // Diagnostics only: writes one string record per sample to the algorithm log, whether or
        // not the sample is used later.
        if (engine.logger != null) {
            String technology;
            // Maps the technology to a numeric record tag. GATT_S and any value outside the five
            // constants share tag 920.
            switch (rangingParameters.getTechnology()) {
                case RangingTechnology.BLE_PREDICTED_DISTANCE:
                    technology = "922";
                    break;
                case RangingTechnology.WIFI_FTM_RESPONDER:
                    technology = "924";
                    break;
                case RangingTechnology.BLE_PREDICTED_DISTANCE_GATT_C:
                    technology = "921";
                    break;
                case RangingTechnology.BLE_RSSI_GATT_C:
                    technology = "923";
                    break;
                case RangingTechnology.BLE_PREDICTED_DISTANCE_GATT_S:
                default:
                    technology = "920";
                    break;
            }

            String[] rangingData;
            // Wi-Fi FTM records carry two extra fields, confidence and raw confidence. For
            // example, a sample built by addRanging logs {ts, "0", "924", "3.2", "-60", "1",
            // "NaN"}, because raw confidence was never set.
            if (rangingParameters.getTechnology() == RangingTechnology.WIFI_FTM_RESPONDER) {
                rangingData = new String[] { Long.toString(rangingParameters.getTimestamp()), "0", technology,
                        Double.toString(rangingParameters.getDistance()), Integer.toString(rangingParameters.getRssi()),
                        Integer.toString(rangingParameters.getConfidence()),
                        Double.toString(rangingParameters.getRawConfidence()) };
            } else {
                rangingData = new String[] { Long.toString(rangingParameters.getTimestamp()), "0", technology,
                        Double.toString(rangingParameters.getDistance()), Integer.toString(rangingParameters.getRssi()) };
            }

            engine.logger.write(rangingData);
        }

        // Until onUpdate has seen a sample with a nonzero timestamp and a state other than NONE,
        // there is no pose to combine with the distance. The distance is therefore reported at
        // once with a zero position and identity rotation, keeping the tracker's status, and the
        // sample is not queued.
        if (!engine.arcoreDataAvailable) {
            Log.w("v.acme.proximity.d13r", "No ARCore data, returning early");
            DirectionFinderResultBuilder result = new DirectionFinderResultBuilder(deviceId, deviceTracker.state);
            result.distance = rangingParameters.getDistance();
            result.currentPosition = DirectionFinderEngine.ZERO_POSITION;
            result.currentRotation = DirectionFinderEngine.IDENTITY_ROTATION;
            result.state = LogUtils.stateOf(rangingParameters.getTechnology(), rangingParameters.getRssi());

            EngineResult immediateResult = new EngineResult(result);
            engine.callback.onResult(immediateResult);
            return;
        }

        Log.d("v.acme.proximity.d13r", "addRangingParams: " + rangingParameters);
        // Wraps the sample as a Measurement inside a new Track and queues it for the device's
        // RangingTracker; nothing is computed on this call.
        Measurement m = new Measurement(rangingParameters);

        Track track = new Track(m);

        deviceTracker.measurementQueue.add(track);
    }

    /**
     * Tears down in this order: each tracker's running flag, scheduled task and executor, then the
     * device map, the diagnostics log, the AR update task and finally the session. cancel(false)
     * lets a running iteration finish, and shutdown lets queued tasks run while accepting no new
     * ones.
     */
    public void destroy() {
        Log.d("DirectionFinderManager", "destroy");

        engine.devices.values().forEach(device -> {
            device.running.set(false);
            device.scheduledTask.cancel(false);
            device.executor.shutdown();
        });
        engine.devices.clear();

        AlgoLog logger = engine.logger;
        if (logger != null) {
            Log.d("v.acme.proximity.l7t", "Dumping Algo Input Log: " + logger.logPath);
            if (logger.writer != null) {
                try {
                    // The flag is cleared and the writer thread interrupted before flush and
                    // close. An IOException from either is logged, and the rest of teardown
                    // continues.
                    logger.running.set(false);
                    logger.writerThread.interrupt();
                    logger.writer.flush();
                    logger.writer.close();
                } catch (IOException e) {
                    Log.w("v.acme.proximity.l7t", "Couldn't close log file: " + e);
                }
            }
        }
        ArSessionManager arManager = engine.arManager;
        if (arManager.updateTask != null) {
            // compareAndSet logs "quitting" only if updates were running; the task is cancelled
            // either way.
            if (arManager.running.compareAndSet(true, false)) {
                Log.d("v.acme.proximity.a10t", "quitting");
            }
            arManager.updateTask.cancel(false);
        }
        Session session = arManager.session;
        if (session != null) {
            // Closing and nulling the session makes later setFlashMode calls throw
            // EngineException.
            session.close();
            arManager.session = null;
        }
    }

    /**
     * A tracker is created and started only the first time an id is seen, so calling resume again
     * for the same id does not start a second tracker. The AR manager is started on every call.
     */
    public void resume(UUID deviceId) {
        if (!engine.devices.containsKey(deviceId)) {
            engine.devices.put(deviceId, new RangingTracker(engine, deviceId));
            RangingTracker deviceTracker = engine.devices.get(deviceId);
            if (deviceTracker != null) {
                deviceTracker.start();
            }
        }
        Log.d("v.acme.proximity.d13r", "resume");

        engine.arManager.start();
    }

    /**
     * Stops the AR update task the same way destroy does, but only pauses the session and leaves
     * the device trackers and their executors running.
     */
    public void pause() {
        Log.d("DirectionFinderManager", "pause");
        ArSessionManager arManager = engine.arManager;
        if (arManager.updateTask != null) {
            if (arManager.running.compareAndSet(true, false)) {
                Log.d("v.acme.proximity.a10t", "quitting");
            }
            arManager.updateTask.cancel(false);
        }
        Session session = arManager.session;
        if (session != null) {
            session.pause();
        }
    }

    /**
     * Throws EngineException without a session. Configuration failures are only logged, so the
     * caller is not told whether the torch actually changed.
     */
    public void setFlashMode(boolean enabled) throws EngineException {
        ArSessionManager arManager = engine.arManager;
        Session session = arManager.session;
        if (session == null) {
            throw new EngineException("No active ARCore session");
        }
        try {
            Config config = session.getConfig();
            config.setFlashMode(enabled ? Config.FlashMode.TORCH : Config.FlashMode.OFF);
            arManager.session.configure(config);
            Log.d("v.acme.proximity.a10t", "Flash mode set to: " + (enabled ? "TORCH" : "OFF"));
        } catch (Exception e) {
            Log.e("v.acme.proximity.a10t", "Failed to set flash mode", e);
        }

    }

    /**
     * Source-retained int constants for the technology argument. Values outside 0 to 4 are not
     * rejected and are logged with tag 920.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RangingTechnology {
        int BLE_PREDICTED_DISTANCE = 0;
        int WIFI_FTM_RESPONDER = 1;
        int BLE_PREDICTED_DISTANCE_GATT_S = 2;
        int BLE_PREDICTED_DISTANCE_GATT_C = 3;
        int BLE_RSSI_GATT_C = 4;
    }
}
