/*
 * Runs a remote "locate" command. On execute it checks location permission, then uses a dedicated
 * handler thread to force the secure location mode to high accuracy and register a listener on a
 * location client. Each fix or error bumps a shared counter, and fixes become JSON replies sent
 * from the foreground executor. Reaching the cloud-controlled count, a one-minute timer or a stop
 * all lead to endGettingLocation, which tears down once: it restores saved settings, finishes
 * execution and quits the thread. The overridden reply hooks turn a reply into binary, string or
 * JSON form, and mStopLock with mStopped handles a stop that arrives before or after the stopper
 * exists.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import app.bluetooth.FindDeviceEnums.CommandType;
import app.bluetooth.FindDeviceEnums.ComponentType;
import app.bluetooth.NativePolicy;
import app.device.common.PermissionUtil;
import app.proxy.Logger;
import app.stat.StatTracker;
import finddevice.FindExecutor;

import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationListener;
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper;
import com.xiaomi.finddevice.v2.SystemControlService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位指令
 */
public class LocateCommand extends CommandBase2 {

    /**
     * Returned by onGetBinaryName as the binary command identifier, narrowed to short there.
     */
    private static final int GET_LOCATE_COMMAND_TYPE = 9;

    // 1分钟超时
    private static final int GET_LOCATION_DURATION_IN_MILLISEC = 1 * 60 * 1000;

    /**
     * The count limit, the timer and a stop can each call endGettingLocation; compareAndSet lets
     * only the first call tear down.
     */
    private final AtomicBoolean mFinished = new AtomicBoolean(); //状态是否结束

    /**
     * Read once in the constructor. The counter's first value after increment is 1 and the check
     * is equality, so a value of zero or below is never reached and only the timer or a stop ends
     * the command.
     */
    private final int mCloudControlLocationCount; // 云控定位次数
    /**
     * Success replies and errors both add to it, from different threads, so it is atomic; the
     * equality check means exactly one caller sees the limit value.
     */
    private final AtomicInteger mLocationCount; // 上报定位数量，用于去与 mCloudControlLocationCount 与之比较

    /**
     * Setting changes, starting the client, the timeout and a kill-triggered end are all posted
     * here, so they run one at a time on this command's thread.
     */
    private final Handler mLocateHandler; // 定位任务处理，会起一个线程
    private final FindDeviceLocationListener mListener;

    /**
     * Stays null if getLocationClient throws; the start runnable's catch then absorbs the failure
     * and only the timer or a stop ends the command.
     */
    private FindDeviceLocationClient locationClient; // 定位客户端

    /**
     * Each command owns its own HandlerThread; it is stopped in endGettingLocation, or in
     * onExecute when the command finishes at once without location permission.
     */
    public LocateCommand(Context context, CommandRequest info) {
        super(context, info);
        // Thread named after the class; started before its looper is taken for the handler.
        HandlerThread handlerThread = new HandlerThread(this.getClass().getName());
        handlerThread.start();
        this.mLocationCount = new AtomicInteger(0);
        this.mLocateHandler = new Handler(handlerThread.getLooper());
        this.mCloudControlLocationCount = NativePolicy.getInstance().locationCount; // 拿到云控定位次数
        this.mListener = getLocationListener(); // 拿到定位监听
    }

    /**
     * Clears the stopper under the lock so a later onStop posts nothing, then unregisters the
     * listener and restores location settings before finishExecution. Finally it drops pending
     * callbacks and quits the looper.
     */
    private void endGettingLocation() {
        if (!mFinished.compareAndSet(false, true)) {
            Logger.debug("LocateCommand is finished");
            return;
        }

        synchronized (mStopLock) {
            mExecutionStopper = null;
        }

        if (locationClient != null) locationClient.unRegisterListener(mListener);

        // -1 is the default passed to getInt when the setting is absent, and in that case nothing
        // is written back.
        if (mInitialLocationMode != -1) {
            Settings.Secure.putInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE, mInitialLocationMode);
        }
        ContentResolver contentResolver = getContext().getContentResolver();
        for (Map.Entry<String, Boolean> entry : mInitialProvidersState.entrySet()) {
            Settings.Secure.setLocationProviderEnabled(contentResolver, entry.getKey(), entry.getValue());
        }

        finishExecution();

        // Removing callbacks cancels the one-minute timer when the count limit or a stop ends the
        // command first.
        mLocateHandler.removeCallbacksAndMessages(null);
        mLocateHandler.getLooper().quit();

