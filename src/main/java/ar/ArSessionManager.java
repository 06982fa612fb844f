/*
 * Runs an ARCore session, polls its frames on a single background thread and hands each
 * timestamped device pose to two optional consumers. start() creates the session if none exists,
 * configures and resumes it, then schedules updateFrame to repeat 30 ms after each run finishes.
 * updateFrame reads the pose and tracking status and forwards them to dataCallback and
 * frameListener. The running flag, set in the constructor, gates both the scheduling and every
 * update. The session and both consumers are public fields read from the executor thread.
 */
package ar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import tracking.TrackingDataCallback;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

import compat.ContextPermissions;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ArSessionManager {
    public final Context context;
    public Session session;
    public FrameListener frameListener;
    /**
     * Set true at construction, so start() schedules polling. Clearing it turns each pending
     * updateFrame into a no-op but does not cancel the scheduled task.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * With one thread, updateFrame calls never overlap.
     */
    public final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    public ScheduledFuture updateTask;

    public ArSessionManager(final Context appContext) {
        context = appContext;
        running.set(true);
    }

    /**
     * Only a PAUSED state carries a failure reason worth mapping. STOPPED, or a reason not listed,
     * falls through to NONE, so NONE covers both a paused camera with no reason and a stopped one.
     */
    public static TrackingStatus mapTrackingState(Camera camera) {
        if (camera.getTrackingState() == TrackingState.TRACKING) {
            return TrackingStatus.TRACKING;
        } else if (camera.getTrackingState() == TrackingState.PAUSED) {
            switch (camera.getTrackingFailureReason()) {
                case NONE:
                    return TrackingStatus.NONE;
                case BAD_STATE:
                    return TrackingStatus.BAD_STATE;
                case INSUFFICIENT_LIGHT:
                    return TrackingStatus.INSUFFICIENT_LIGHT;
                case EXCESSIVE_MOTION:
                    return TrackingStatus.EXCESSIVE_MOTION;
                case INSUFFICIENT_FEATURES:
                    return TrackingStatus.INSUFFICIENT_FEATURES;
                case CAMERA_UNAVAILABLE:
                    return TrackingStatus.CAMERA_UNAVAILABLE;
            }
        }

        return TrackingStatus.NONE;
    }

    /**
     * Requires a non-null session. BLOCKING update mode makes session.update() wait for the next
     * camera frame, so the polling thread is paced by the camera rather than spinning.
     */
    public final void configureSession() {
        Log.d("v.qti.proximity.a10t", "configureSession");
        Config config = session.getConfig();

        config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);
        config.setUpdateMode(Config.UpdateMode.BLOCKING);
        config.setTextureUpdateMode(Config.TextureUpdateMode.EXPOSE_HARDWARE_BUFFER);
        config.setDepthMode(Config.DepthMode.DISABLED);
        config.setAugmentedImageDatabase(null);
        config.setInstantPlacementMode(Config.InstantPlacementMode.DISABLED);

        session.configure(config);

        // Picks the first supported back-facing 30 fps camera config. If no config matches, the
        // empty list makes get(0) throw.
        CameraConfigFilter filter = new CameraConfigFilter(session);
        filter.setTargetFps(EnumSet.of(CameraConfig.TargetFps.TARGET_FPS_30));
        filter.setFacingDirection(CameraConfig.FacingDirection.BACK);
        List<CameraConfig> cameraConfigs = session.getSupportedCameraConfigs(filter);
        session.setCameraConfig(cameraConfigs.get(0));
    }

    public TrackingDataCallback dataCallback;

    public final void updateFrame() {
        if (running.get()) {
            try {
                final Frame frame = session.update();
                final Camera camera = frame.getCamera();

                // Frames with a zero timestamp are skipped entirely, so neither consumer sees
                // them.
                if (frame.getTimestamp() != 0) {
                    final long tsNanos = frame.getTimestamp();
                    // Integer division truncates: 1_234_567_890 ns becomes 1234 ms.
                    final long timeMs = tsNanos / 1_000_000L;

                    // The Android sensor pose is the device pose in world space, not the
                    // display-oriented camera pose.
                    final Pose arPose = frame.getAndroidSensorPose();

                    // Widens ARCore's float arrays to doubles. Translation has three elements and
                    // the quaternion four, in x, y, z, w order.
                    final double[] translation = new double[arPose.getTranslation().length];
                    for (int i = 0; i < translation.length; i++) translation[i] = arPose.getTranslation()[i];

                    final double[] quaternion = new double[arPose.getRotationQuaternion().length];
                    for (int i = 0; i < quaternion.length; i++) quaternion[i] = arPose.getRotationQuaternion()[i];

                    final TrackingStatus status = mapTrackingState(camera);

                    // Only frames in the TRACKING state reach dataCallback, whereas frameListener
                    // receives every timestamped frame along with its status.
                    if (status == TrackingStatus.TRACKING && dataCallback != null) {
                        // Ten fields in fixed order: milliseconds, nanoseconds, the constant
                        // "910", quaternion x, y, z, w, then translation x, y, z.
                        final String[] arStamp = {Long.toString(timeMs), Long.toString(tsNanos), "910",
                                Double.toString(quaternion[0]), Double.toString(quaternion[1]), Double.toString(quaternion[2]), Double.toString(quaternion[3]),
                                Double.toString(translation[0]), Double.toString(translation[1]), Double.toString(translation[2])
                        };

                        dataCallback.onData(arStamp);
                    }

                    if (frameListener != null) {
                        final TrackingSample sample = new TrackingSample(status, timeMs, translation, quaternion);
                        frameListener.onFrame(sample);
                    }
                }
            } catch (CameraNotAvailableException ex) {
                // Logged only; the next scheduled call simply tries again.
                Log.e("v.qti.proximity.a10t", "Camera Not Available", ex);
            } catch (Exception e) {
                // Catching everything keeps the periodic task alive, since an exception escaping a
                // scheduleWithFixedDelay task suppresses all later runs.
                Log.e("v.qti.proximity.a10t", "Exception = " + e);
            }
        }
    }

    public final void start() {
        // A session is created only once, unless a failed resume earlier cleared it.
        if (session == null) {
            Exception exception = null;
            String message = null;
                try {
                    // The availability and permission checks only log warnings. Creation proceeds
                    // regardless, and the Session constructor raises the specific exceptions
                    // caught below.
                    if (ArCoreApk.getInstance().checkAvailability(context) != ArCoreApk.Availability.SUPPORTED_INSTALLED) {
                        Log.w("v.qti.proximity.a10t", "ArCore is not installed. Please install it");
                    }

                    int permissionCheck = ContextPermissions.checkPermission(context, Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.w("v.qti.proximity.a10t", "Camera Permission missing. Please provide camera permission.");
                    }

                    session = new Session(context);
                } catch (UnavailableArcoreNotInstalledException e) {
                    message = "Please install ARCore";
                    exception = e;
                } catch (UnavailableApkTooOldException e) {
                    message = "Please update ARCore";
                    exception = e;
                } catch (UnavailableSdkTooOldException e) {
                    message = "Please update this app";
                    exception = e;
                } catch (UnavailableDeviceNotCompatibleException e) {
                    message = "This device does not support AR";
                    exception = e;
                } catch (Exception e) {
                    message = "Failed to create AR session";
                    exception = e;
                }
            // A message is set exactly when creation threw, so start returns with session still
            // null and nothing scheduled.
            if (message != null) {
                Log.e("v.qti.proximity.a10t", "Exception creating session", exception);
                return;
            }
        }

        try {
            // Runs on every start, even when reusing an existing session.
            configureSession();
            session.resume();
        } catch (CameraNotAvailableException | SecurityException e) {
            Log.e("v.qti.proximity.a10t", "Failed to resume session", e);
            // Closing and clearing the session lets the next start() build a fresh one.
            session.close();
            session = null;
            return;
        }

        if (running.get()) {
            // An initial delay of 0 runs the first update immediately. updateTask holds the handle
            // of the most recently scheduled task.
            updateTask = executor.scheduleWithFixedDelay(this::updateFrame, 0, 30, TimeUnit.MILLISECONDS);
        }
    }
}
