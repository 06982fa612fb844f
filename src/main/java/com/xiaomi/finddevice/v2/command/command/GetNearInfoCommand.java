/*
 * Runs one near-info location request and streams each fix back as a JSON reply. onExecute checks
 * location permission and picks a location client, using the original client while the user is
 * still locked. It then starts a private handler thread that may force high-accuracy location mode
 * and registers the listener. Every location error, and every fix whose reply succeeds, adds one
 * to a shared counter. Teardown runs once, guarded by an atomic flag, when that counter reaches
 * the cloud-controlled count, when the 60-second timeout fires, or when the command is stopped; it
 * restores the location mode and quits the thread.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.UserManager;
import android.provider.Settings;

import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationListener;
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper;
import com.xiaomi.finddevice.coreserver.business.sync.ReportOnlineBroadCastBusiness;
import com.xiaomi.finddevice.v2.SystemControlService;

import app.bluetooth.NativePolicy;
import app.bluetooth.FindDeviceEnums;
import finddevice.FindExecutor;
import app.proxy.Logger;
import app.device.common.PermissionUtil;
import app.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNearInfoCommand extends CommandBase2 {

    /**
     * 定位时长，1min
     */
    private static final int GET_LOCATION_DURATION_IN_MILLISEC = 60 * 1000;

    /**
     * 指令类型
     */
    private static final int GET_NEAR_INFO_COMMAND_TYPE = 9;

    /**
     * Flips from false to true once in endGettingLocation, so teardown runs at most once even when
     * the count, the timeout and a stop all arrive.
     */
    private final AtomicBoolean mFinished;
    /**
     * Runs the start runnable, the timeout and the stop runnable on one thread, in the order they
     * were posted.
     */
    private final Handler mLocateHandler;
    /**
     * Read once at construction and compared for equality with mLocationCount. A value of zero or
     * below never matches, so only the timeout or a stop can end the command.
     */
    private final int mCloudControlLocationCount;
    private final boolean mIsAutoLocalLocate;
    /**
     * Counts location errors plus fixes whose reply succeeded. It is incremented from listener
     * callbacks and from the foreground executor, hence atomic.
     */
    private final AtomicInteger mLocationCount;

    /**
     * Holds the location mode read before any change, or -1 if the setting is absent; teardown
     * writes it back only when it is not -1.
     */
    private int mInitialLocationMode;
    /**
     * Guarded by mStopLock together with mExecutionStopper, so a stop is never lost, whether it
     * arrives before or after the stopper is installed.
     */
    private boolean mStopped;
    private Runnable mExecutionStopper;
    private final Object mStopLock = new Object();

    private Map<String, Boolean> mInitialProvidersState = new HashMap<>();
    private FindDeviceLocationClient locationClient;
    private final NearInfoLocationListener mListener;

    /**
     * Each constant carries a fixed int from 0 to 3. getAllConstants builds a new array on each
     * call, in declaration order.
     */
    public enum CoordinateType {
        ORDINARY(0),  // 原始坐标
        GOOGLE(1),    // 谷歌坐标
        BAIDU(2),     // 百度坐标
        AUTONAVI(3);  // 高德坐标

        public final int value;
        CoordinateType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        public static CoordinateType[] getAllConstants() {
            return new CoordinateType[]{ORDINARY, GOOGLE, BAIDU, AUTONAVI};
        }
    }

    public GetNearInfoCommand(Context context, CommandRequest info) {
        super(context, info);
        mFinished = new AtomicBoolean(false);
        // seq 1 or 2 (LocateTriggers) marks an automatic local locate, which leaves the device location
        // mode unchanged.
        mIsAutoLocalLocate = commandInfo.seq == 1 || commandInfo.seq == 2;
        mLocationCount = new AtomicInteger(0);

        // Started here, so each instance owns a looper that must be quit, either in teardown or on
        // the missing-permission path in onExecute.
        HandlerThread handlerThread = new HandlerThread(this.getClass().getName());
        handlerThread.start();
        mLocateHandler = new Handler(handlerThread.getLooper());
        // A snapshot taken at construction; later policy changes do not affect this command.
        mCloudControlLocationCount = NativePolicy.getInstance().locationCount;

        mListener = new NearInfoLocationListener();
    }

    @Override
    public short onGetBinaryName() {
        return GET_NEAR_INFO_COMMAND_TYPE;
    }

    @Override
    public String onGetStringName() {
        return "nearinfo";
    }

    @Override
    public byte[] onGetBinaryReplyContentBody(Object reply) {
        // Every reply reaching this path must be a ReplyPayload, or the cast throws.
        return ((ReplyPayload) reply).getBinaryContent();
    }

    @Override
    public JSONObject onGetJSONReplyContentBody(Object reply) {
        // The location replies built by the listener are JSONObjects and are passed through
        // unchanged; any other reply must be a ReplyPayload.
        if (reply instanceof JSONObject) {
            return (JSONObject) reply;
        }
        return ((ReplyPayload) reply).getJSONContent();
    }

    @Override
    public byte onGetBinaryReplyType(Object reply) {
        return ((ReplyPayload) reply).getBinaryReplyType();
    }

    @Override
    public String onGetStringReplyType(Object reply) {
        // JSONObject replies are reported with the type "receipt"; other replies supply their own
        // type.
        if (reply instanceof JSONObject) {
            return "receipt";
        } else {
            return ((ReplyPayload) reply).getStringReplyType();
        }
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();

        // Without permission nothing else would quit the looper, so it is quit here. No start
        // notification is sent, which keeps it paired with the end notification in teardown.
        if (!PermissionUtil.hasLocationPermissions(getContext())) {
            Logger.warn("has no locate permission. ");
            mLocateHandler.getLooper().quit();
            return StepResult.FINISHED;
        }
        SystemControlService.notifyStartLocating(getContext(), commandInfo.seq);
        try {
            // While the user is locked, the original client is used; otherwise the other client
            // from LocationBusiness.
            if (isDirectBootMode()) {
                Logger.debug("direct boot, use original location");
                locationClient = LocationBusiness.getInstance().getOriginalLocationClient(getContext());
            } else {
                Logger.debug("use baidu or auto-navi location");
                locationClient = LocationBusiness.getInstance().getLocationClient(getContext());
            }
        } catch (Exception exception) {
            Logger.info("location init failed", exception);
        }
        startToGetAndReportLocation();
        // Started whether or not the location client was created.
        ReportOnlineBroadCastBusiness.getInstance().startSyncAccessoryOnlineMission(getContext());
        // CONTINUE keeps the command running; endGettingLocation later finishes it through
        // finishExecution.
        return StepResult.CONTINUE;
    }

    private boolean isDirectBootMode() {
        UserManager userManager = (UserManager) getContext().getSystemService(Context.USER_SERVICE);
        return !userManager.isUserUnlocked();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The stopper only posts to the handler, so teardown runs on the handler thread and not
        // under this lock.
        synchronized (mStopLock) {
            this.mStopped = true;
            if (mExecutionStopper != null) {
                mExecutionStopper.run();
                mExecutionStopper = null;
            }
        }
    }

    private void startToGetAndReportLocation() {
        mLocateHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = getContext().getContentResolver();

                // This runnable is posted before any teardown runnable can be, so the mode is read
                // before teardown tries to restore it.
                mInitialLocationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE,
                        -1);

                // Only commands whose seq is neither 1 nor 2 force high-accuracy mode;
                // the previous mode is read first so teardown can put it back.
                if (!mIsAutoLocalLocate) {
                    Settings.Secure.putInt(contentResolver,
                            Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                }
                // 开始定位
                Logger.info("get location start. location interval: "
                        + NativePolicy.getInstance().locationInterval
                        + "; location count: "
                        + NativePolicy.getInstance().locationCount);
                try {
                    // Any exception here, including one from a null client, is logged and leaves
                    // the timeout as the end trigger.
                    locationClient.setLocationInterval(NativePolicy.getInstance().locationInterval, false);
                    locationClient.registerListenerAndStartLocation(mListener);
                } catch (Exception e) {
                    Logger.info("location start failed", e);
                }
            }
        });

        // Fires 60 000 ms after scheduling unless another trigger ends the command first; teardown
        // then removes it along with all other pending messages.
        mLocateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.warn("Get location duration end. ");
                endGettingLocation();
            }
        }, GET_LOCATION_DURATION_IN_MILLISEC);

        synchronized (mStopLock) {
            mExecutionStopper = new Runnable() {
                @Override
                public void run() {
                    mLocateHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.warn("Kill. ");
                            endGettingLocation();
                        }
                    });
                }
            };
            // Covers an onStop that ran before this block: its flag is seen here and teardown is
            // posted at once.
            if (mStopped) {
                mExecutionStopper.run();
                mExecutionStopper = null;
            }
        }
    }

    private JSONObject buildLocationInfo(LocationResult result, int coordinate) throws JSONException {
        JSONObject location = new JSONObject();
        // For example, lng 116.3, lat 39.9, accuracy 30 and an unknown coordinate type give
        // {"longitude":116.3,"latitude":39.9,"accuracy":30,"coordinate":-1}.
        location.put("longitude", result.lng);
        location.put("latitude", result.lat);
        location.put("accuracy", result.accuracy);
        location.put("coordinate", coordinate);
        return location;
    }

    private void endGettingLocation() {
        // Only the first caller proceeds; later callers, such as the timeout after the count was
        // reached, just log and return.
        if (!mFinished.compareAndSet(false, true)) {
            Logger.debug("GetNearInfoCommand is finished");
            return;
        }

        synchronized (mStopLock) {
            // Clearing the stopper means a later onStop finds nothing to run and posts nothing to
            // the quitting looper.
            mExecutionStopper = null;
        }

        if (locationClient != null) {
            locationClient.unRegisterListener(mListener);
        }
        // Restored even for automatic locates, which did not change the mode; writing back the
        // value that was read leaves it as it was.
        if (mInitialLocationMode != -1) {
            Settings.Secure.putInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE,
                    mInitialLocationMode);
        }

        ContentResolver contentResolver = getContext().getContentResolver();
        for (Map.Entry<String, Boolean> entry : mInitialProvidersState.entrySet()) {
            Settings.Secure.setLocationProviderEnabled(contentResolver, entry.getKey(), entry.getValue());
        }

        // finishExecution is called before the handler work is cleared, so the command is marked
        // done even if teardown runs on the handler thread itself.
        finishExecution();
        // Drops the pending timeout when another trigger ended the command first.
        mLocateHandler.removeCallbacksAndMessages(null);
        mLocateHandler.getLooper().quit();
        // Pairs with notifyStartLocating in onExecute and uses the same seq.
        SystemControlService.notifyEndLocating(getContext(), commandInfo.seq);
    }

    public static abstract class ReplyPayload {
        public abstract String getStringReplyType();

        public abstract byte getBinaryReplyType();

        public abstract JSONObject getJSONContent();

        public abstract byte[] getBinaryContent();
    }

    /**
     * Unknown names give -1. A null name makes the String switch throw NullPointerException, which
     * onReceiveLocation catches and logs.
     */
    private int getCoordinateType(String type) {
        switch (type) {
            case "autonavi": {
                return LocateCommand.MapProvider.AUTONAVI.getCode();
            }
            case "baidu": {
                return LocateCommand.MapProvider.BAIDU.getCode();
            }
            case "original": {
                return LocateCommand.MapProvider.ORDINARY.getCode();
            }
            default: {
                return -1;
            }
        }
    }

    public class NearInfoLocationListener extends FindDeviceLocationListener {

        @Override
        public void onLocationError(String err) {
            if (locationClient != null) {
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(),
                        null, "nearinfo指令定位", false,
                        err, null);
            }
            Map<String, Object> eventMap = new HashMap<>();
            // The event type is the listener's simple class name, NearInfoLocationListener.
            eventMap.put("type", GetNearInfoCommand.NearInfoLocationListener.this.getClass().getSimpleName());
            eventMap.put("result", "failed");
            eventMap.put("failed_reason", err);
            StatTracker.getInstance().recordEvent("command_exec_event", eventMap);
            // 定位失败
            if (mLocationCount.addAndGet(1) == mCloudControlLocationCount) {
                Logger.debug("finish location..error");
                endGettingLocation();
            }
        }

        @Override
        public void onReceiveLocation(final LocationResult locationResult) {
            Logger.debug("report location");

            // A null result is neither replied nor counted.
            if (locationResult == null) {
                return;
            }
            // Cached results are left out of the statistics but are still replied and counted.
            if (locationClient != null && !locationResult.isFromCache()) {
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(),
                        locationResult, "nearinfo指令定位", true,
                        "", null);
            }
            try {
                JSONObject jsonContent = buildLocationInfo(locationResult, getCoordinateType(locationResult.coordinate));

                JSONObject reply = new CommandReplyBuilder(getContext()).buildLocationReply(
                        FindDeviceEnums.CommandType.GET_NEAR_INFO.getCode(),
                        "phone",
                        FindDeviceEnums.ComponentType.ALLDEVICES.getCode(), jsonContent);
                // The reply is sent on the foreground executor, so the count rises only after the
                // reply call returns.
                FindExecutor.getForeground().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GetNearInfoCommand.this.reply(reply);
                            if (mLocationCount.addAndGet(1) == mCloudControlLocationCount) {
                                Logger.debug("finish location");
                                endGettingLocation();
                            }
                        } catch (ReplyFailedException e) {
                            Logger.warn("Failed to reply location info", e);
                        }
                    }
                });
            } catch (Exception exception) {
                Logger.warn("happen exception", exception);
            }
        }
    }

}