        SystemControlService.notifyEndLocating(getContext(), commandInfo.seq);
    }

    /**
     * Builds the gpsInfo object; coordinate is a MapProvider code, so a baidu fix yields
     * coordinate 2.
     */
    public JSONObject buildLocationInfo(LocationResult locationResult, int coordinate) throws JSONException {
        return new JSONObject().put(NAME_LONGTITUDE, locationResult.lng).put(NAME_LATITUDE, locationResult.lat).put(NAME_ACCURACY, locationResult.accuracy).put(NAME_COORDINATE, coordinate);
    }

    private static final String NAME_LONGTITUDE = "longitude";
    private static final String NAME_LATITUDE = "latitude";
    private static final String NAME_ACCURACY = "accuracy";
    private static final String NAME_COORDINATE = "coordinate";

    /**
     * Codes go out as the coordinate field and, in the binary body, as a single byte.
     */
    public enum MapProvider {
        // 普通地图
        ORDINARY(0),
        // 国际地图
        GOOGLE(1),
        // 百度地图
        BAIDU(2),
        // 高德地图
        AUTONAVI(3);

        public final int code;

        MapProvider(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static MapProvider[] allTypes() {
            return new MapProvider[] { ORDINARY, GOOGLE, BAIDU, AUTONAVI };
        }

        public static int codeOf(MapProvider mapProvider) {
            return mapProvider.code;
        }
    }

    public FindDeviceLocationListener getLocationListener() {
        return new LocationListener();
    }

    /**
     * Inner class so callbacks can reach the outer command's client, counter and reply path.
     */
    public class LocationListener extends FindDeviceLocationListener { // 继承一个监听

        @Override
        public void onReceiveLocation(LocationResult location) {
            Logger.debug("report location");
            // Null results are dropped before counting, so they never move the command toward its
            // limit.
            if (location == null) return;

            // 定位事件打点
            if (locationClient != null && !location.isFromCache()) {
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(), location, "locate指令定位", true, "", null);
            }

            try {
                // Only the exact string "baidu" gives BAIDU (2); any other coordinate value gives
                // AUTONAVI (3). If coordinate is null, equals throws, the outer catch logs it, and
                // nothing is replied or counted.
                int provider = MapProvider.codeOf(location.coordinate.equals("baidu") ? MapProvider.BAIDU : MapProvider.AUTONAVI);
                JSONObject gpsInfo = buildLocationInfo(location, provider);

                final JSONObject replyContent = new CommandReplyBuilder(getContext()).buildLocationReply(CommandType.LOCATION.getCode(), "phone", ComponentType.ALLDEVICES.getCode(), gpsInfo);
                // The reply is sent on the foreground executor. The counter rises only after reply
                // returns normally, so a ReplyFailedException leaves the count unchanged.
                FindExecutor.getForeground().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            reply(replyContent);

                            // 将上传个数加一
                            if (mLocationCount.addAndGet(1) == mCloudControlLocationCount) {
                                Logger.debug("finish location");
                                endGettingLocation();
                            }
                        } catch (ReplyFailedException e) {
                            Logger.info("Failed to reply location info", e);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.info("happen exception", e);
            }
        }

        @Override
        public void onLocationError(String errorString) {
            // Errors count toward the limit just as fixes do: with a limit of 3, two fixes and one
            // error end the command.
            if (locationClient != null)
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(), null, "locate指令定位", false, errorString, null);

            // 定位失败事件打点
            Map<String, Object> params = new HashMap<>();
            params.put("type", this.getClass().getSimpleName());
            params.put("result", "failed");
            params.put("failed_reason", errorString);
            StatTracker.getInstance().recordEvent("command_exec_event", params);

            // 将上传个数加一
            if (mLocationCount.addAndGet(1) == mCloudControlLocationCount) {
                Logger.debug("finish location..error");
                endGettingLocation();
            }
        }
    }

    /**
     * Any reply that is not a JSONObject is cast to this type by the reply hooks below.
     */
    public static abstract class ReplyPayload {
        public abstract byte[] getPayloadBytes();
        public abstract byte getPayloadType();
        public abstract JSONObject getPayloadJson();
        public abstract String getPayloadString();
    }

    @Override
    public short onGetBinaryName() { return GET_LOCATE_COMMAND_TYPE; }

    @Override
    public byte onGetBinaryReplyType(Object reply) {
        if (reply instanceof JSONObject) {
            Logger.verbose("locateCommand", "onGetBinaryReplyType." + reply.toString());
            return 3;
        }
        return ((ReplyPayload) reply).getPayloadType();
    }

    @Override
    public byte[] onGetBinaryReplyContentBody(Object reply) {
        if (reply instanceof JSONObject) {
            Logger.verbose("locateCommand", "Returning empty binary body to prevent crash." + ((JSONObject) reply).toString());

            ByteArrayOutputStream baos_content = new ByteArrayOutputStream();
            DataOutputStream dos_content = new DataOutputStream(baos_content); // For writing big-endian data to baos_content
            byte[] out = null;

            try {
                JSONObject actualGpsInfo = ((JSONObject) reply).optJSONObject("gpsInfo"); // Get the nested "gpsInfo" object

                if (actualGpsInfo != null) {
                    double longitude = actualGpsInfo.optDouble(NAME_LONGTITUDE, 0.0);
                    double latitude = actualGpsInfo.optDouble(NAME_LATITUDE, 0.0);
                    // Narrowed to a byte; MapProvider codes 0 to 3 fit.
                    byte coordinateType = (byte) actualGpsInfo.optInt(NAME_COORDINATE, 0);
                    float accuracyF = (float) actualGpsInfo.optDouble(NAME_ACCURACY, 0.0);

                    short accuracyShort;

                    // 精度超出 short 范围时截断为最大值
                    if (accuracyF > Short.MAX_VALUE) {
                        accuracyShort= Short.MAX_VALUE;
                    } else {
                        accuracyShort= (short) accuracyF;
                    }

                    // 依次写入：经度、纬度、坐标系、精度
                    dos_content.writeDouble(longitude);
                    dos_content.writeDouble(latitude);
                    dos_content.writeByte(coordinateType);
                    dos_content.writeShort(accuracyShort);

                    dos_content.flush(); // Ensure all data from dos_content is flushed to baos_content
                    out = baos_content.toByteArray();
                } else {
                    Logger.verbose(this.getClass().getSimpleName(), "JSONObject does not contain 'gpsInfo'. Returning empty body or default structure.");
                    out = new byte[0];
                }
            } catch (IOException e) {
                Logger.warn(this.getClass().getSimpleName(), "IO Error during JSONObject to binary conversion for body.", e);
                out = new byte[0]; // Return empty byte array on error
            } catch (Exception e) { // Catch other potential exceptions during JSON parsing or logic
                Logger.warn(this.getClass().getSimpleName(), "Error processing JSONObject for binary content body assembly.", e);
                out = new byte[0]; // Return empty byte array on error
            } finally {
                // Each close has its own try so a failure on one still lets the other run.
                try { dos_content.close(); } catch (IOException ignored) {}
                try { baos_content.close(); } catch (IOException ignored) {}
            }
            return out;

        }
        return ((ReplyPayload) reply).getPayloadBytes();
    }

    @Override
    public String onGetStringName() { return "locate"; }

    @Override
    public String onGetStringReplyType(Object to) {
        if (to instanceof JSONObject) {
            return "receipt";
        }
        return ((ReplyPayload) to).getPayloadString();
    }

    @Override
    public JSONObject onGetJSONReplyContentBody(Object to) {
        if (to instanceof JSONObject) return ((JSONObject) to);
        return ((ReplyPayload) to).getPayloadJson();
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();

        if (!PermissionUtil.hasLocationPermissions(getContext())) { // 判断有无地址权限，没有任务就直接结束
            Logger.info("has no locate permission. ");
            mLocateHandler.getLooper().quit();
            return StepResult.FINISHED;
        }

        SystemControlService.notifyStartLocating(getContext(), commandInfo.seq);

        try {
            locationClient = LocationBusiness.getInstance().getLocationClient(getContext()); // 起一个定位工具类
        } catch (Exception e) {
            Logger.warn("location init failed", e);
        }
        startToGetAndReportLocation();

        return StepResult.CONTINUE;
    }

    /**
     * Captured on the handler thread just before the mode is overwritten, and written back at
     * teardown.
     */
    private int mInitialLocationMode;
    /**
     * Each entry is written back as a provider's enabled state in endGettingLocation.
     */
    private Map<String, Boolean> mInitialProvidersState = new HashMap<>();
    private final Object mStopLock = new Object();
    /**
     * Set by onStop under mStopLock so a stop that arrives before the stopper is created is still
     * acted on.
     */
    private boolean mStopped;
    /**
     * Non-null only from creation until it is run or teardown clears it.
     */
    private Runnable mExecutionStopper;

    private void startToGetAndReportLocation() {
        // Saves the current mode, forces high accuracy, then sets the cloud interval and starts
        // updates with the shared listener.
        mLocateHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = getContext().getContentResolver();
                mInitialLocationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE, -1);
                Settings.Secure.putInt(contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

                Logger.warn("get location start.");
                try {
                    locationClient.setLocationInterval(NativePolicy.getInstance().locationInterval, false);
                    locationClient.registerListenerAndStartLocation(mListener);
                } catch (Exception e) {
                    Logger.warn("location start failed", e);
                }
            }
        });
        // The 60,000 ms fallback end; endGettingLocation removes it if the command ends sooner.
        mLocateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.info("Get location duration end. ");
                endGettingLocation(); // 1分钟后定时结束
            }
        }, GET_LOCATION_DURATION_IN_MILLISEC);

        // If onStop already ran, the stopper runs at once so the kill is not lost; otherwise
        // onStop runs it later. The stopper posts to the handler, so the end comes after the start
        // runnable.
        synchronized (mStopLock) {
            mExecutionStopper = new Runnable() {
                @Override
                public void run() {
                    mLocateHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info("Kill. ");
                            endGettingLocation(); // 执行到命令 kill 的时候结束定位任务
                        }
                    });
                }
            };
            if (mStopped) {
                mExecutionStopper.run();
                mExecutionStopper = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        synchronized (mStopLock) {
            mStopped = true;
            if (mExecutionStopper != null) {
                mExecutionStopper.run(); // 执行 kill 的定位停止任务
                mExecutionStopper = null;
            }
        }
    }
}
