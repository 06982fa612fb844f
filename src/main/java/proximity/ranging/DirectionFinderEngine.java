/*
 * Holds the state shared by AlgoEngine and every RangingTracker: the listener, the AR session
 * manager, the estimation components, the configuration, the optional log and the trackers keyed
 * by device id. The constructor registers onUpdate as the AR frame listener and the logger as the
 * AR data callback. Each AR frame is therefore pushed to every tracker and may produce a result
 * per device.
 */
package proximity.ranging;

import android.util.Log;

import ar.ArSessionManager;
import ar.TrackingSample;
import ar.TrackingStatus;

import algo.AlgoConfig;
import algo.AlgoLog;
import algo.AlgoLogger;

import estimation.Estimator;

import app.tracking.TrajectoryPlanner;

import sensors.SensorModel;

import proximity.rtt.ProximityFilter;

import java.util.HashMap;
import java.util.Optional;
import java.util.UUID;

public final class DirectionFinderEngine {
    /**
     * Set to true on the first usable AR sample and never cleared. AlgoEngine.addRangingParams
     * short-circuits while it is false.
     */
    public boolean arcoreDataAvailable = false;
    /**
     * Quaternion in x, y, z, w order with w = 1, meaning no rotation. It is reported together with
     * ZERO_POSITION before AR data exists.
     */
    public static final double[] IDENTITY_ROTATION = {0.0, 0.0, 0.0, 1.0};

    public static final double[] ZERO_POSITION = {0.0, 0.0, 0.0};


    public final EngineListener callback;
    public final ArSessionManager arManager;
    public final TrajectoryPlanner filter;
    public final ProximityFilter motionTracker;

    public final Estimator estimator;
    public final SensorModel sensorModel;
    public final AlgoConfig config;
    public final AlgoLog logger;
    /**
     * Filled by AlgoEngine.resume and emptied by destroy; onUpdate iterates over it on every
     * frame.
     */
    public final HashMap<UUID, RangingTracker> devices;
    public final DetectionFlags detectionFlags = new DetectionFlags();


    public DirectionFinderEngine(EngineListener callback,
                          ArSessionManager arManager,
                          TrajectoryPlanner filter,
                          Estimator estimator,
                          ProximityFilter motionTracker,
                          SensorModel sensorModel,
                          AlgoLogger logger) {

        this.callback = callback;
        this.filter = filter;
        this.motionTracker = motionTracker;
        this.estimator = estimator;
        this.sensorModel = sensorModel;
        this.config = AlgoConfig.getInstance();
        this.devices = new HashMap<>();
        this.logger = logger;
        this.arManager = arManager;
        // Registered here, so frames reach onUpdate without going through AlgoEngine. A null
        // logger leaves the data callback null.
        arManager.frameListener = this::onUpdate;
        arManager.dataCallback = logger;

    }

    public final void onUpdate(TrackingSample tracking) {
        // Samples with a zero timestamp or state NONE are skipped. Any other sample, even one that
        // is not yet TRACKING, goes to every tracker and marks AR data as available.
        if (tracking.timestampMs() != 0 && tracking.state() != TrackingStatus.NONE) {
            arcoreDataAvailable = true;

            for (RangingTracker device : devices.values()) {
                device.submitTracking(tracking);
            }
        }
        // Fixes are computed only in the TRACKING state. Any other state still feeds the trackers
        // above but yields no results.
        if (tracking.state() != TrackingStatus.TRACKING) {
            Log.w("v.acme.proximity.d13r", "Not able to track properly: " + tracking.state());
            return;
        }

        for (RangingTracker device : devices.values()) {
            // Present results go straight to the listener on the thread that delivered the frame.
            Optional<EngineResult> result = device.computeFix(tracking.translation(), tracking.rotationQuaternion());
            result.ifPresent(callback::onResult);
        }
    }
}
