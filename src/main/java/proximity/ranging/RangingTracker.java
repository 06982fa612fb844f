/*
 * Turns ranging measurements, each paired with a camera pose, into direction and distance results
 * and periodic quality metrics, all delivered through the engine's callback. Measurements wait in
 * measurementQueue until submitTracking finds a camera frame within 100 ms of them. processAsync
 * then runs processMeasurement on a five-thread executor, which filters samples, keeps a best
 * sample, initializes anchors through the estimator and moves a state value among 0, 1 and 2.
 * computeFix turns a camera pose into azimuths toward the anchors or toward the best sample.
 * reportMetrics, scheduled by start, advances the smoothed availability and quality scores that
 * gate which results the other methods emit.
 */
package proximity.ranging;

import android.os.SystemClock;
import android.util.Log;

import ar.TrackingSample;
import ar.TrackingStatus;

import estimation.CandidateFilter;
import estimation.Fusion;
import estimation.QualityStats;

import proximity.rtt.RttPolicy;

import org.apache.commons.math3.exception.ConvergenceException;
import org.apache.commons.math3.exception.MaxCountExceededException;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealVector;

import measurement.Clusterer;
import measurement.Geometry;

import tracking.StateEstimate;
import tracking.Track;
import tracking.TrackMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * reportMetrics and processing run on the executor's threads at the same time, so anchors and
 * robustMode are accessed under lock and recentMeasurements under its own monitor.
 */
public final class 
RangingTracker {

    /**
     * Supplies the callback, logger, motion tracker, estimator, filter and detection flags that
     * the methods read and mutate; logger may be null, and every write to it here is guarded by a
     * null check.
     */
    public final DirectionFinderEngine context;

    /**
     * measurements holds accepted samples in arrival order; recentMeasurements holds every raw
     * input and is synchronized on itself because reportMetrics reads it from another thread;
     * pendingMeasurements collects raw inputs until the motion tracker's trimCount is reached.
     */
    public final 
    ArrayList<Track> 
    measurements, 
    recentMeasurements, 
    pendingMeasurements;

    /**
     * Reference sample for computeFix's arrival test; it is only assigned in processMeasurement
     * and is never reset to null once set.
     */
    public Track 
    bestMeasurement;

    /**
     * Measurements waiting for a camera pose; onTrackingUpdate inspects only the head and removes
     * it once it is matched or stale.
     */
    public final 
    LinkedBlockingQueue<Track> 
    measurementQueue;

    /**
     * Five threads shared by reportMetrics, processAsync and onTrackingUpdate, so these tasks can
     * overlap in time.
     */
    public final 
    ScheduledExecutorService 
    executor;

    public ScheduledFuture scheduledTask;

    /**
     * Guards anchors while they are replaced or read, the recomputation of robustMode, and the
     * copy into projectedAnchors.
     */
    public final Object 
    lock;

    public final 
    QualityStats 
    qualityStats;

    public final 
    Clusterer
    clusterer;

    /**
     * Replaced after each accepted sample; its value feeds candidate finding and its method is
     * reported as positionState.
     */
    public StateEstimate
    clusterSummary;

    /**
     * anchors are the current target estimates from the estimator or filter; projectedAnchors is a
     * copy taken when computeFix detects arrival, later compared with anchors to measure how far
     * the estimate has turned.
     */
    public List<RealVector>     
    anchors,
    projectedAnchors;

    /**
     * Takes 0, 1 or 2 in processMeasurement: 1 needs initialization, 2 is entered when the
     * distance drops under a per-kind threshold, and computeFix emits anchor directions only in 1.
     */
    public int 
    state;

    /**
     * initialized becomes true once the solver succeeds and is not cleared afterwards;
     * anchorsReady after the first updateAnchors; robustMode while any sample's weight differs
     * from 1; arrived while computeFix reports toward bestMeasurement.
     */
    public boolean 
    initialized,
    anchorsReady,
    robustMode,
    arrived;

    public final 
    UUID sessionId;

    /**
     * Set by start; until then processAsync ignores input.
     */
    public final 
    AtomicBoolean 
    running;

    /**
     * smoothedScore is on the 0 to 1000 scale of computeAvailability and gates results at 50, 400
     * and 500; smoothedQuality is on the 0 to 1 scale of computeRangingQuality's dispersion.
     */
    public double 
    smoothedScore,
    smoothedQuality;

    /**
     * Count calls up to ten, during which the two smoothed values are plain running means.
     */
    public int
    availabilityCount,
    qualityCount;

    /**
     * Elapsed realtime at which reportMetrics last armed needsRecheck; computeFix lets the recheck
     * end once more than 30 s have passed since it.
     */
    public long 
    lastMotionTime;

    /**
     * Set by reportMetrics when an arrival ends with the anchor direction nearly unchanged; while
     * true, computeFix returns status 6 results and processAsync forwards nothing.
     */
    public boolean 
    needsRecheck;

    /**
     * Starts in state 0 with no anchors and running false, so start must be called before
     * processAsync accepts any input.
     */
    public 
    RangingTracker(
        DirectionFinderEngine context, 
        UUID sessionId) {

        this.context = context;

        this.measurements = new ArrayList<>();
        this.recentMeasurements = new ArrayList<>();
        this.pendingMeasurements = new ArrayList<>();
        this.measurementQueue = new LinkedBlockingQueue<>();

        this.executor = Executors.newScheduledThreadPool(5);
        this.lock = new Object();
        this.qualityStats = new QualityStats();
        this.clusterer = new Clusterer();
        // UNKNOWN with value 0 stands until the first accepted sample is clustered.
        this.clusterSummary = new StateEstimate(PositionRelation.UNKNOWN, 0d);

        this.state = 0;
        this.initialized = this.anchorsReady = this.robustMode = this.arrived = false;

        this.smoothedScore = this.smoothedQuality = 0;
        this.availabilityCount = this.qualityCount = 0;
        this.needsRecheck = false;

        this.sessionId = sessionId;

        this.running = new AtomicBoolean(false);
    }

    /**
     * Marks the tracker running and schedules reportMetrics with a 2 s initial delay and 1 s
     * between the end of one run and the start of the next.
     */
    public final void 
    start() {

        this.running.set(true);

        this.scheduledTask = this.executor.scheduleWithFixedDelay(
            this::reportMetrics, 2_000L, 1_000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs processMeasurement on the executor, so its side effects happen for every input; the
     * result reaches the callback only when not arrived, no recheck is pending, smoothedScore
     * exceeds 400 and the status is 0 or 2, so results stay muted until reportMetrics has raised
     * the score.
     */
    public final void 
    processAsync(Track m) {
        
        if(this.running.get()) {

            this.executor.execute(() -> {

                var msg = processMeasurement(m);

                if(!this.arrived && !this.needsRecheck &&
                    this.smoothedScore > 400) {

                    if(msg.getStatus() == 0 || msg.getStatus() == 2) {

                        this.context.callback.onResult(msg);
                    }
                }
            });
        }
    }

    /**
     * Schedules matching of the camera frame with the
     * queued measurements, if any are waiting.
     * @param tracking Camera frame
     */
    public final void 
    submitTracking(TrackingSample tracking) {

        // Matching is skipped while nothing waits, so frames without queued measurements cost no
        // task.
        if(!this.measurementQueue.isEmpty()) {

            this.executor.execute(() -> onTrackingUpdate(tracking));
        }
    }

    /**
     * Attaches the camera pose to the oldest queued
     * measurement when their timestamps match.
     * @param tracking Camera frame
     */
    public final void 
    onTrackingUpdate(TrackingSample tracking) {

        // Only the oldest measurement is considered per frame; peek leaves it queued until it is
        // matched or found stale.
        var msg = this.measurementQueue.peek();

        if(msg == null) {

            return;
        }

        if(tracking.state() != TrackingStatus.TRACKING) {

            Log.w("v.qti.proximity.d13r", 
                "queuePosition: Camera not able to track properly: " + tracking.state());

            // Relies on the declaration order of TrackingStatus; reordering its constants changes
            // the failures reported.
            var failure = switch(tracking.state().ordinal()) {
                case 0 -> throw new IllegalStateException("Unreachable state");
                case 1 -> DirectionFinderErrorCode.BAD_STATE;
                case 2 -> DirectionFinderErrorCode.CAMERA_UNAVAILABLE;
                case 3 -> DirectionFinderErrorCode.EXCESSIVE_MOTION;
                case 4 -> DirectionFinderErrorCode.INSUFFICIENT_FEATURES;
                case 5 -> DirectionFinderErrorCode.INSUFFICIENT_LIGHT;
                case 6 -> DirectionFinderErrorCode.NONE;
                default -> throw new IncompatibleClassChangeError();
            };

            if(failure != DirectionFinderErrorCode.NONE) {

                // The failure is reported with status -1 and the measurement's score as distance;
                // the measurement stays queued so a later frame can still match it.
                var builder = new DirectionFinderResultBuilder(this.sessionId, -1);
                builder.distance = msg.score;

                if(builder.status == -1) {

                    builder.error = failure;
                }

                var updatedMsg = new EngineResult(builder);

                this.context.callback.onResult(updatedMsg);

                return;
            }

        } else {

            // Positive diff means the measurement is newer than the frame. Example: measurement at
            // 1050 ms and frame at 1000 ms gives 50, inside the 100 ms window, so the frame's pose
            // is attached.
            long diff = msg.timestamp - tracking.timestampMs();
            Optional<Track> optional = Optional.empty();

            if(Math.abs(diff) < 100L) {

                // The default position also marks an invalid camera pose.
                if(Arrays.equals(
                    tracking.translation(), DirectionFinderEngine.ZERO_POSITION)) {

                    // The measurement stays queued and may match a later frame or be dropped as
                    // stale below.
                    Log.w("v.qti.proximity.d13r", 
                        "Discarding measurement due to Invalid ARCore position");

                } else {

                    msg.position = tracking.translation();
                    msg.orientation = tracking.rotationQuaternion();

                    optional = Optional.of(msg);
                }
            }

            optional.ifPresent(k -> {

                // remove returns true for only one caller, so concurrent onTrackingUpdate tasks
                // holding the same head cannot process it twice.
                if(this.measurementQueue.remove(k)) {

                    this.processAsync(k);
                }
            });

            // Drop measurements that are older than the camera frame.
            if(msg.timestamp - tracking.timestampMs() < -100L) {

                // Example: measurement at 1000 ms and frame at 1150 ms gives -150, so it is
                // dropped unprocessed; a measurement 100 ms or more ahead of the frame stays to
                // wait for later frames.
                this.measurementQueue.remove(msg);
            }
        }
    }

    /**
     * Writes one logger row of elapsed time, a constant 0, the given code, the distance and the
     * first three pose entries; pose must hold at least three values, and nothing is written when
     * the logger is null.
     */
    public final void 
    logMeasurement(
        String mid,
        double distance,
        double[] pose) {

        if(this.context.logger != null) {

            this.context.logger.write(
                new String[] {
                    Long.toString(android.os.SystemClock.elapsedRealtime()),
                    "0",
                    mid, /** Message code. */
                    Double.toString(distance), /** Measured distance. */
                    Double.toString(pose[0]), /** Camera x-axis position. */
                    Double.toString(pose[1]), /** Camera y-axis position. */
                    Double.toString(pose[2])  /** Camera z-axis position. */
                });
        }
    }

    /**
     * Synchronized, so pool threads process one input at a time. It records the raw sample, lets
     * the motion tracker pick an accepted sample from each full batch, updates the best sample,
     * clustering and initialization, builds the result with the state at that point, and then
     * decides the state for the next call.
     */
    public final synchronized EngineResult 
    processMeasurement(
        Track m) {

        // Locked because reportMetrics reads this list from an executor thread at the same time.
        synchronized(this.recentMeasurements) {

            this.recentMeasurements.add(m);
        }

        this.pendingMeasurements.add(m);

        // The policy follows the kind of the latest raw input, so a batch mixing kinds is judged
        // by the last arrival's trimCount.
        switch(m.kind) {
                case 0 -> this.context.motionTracker.config = RttPolicy.UNBOUNDED;
                case 1 -> this.context.motionTracker.config = RttPolicy.LONG_WINDOW;
                case 2 -> this.context.motionTracker.config = RttPolicy.DEFAULT;
                case 3 -> this.context.motionTracker.config = RttPolicy.UNBOUNDED_HALF_RATIO;
                case 4 -> this.context.motionTracker.config = RttPolicy.SINGLE_SAMPLE;
                default -> this.context.motionTracker.config = RttPolicy.DEFAULT;
        }

        boolean added = false;
        int size = this.pendingMeasurements.size();

        // The filter runs only once at least trimCount raw samples have gathered; the batch is
        // cleared either way, so a filter that returns nothing drops those samples.
        if(size >= this.context.motionTracker.config.trimCount) {

            var i = this.context.motionTracker.selectSample(this.pendingMeasurements);
            this.pendingMeasurements.clear();

            if(i.isPresent()) {

                added = true;
                // From here m is the selected sample, so the logs and the result below use its
                // score and pose rather than the raw input's.
                m = (Track) i.get();

                this.measurements.add(m);

                if(this.bestMeasurement == null) {

                    this.bestMeasurement = m;

                } else if(m.kind == 1) {

                    // For kind 1 the score must fall under 90% of the best's and confidence exceed
                    // 90% of the best's. Example: best score 5.0 and confidence 0.8; a new 4.4 and
                    // 0.75 qualifies since 4.4 < 4.5 and 0.75 > 0.72. Other kinds need strictly
                    // higher rssi.
                    if(m.score < this.bestMeasurement.score * 0.9 &&
                       m.confidence > this.bestMeasurement.confidence * 0.9) {

                        this.bestMeasurement = m;
                    } 

                } else if(m.rssi > this.bestMeasurement.rssi) {

                    this.bestMeasurement = m;
                }
            }
        }

        // Only states 0 and 2 log the accepted sample, under different codes; state 1 logs nothing
        // here.
        switch(this.state) { 

            case 0 -> {

                if(added) {

                    this.logMeasurement("940", m.score, m.position);
                }
            }

            case 2 -> {

                if(added) {

                    this.logMeasurement("941", m.score, m.position);
                }
            }
        }

        if(added && this.measurements.size() % 1 == 0) {

            Geometry.refine(this.measurements);
        }

        if(added) {

            // Clustering runs over all accepted samples each time, so its cost grows with the
            // session.
            this.clusterSummary = clusterer.cluster(this.measurements);
            
            if(this.context.logger != null && !this.arrived) {

                this.context.logger.write(
                    new String[] {
                        Long.toString(SystemClock.elapsedRealtime()),
                        "0",
                        "931",
                        this.clusterSummary.method.toString(), /** Cluster method. */
                        Double.toString(this.clusterSummary.value), /** Cluster score. */
                    });
            }
        }

        // Runs after each accepted sample until the solver succeeds; every attempt appends a step
        // to the estimator, so failed attempts remain in fusion.steps.
        if(added && !this.initialized) {

            var fusion = this.context.estimator;

            // Candidates found with the cluster value are narrowed against the newest accepted
            // sample.
            var candidates = CandidateFilter.select(
                fusion.candidateFinder.find(this.measurements, this.clusterSummary.value),
                this.measurements.get(this.measurements.size() - 1));

            var step = Fusion.step(candidates, this.measurements);

            // Keep only the five most recent estimates.
            if(fusion.recentEstimates.size() < 5) {

                fusion.recentEstimates.add(step.estimate);

            } else {

                // A new list drops the oldest entry and appends the newest; replacing rather than
                // mutating leaves earlier references to the old list unchanged.
                var recent = new ArrayList<>(
                    fusion.recentEstimates.subList(1, fusion.recentEstimates.size()));
                recent.add(step.estimate);

                fusion.recentEstimates = recent;
            }

            fusion.steps.add(step);

            var result = fusion.solver.solve(fusion.steps, this.measurements);

            if(result.isPresent()) {

                fusion.clusterResult = (List) result.get();
                this.initialized = true;

            } else {

                this.initialized = false;
            }

            Log.d("v.qti.proximity.d13r", "isInitialized = " + this.initialized);

            // On success the solver's clusters become the anchors, the filter starts from the
            // recent estimates, and state jumps to 1 before the result is built.
            if(this.initialized) {

                this.anchors = this.context.estimator.clusterResult;
                this.context.filter.history = this.context.estimator.recentEstimates;
                this.state = 1;
            }
        }

        // The builder carries the state as it stands now; the switch below only sets the state for
        // the next input.
        var builder = 
            new DirectionFinderResultBuilder(this.sessionId, this.state);
        
        // Distance is the newest accepted score, falling back to the raw input's score before any
        // sample has been accepted.
        builder.distance = 
            this.measurements.isEmpty() ? 
            m.score : this.measurements.get(this.measurements.size() - 1).score;

        // When no sample was accepted in this call, the pose fields come from the raw input.
        builder.currentPosition = m.position;
        builder.currentRotation = m.orientation;
        builder.state = LogUtils.stateOf(m.kind, m.rssi);
        builder.positionState = this.clusterSummary.method;

        switch(this.state) {

            case 0 -> {

                if(added) {

                    // State 0 goes to 2 when the distance is below 1 for kind 0 or 3 for kinds 1
                    // to 4, otherwise to 1 once initialized. Example: kind 2 at distance 2.4
                    // enters state 2. Any other kind throws.
                    double threshold = 
                        switch(m.kind) {
                            case 0 -> 1d;
                            case 1 -> 3d;
                            case 2 -> 3d;
                            case 3 -> 3d;
                            case 4 -> 3d;
                            default -> throw new IllegalStateException("Unsupported technology = " + m.kind);
                        };

                    if(builder.distance < threshold) {

                        this.state = 2;

                    } else if(this.initialized) {

                        this.state = 1;
                    } 
                }
            }

            case 1 -> {

                if(added) {

                    var detectionFlags = this.context.detectionFlags;
                    var last = this.measurements.get(this.measurements.size() - 1);

                    // The nearby test uses looser thresholds than the state change, 3 for kind 0
                    // and 10 for kinds 1 to 4; once nearby is set it is not cleared here.
                    double threshold = 
                        switch(last.kind) {
                            case 0 -> 3d;
                            case 1 -> 10d;
                            case 2 -> 10d;
                            case 3 -> 10d;
                            case 4 -> 10d;
                            default -> throw new IllegalStateException("Unsupported technology = " + last.kind);
                        };

                    if(!detectionFlags.nearby) {

                        detectionFlags.nearby = last.score < threshold ? true : false;
                    }

                    if(detectionFlags.nearby) {

                        // Weights are relative to the strongest RSSI seen so far.
                        if(detectionFlags.highestRssi == Integer.MIN_VALUE) {

                            // Integer.MIN_VALUE marks that no maximum has been taken yet; the
                            // first nearby pass scans all accepted samples for it.
                            for(var i : measurements) {

                                int rssi = i.rssi;
                                detectionFlags.highestRssi = rssi > detectionFlags.highestRssi ? 
                                rssi : detectionFlags.highestRssi;
                            }

                            for(var i : measurements) {

                                // Weight is exp(0.4 * (rssi - highest)), which is 1 for the
                                // strongest sample and smaller below it. Example: 5 below the
                                // maximum gives exp(-2), about 0.135.
                                i.weight = 1d * Math.exp(0.4 * (i.rssi - detectionFlags.highestRssi));
                            }
                        }

                        Log.d("v.qti.proximity.r10r", 
                            "Highest RSSI: " + detectionFlags.highestRssi);

                        if(last.rssi > detectionFlags.highestRssi) {

                            // A new maximum rescales every weight so the strongest sample stays at
                            // 1; otherwise only the newest sample needs a weight.
                            detectionFlags.highestRssi = last.rssi;

                            Log.d("v.qti.proximity.r10r", 
                                "New Highest RSSI: " + detectionFlags.highestRssi);

                            for(var i : measurements) {

                                i.weight = 1d * Math.exp(0.4 * (i.rssi - detectionFlags.highestRssi));
                            }
                            
                        } else {

                            last.weight = 1d * Math.exp(0.4 * (last.rssi - detectionFlags.highestRssi));
                        }
                    }

                    try {

                        synchronized(this.lock) {

                            // robustMode turns on once any weight differs from 1, which changes
                            // spatial quality and the arrival logic in computeFix.
                            this.robustMode = this.measurements.stream().anyMatch(RangingTracker::isWeighted);
                            this.updateAnchors(this.measurements);
                        }

                    } catch(ConvergenceException|MaxCountExceededException e) {

                        // When the filter fails to converge, the exception skips the assignment in
                        // updateAnchors, so the previous anchors stay in place.
                        Log.e("v.qti.proximity.d13r", "Algorithm didn't converge: " + e);
                    }
                }

                // Runs on every call in state 1, accepted sample or not, so each result carries
                // one azimuth per anchor from the current camera position.
                synchronized(this.lock) {

                    var yaws = new ArrayList<Double>();
                    var positions = new ArrayList<double[]>();

                    for(var anchor : this.anchors) {

                        var pos = anchor.toArray();

                        // Only the horizontal x and z offsets are kept; dividing both by the same
                        // positive f leaves the angle unchanged. Example: an anchor straight along
                        // -z gives 0 degrees, one along +x gives 90.
                        double[] u = new double[] {
                            pos[0] - m.position[0], 0, pos[2] - m.position[2]};

                        double f = Geometry.distance(m.position, pos);

                        u = new double[] {u[0] / f, u[1], u[2] / f};

                        yaws.add(Math.toDegrees(Math.atan2(u[0], -u[2])));
                        positions.add(pos);
                    }

                    builder.azimuths = yaws;
                    builder.targetPositions = positions;
                }
                
                if(added) {

                    double threshold = 
                        switch(m.kind) {
                            case 0 -> 1d;
                            case 1 -> 3d;
                            case 2 -> 3d;
                            case 3 -> 3d;
                            case 4 -> 3d;
                            default -> throw new IllegalStateException("Unsupported technology = " + m.kind);
                        };

                    if(builder.distance < threshold) {

                        this.state = 2;
                    }
                }
            }

            case 2 -> {

                if(added) {

                    // State 2 returns to 1 if initialized, else to 0, only when the distance rises
                    // above the same 1 or 3 threshold; a distance exactly at the threshold keeps
                    // the state.
                    double threshold = 
                        switch(m.kind) {
                            case 0 -> 1d;
                            case 1 -> 3d;
                            case 2 -> 3d;
                            case 3 -> 3d;
                            case 4 -> 3d;
                            default -> throw new IllegalStateException("Unsupported technology = " + m.kind);
                        };

                    if(builder.distance > threshold) {

                        if(this.initialized) {

                            this.state = 1;

                        } else {

                            this.state = 0;
                        }
                    }
                }
            }
        }

        return new EngineResult(builder);
    }

    /**
     * Builds the direction update for the given camera pose.
     * @param pos Camera position
     * @param dir Camera orientation
     * @return The update, if any
     */
    public final 
    Optional<EngineResult> 
    computeFix(
        double[] pos, 
        double[] dir) {

        // Arrival branch, entered once a best sample exists and either arrival is already set or
        // smoothedScore has fallen under 50. Moving more than 10 from the best sample without
        // robustMode reports status 5 with one azimuth toward it; otherwise state 0 clears arrival
        // and returns nothing, state 1 with robustMode returns nothing, and any other case falls
        // through to the checks below.
        if((this.arrived || this.smoothedScore < 50) && 
            this.bestMeasurement != null) {

            if(Geometry.distance(pos, this.bestMeasurement.position) > 10. && !this.robustMode) {

                this.arrived = true;

                // The anchors are copied once per arrival so the later recheck can compare that
                // estimate with the evolving one.
                if(this.projectedAnchors == null && this.anchors != null) {

                    synchronized(this.lock) {

                        this.projectedAnchors = this.anchors.stream()
                            .map(RealVector::copy).toList();
                    }
                }

                double[] u = new double[] {
                    this.bestMeasurement.position[0] - pos[0], 0, 
                    this.bestMeasurement.position[2] - pos[2]};

                double f = Geometry.distance(pos, this.bestMeasurement.position);
                u = new double[] {u[0] / f, u[1], u[2] / f};

                // The horizontal unit direction is rotated into the camera frame by dir, and only
                // its first component is reported.
                u = Geometry.toLocalFrame(u, dir);

                var builder = new DirectionFinderResultBuilder(this.sessionId, 5);
                builder.currentPosition = pos;
                builder.currentRotation = dir;
                builder.azimuths = SingleItemList.toList(u[0]);

                return Optional.of(new EngineResult(builder));

            } else if(this.state == 0) {

                this.arrived = false;
                return Optional.empty();

            } else if(this.state == 1 && this.robustMode) {

                return Optional.empty();
            }
        }

        if(this.needsRecheck) {

            long time = android.os.SystemClock.elapsedRealtime();

            var p0 = MatrixUtils.createRealVector(new double[] {pos[0], pos[2]});

            var p1 = TrackMath.toProjection(this.projectedAnchors.get(0));

            RealVector p2;

            synchronized(this.lock) {

                p2 = TrackMath.toProjection(this.anchors.get(0));
            }

            var v0 = p1.subtract(p0);
            var v1 = p2.subtract(p0);

            // Angle between the stored and the current anchor direction.
            double dot = v0.dotProduct(v1);
            double det = v0.getNorm();

            // Angle at the camera between the directions to the stored and current first anchor,
            // in degrees from 0 to 180. Example: v0 = (1, 0) and v1 = (0, 1) give a dot product of
            // 0 and 90 degrees.
            double t = Math.toDegrees(Math.acos(dot / (det * v1.getNorm())));
            t = t > 180 ? 360 - t : t;

            boolean isMoving = 
                time - this.lastMotionTime > 30_000L;

            double score = this.smoothedScore;

            // && binds tighter than ||, so the recheck continues while smoothedScore is at most
            // 500, or while the angle is at most 60 degrees and no more than 30 s have passed
            // since lastMotionTime; it ends when the score exceeds 500 and either the anchor
            // turned more than 60 degrees or 30 s have passed.
            if(!(score > 500) || !(t > 60) && !isMoving) {

                var builder = new DirectionFinderResultBuilder(this.sessionId, 6);
                // The recheck is only armed after an arrival, which needs bestMeasurement and so
                // an accepted sample, so measurements is not empty here.
                builder.distance = this.measurements.get(this.measurements.size() - 1).score;
                builder.currentPosition = pos;
                builder.currentRotation = dir;

                return Optional.of(new EngineResult(builder));

            } else {

                // Ending the recheck discards the snapshot so the next arrival takes a fresh copy.
                this.needsRecheck = false;
                this.projectedAnchors = null;
            }
        }

        // Normal tracking output, produced only in state 1, after updateAnchors has run at least
        // once, and while not arrived.
        if(!this.arrived && this.state == 1 && 
            this.anchors != null && this.anchorsReady) {

            var lu = new ArrayList<Double>();
            var lv = new ArrayList<Double>();
            var positions = new ArrayList<double[]>();

            var i = this.measurements.get(this.measurements.size() - 1);
            double distance = i.score;
            var rows = new ArrayList<String[]>();
            long time;

            synchronized(this.lock) {

                // With availability between 50 and 400, the reported distance is the geometric
                // distance from the camera to the first anchor instead of the last ranged score.
                if(!this.arrived && this.smoothedScore < 400 && this.smoothedScore > 50) {

                    distance = Geometry.distance(pos, 
                        this.anchors.get(0).toArray());
                }

                time = android.os.SystemClock.elapsedRealtime();

                for(var anchor : this.anchors) {

                    var pos1 = anchor.toArray();

                    double[] u = new double[] {
                        pos1[0] - pos[0], 0, pos1[2] - pos[2]};

                    double f = Geometry.distance(pos, pos1);
                    u = new double[] {u[0] / f, u[1], u[2] / f};

                    // lu receives the first and lv the second component of each camera-frame
                    // direction; they are reported as azimuths and elevations.
                    var ru = Geometry.toLocalFrame(u, dir);

                    lu.add(ru[0]);
                    lv.add(ru[1]);
                    positions.add(pos1);

                    if(this.context.logger != null) {

                        // Rows are only gathered here; they are handed to the logger after lock is
                        // released.
                        rows.add(new String[] {
                            Long.toString(time),
                            "0",
                            "942",
                            Double.toString(i.score), //Measured distance
                            Double.toString(pos[0]), //Camera x
                            Double.toString(pos[1]), //Camera y
                            Double.toString(pos[2]), //Camera z
                            Double.toString(Math.toDegrees(Math.atan2(u[0], -u[2]))),
                            Double.toString(pos1[0]), //Anchor x
                            Double.toString(pos1[1]), //Anchor y
                            Double.toString(pos1[2]), //Anchor z
                        });
                    }
                }
            }

            var callback = this.context.logger;

            if(callback != null && !rows.isEmpty()) {

                // Appending under the logger's own lock, outside this.lock, means this method
                // never holds both locks at once.
                try {

                    callback.lock.lock();
                    callback.pending.addAll(rows);

                } finally {

                    callback.lock.unlock();
                }
            }

            var builder = new DirectionFinderResultBuilder(this.sessionId, this.state);
            builder.distance = distance;
            builder.azimuths = lu;
            builder.elevations = lv;
            builder.targetPositions = positions;
            builder.currentPosition = pos;
            builder.currentRotation = dir;
            // State and position state describe the newest accepted sample, not the pose passed
            // in.
            builder.state = LogUtils.stateOf(i.kind, i.rssi);
            builder.positionState = this.clusterSummary.method;

            return Optional.of(new EngineResult(builder));
        }

        // No result when not in state 1, when arrived, or before the anchors are ready.
        return Optional.empty();
    }

    /**
     * Replaces anchors with the filter's output for the given samples and the current cluster
     * summary, then logs each anchor unless arrived; processMeasurement calls it while holding
     * lock.
     */
    public final void updateAnchors(ArrayList<Track> measurements) {
        
        this.anchors = this.context.filter.update(measurements, this.clusterSummary);

        if(!this.anchorsReady) {

            this.anchorsReady = true;
        }

        if(this.context.logger != null && !this.arrived) {

            long time = SystemClock.elapsedRealtime();

            // Each anchor must have at least three entries, which are logged as x, y and z.
            for(var i : this.anchors) {

                this.context.logger.write(
                    new String[] {
                        Long.toString(time),
                        "0",
                        "930",
                        Double.toString(i.getEntry(0)), 
                        Double.toString(i.getEntry(1)), 
                        Double.toString(i.getEntry(2))});
            }
        }
    }

    /**
     * Runs every second on the executor: computes availability and ranging quality, which also
     * advance the smoothed scores, plus spatial quality, then logs and publishes them, emits
     * status 3 or 4 results by availability and state, and may arm the recheck. Any exception,
     * including the range checks below, is logged and ends that run early, skipping the later
     * notifications.
     */
    public final void
    reportMetrics() {

        try {

            long time = SystemClock.elapsedRealtime();
            double quality = 0, availability = 0;

            synchronized(this.recentMeasurements) {

                // Both calls update smoothed state, so each tick advances smoothedScore and
                // smoothedQuality once.
                quality = computeRangingQuality(this.recentMeasurements, time);
                availability = computeAvailability(this.recentMeasurements, time);
            }

            var spatialQuality = computeSpatialQuality(this.measurements);
        
            if(this.context.logger != null) {

                // smoothedScore is divided by 10 and smoothedQuality multiplied by 100 so both are
                // logged on a 0 to 100 scale.
                this.context.logger.write(new String[] {
                    Long.toString(time),
                    "0",
                    "950",
                    Double.toString(this.smoothedScore / 10.0), //Availability score 
                    Double.toString(this.smoothedQuality * 100), //Quality score
                    Double.toString(spatialQuality)}); //Spatial score 
            }

            var builder = new DirectionFinderMetricsBuilder(this.sessionId);

            /**
             * Quality of the ranging system
             * based on recent messages.
             */
            if(quality < 0.0 || quality > 100.0) {

                throw new IllegalArgumentException("Provided ranging quality value must be in [0.0, 100.0]");
            }

            builder.rangingQuality = quality;

            /**
             * Availability of the ranging system
             * based on recent messages.
             */
            if(availability < 0.0 || availability > 100.0) {

                throw new IllegalArgumentException("Provided ranging availability value must be in [0.0, 100.0]");
            }

            builder.rangingAvailability = availability;

            /**
             * Spatial movement quality 
             * of the ranging session.
             */
            if(spatialQuality < 0.0 || spatialQuality > 100.0) {

                throw new IllegalArgumentException("Provided spatial movement quality value must be in [0.0, 100.0]");
            }

            builder.spatialMovementQuality = spatialQuality;

            var msg = new EngineMetrics(builder);
            this.context.callback.onMetrics(msg);

            // Without accepted samples the status results carry the engine's zero position and
            // identity rotation.
            double[] anchor = this.measurements.isEmpty() ? 
                DirectionFinderEngine.ZERO_POSITION : this.measurements.get(this.measurements.size() - 1).position;

            double[] dir = this.measurements.isEmpty() ? DirectionFinderEngine.IDENTITY_ROTATION :
                this.measurements.get(this.measurements.size() - 1).orientation;

            // Mid-range availability in state 0 yields a status 3 result on every tick.
            if(!this.arrived && this.smoothedScore < 400 && this.smoothedScore > 50 &&
                this.state == 0) {

                var update = new DirectionFinderResultBuilder(this.sessionId, 3);
                update.currentPosition = anchor;
                update.currentRotation = dir;

                var distanceMsg = new EngineResult(update);

                this.context.callback.onResult(distanceMsg);
            }

            // Below 50, state 0 without arrival also yields status 3, and state 1 in robustMode
            // yields status 4; both paths clear arrived.
            if(this.smoothedScore < 50) {

                if(!this.arrived && this.state == 0) {

                    this.arrived = false;

                    var update = new DirectionFinderResultBuilder(this.sessionId, 3);
                    update.currentPosition = anchor;
                    update.currentRotation = dir;

                    var distanceMsg = new EngineResult(update);

                    this.context.callback.onResult(distanceMsg);
                    
                } else if(this.state == 1 && this.robustMode) {

                    this.arrived = false;

                    var update = new DirectionFinderResultBuilder(this.sessionId, 4);
                    update.currentPosition = anchor;
                    update.currentRotation = dir;

                    var distanceMsg = new EngineResult(update);

                    this.context.callback.onResult(distanceMsg);
                }
            }

            // Once availability recovers above 500 after an arrival, arrival ends; if the first
            // anchor's direction from the last sample's position has turned less than 60 degrees
            // from the snapshot, the recheck is armed with the current time.
            if(this.arrived && this.smoothedScore > 500) {

                this.arrived = false;

                var p0 = MatrixUtils.createRealVector(new double[] {anchor[0], anchor[2]});
                var p1 = TrackMath.toProjection(this.projectedAnchors.get(0));

                RealVector p2;

                synchronized(this.lock) {

                    p2 = TrackMath.toProjection(this.anchors.get(0));
                }

                var v0 = p1.subtract(p0);
                var v1 = p2.subtract(p0);

                double dot = v0.dotProduct(v1);
                double det = v0.getNorm();

                double t = Math.toDegrees(Math.acos(dot / (det * v1.getNorm())));
                t = t > 180 ? 360 - t : t;

                if(t < 60) {

                    this.lastMotionTime = time;
                    this.needsRecheck = true;
                }
            }

        } catch(Exception e) {

            Log.e("v.qti.proximity.d13r", 
                "Metrics: crashed = " + Log.getStackTraceString(e));
        }
    }

    /**
     * Strictly under 2000 ms old; timestamps later than the reference give a negative difference
     * and also pass.
     */
    public static 
    boolean 
    isWithinTwoSeconds(
        long referenceTimestamp,
        Track measurement) {

        return referenceTimestamp - measurement.timestamp < 2_000;
    }

    /**
     * Same test with a 1000 ms window, used by computeAvailability.
     */
    public static 
    boolean 
    isRecent(
        long t,
        Track m) {

        return t - m.timestamp < 1_000;
    }

    /**
     * True only when the score equals neither bound, so every sample tied with the maximum or
     * minimum is removed, not just one of each.
     */
    public static
    boolean 
    differsFromBounds(
        double max, double min, 
        Track m) {

        return m.score != max && m.score != min;
    }

    /**
     * Exact comparison: a weight computed as exp(0) is exactly 1, so samples at the highest RSSI
     * count as unweighted.
     */
    public static
    boolean
    isWeighted(
        Track m) {

        return m.weight != 1.0;
    }

    /**
     * Counts samples from the last second, scales the count by a factor for the newest sample's
     * kind, caps it at 1000, smooths it into smoothedScore and returns that rounded to tens on a 0
     * to 100 scale. An empty list returns 0 without touching the smoothed value.
     */
    public final double 
    computeAvailability(
        ArrayList<Track> list,
        long currentTimeMs) {

        if(list.isEmpty()) {

            return 0;
        }

        int technology = list.get(list.size() - 1).kind;

        long _1Hz = list.stream()
            .filter(k -> isRecent(currentTimeMs, k)).count();
    
        int weight = switch(technology) {

            case 0 -> 120;
            case 1 -> 350;
            case 2 -> 200;
            case 3 -> 512;
            case 4 -> 150;
            default -> throw new IllegalStateException(
                "Unsupported technology = " + technology);
        };

        // Example: kind 1 with 2 recent samples gives 700; with 3 it gives 1050, capped to 1000.
        long score = Math.min(_1Hz * weight, 1_000L);

        // Running mean over the first ten samples, exponential smoothing afterwards.
        if(this.availabilityCount < 10) {

            // The increment runs before the division, so the nth call averages n scores. Example:
            // a mean of 300 over 2 calls and a score of 600 give (600 + 600) / 3 = 400.
            this.smoothedScore = 
                (this.smoothedScore * this.availabilityCount + score) 
                    / ++this.availabilityCount;

        } else {
            
            var alpha = 0.2d;
            // After ten calls each new score moves the value 20% of the way. Example: 400 and a
            // score of 1000 give 520.
            this.smoothedScore = alpha * score + (1.0 - alpha) * this.smoothedScore;
        }

        // Example: a smoothed value of 437 rounds to 4, so 40 is returned.
        score = Math.round(this.smoothedScore / 100);
        
        return score * 10;
    }

    /**
     * Compares how widely the samples are spread in space with a per-kind resolution and returns a
     * multiple of 10 capped at 90 when the spread is not negative; an empty list gives 0.
     */
    public final double 
    computeSpatialQuality(
        ArrayList<Track> measurements) {

        if(measurements.isEmpty()) {

            return 0;
        }

        double dynamicRange, score;

        int t = measurements.get(measurements.size() - 1).kind;

        if(this.robustMode) {

            dynamicRange = Geometry.dynamicRange(measurements);
        
        } else {

            dynamicRange = Double.POSITIVE_INFINITY;
    
            // Without robustMode the spread is the smallest extent over the 18 projections for i =
            // 0, 5, ..., 85.
            for(int i=0; i<90; i+=5) {
    
                dynamicRange = Math.min(dynamicRange, 
                    QualityStats.extent(QualityStats.project(measurements, i)));
            }
        }

        double resolution = 
            switch(t) {

                case 0 -> 2d;
                case 1 -> 4d;
                case 2 -> 5d;
                case 3 -> 5d;
                case 4 -> 5d;
                default -> throw new IllegalStateException("Unsupported technology = " + t);
            };

        // Example: a spread of 1.3 with kind 1's resolution of 4 gives 0.325, rounded to 0.3, so
        // 30; spreads that reach the resolution score 100 before the cap of 90.
        score = Math.round((dynamicRange / resolution) 
            * 10.0d) / 10.0d;

        score *= 100.;

        score = Math.min(score, 90.0);

        return score;
    }

    /**
     * Measures how closely recent ranging values agree: of the samples from the last 2 s it keeps
     * the newest windowSize of the policy for the newest sample's kind, turns their spread into a
     * dispersion from 0 to 1, smooths it into smoothedQuality and returns a multiple of 10 up to
     * 90.
     */
    public final double 
    computeRangingQuality(
        ArrayList<Track> measurements,
        long referenceTimestamp) {

        if(measurements.isEmpty()) {

            return 0;
        }

        var last = measurements.get(measurements.size() - 1);
        int technology = last.kind;

        int expectedSamples = 
            switch(technology) {

                case 0 -> RttPolicy.UNBOUNDED.windowSize;
                case 1 -> RttPolicy.LONG_WINDOW.windowSize;
                case 2 -> RttPolicy.DEFAULT.windowSize;
                case 3 -> RttPolicy.UNBOUNDED_HALF_RATIO.windowSize;
                case 4 -> RttPolicy.SINGLE_SAMPLE.windowSize;
                default -> RttPolicy.DEFAULT.windowSize;
        };

        var recentMeasurements = measurements.stream().filter(
            k -> isWithinTwoSeconds(referenceTimestamp, k)).toList();

        // This is the start index, so subList keeps the last expectedSamples entries, or all of
        // them when fewer are recent. Example: 12 recent samples and a window of 8 start at index
        // 4.
        int availableSamples = 
            Math.max(0, recentMeasurements.size() - expectedSamples);

        double dispersion = 0d;

        if(!recentMeasurements.isEmpty()) {

            if(last.kind == 0) {

                var stable = recentMeasurements.subList(
                    availableSamples, recentMeasurements.size());

                double max = stable.stream()
                    .mapToDouble(Track::getScore).max()
                    .orElse(Double.POSITIVE_INFINITY);

                double min = stable.stream()
                    .mapToDouble(Track::getScore).min()
                    .orElse(Double.NEGATIVE_INFINITY);

                // A spread of 0 gives infinity and is capped to 1; a spread of 0.5 gives 1; a
                // spread of 4 gives 0.25.
                dispersion = Math.min(1d / (max - min), 1d);
    
            } else {
    
                var stable = recentMeasurements.subList(
                    availableSamples, recentMeasurements.size());

                // Other kinds need at least four samples, or dispersion stays 0 for this tick.
                if(stable.size() >= 4) {

                    double max = stable.stream()
                        .mapToDouble(Track::getScore).max()
                        .orElse(Double.POSITIVE_INFINITY);
    
                    double min = stable.stream()
                        .mapToDouble(Track::getScore).min()
                        .orElse(Double.NEGATIVE_INFINITY);
    
                    // Ignore the extreme values before measuring the spread.
                    var filtered = stable.stream()
                        .filter(k -> differsFromBounds(max, min, k)).toList();
    
                    // If every sample ties with an extreme, filtered is empty, the difference is
                    // infinite and the dispersion is 0.
                    dispersion = Math.min(1d / (
                        filtered.stream().mapToDouble(
                            Track::getScore).max().orElse(Double.POSITIVE_INFINITY) - 
                        filtered.stream().mapToDouble(
                            Track::getScore).min().orElse(Double.NEGATIVE_INFINITY)), 1d);
                }
            }
        }

        // Same ten-call running mean followed by 20% smoothing as in computeAvailability, applied
        // even when dispersion stayed 0.
        if(this.qualityCount < 10) {

            this.smoothedQuality = 
                (this.smoothedQuality * this.qualityCount + dispersion) 
                    / ++this.qualityCount;

        } else {
            
            var alpha = 0.2d;
            this.smoothedQuality = alpha * dispersion + (1.0 - alpha) * this.smoothedQuality;
        }

        // Example: a smoothed value of 0.37 gives round(3.7) = 4, so 0.4 and a quality of 40;
        // values from 0.9 up are capped at 90.
        double quality = 
            Math.round(this.smoothedQuality * 10) / 10.0d;

        quality *= 100;

        quality = Math.min(quality, 90.0);

        return quality;
    }
}
