/*
 * Runs two self-rescheduling jobs on a Handler for one bound device: a location job that fetches a
 * location fix and reports it, and a battery job that sends a device-info command to the watch or
 * band and reports battery level and charging state. startIfNeed records the target device and
 * posts both jobs after the retry delay. Each run calls its update method and then reschedules
 * itself through scheduleNextLocation or scheduleNextBattery, which choose the normal interval on
 * success or a short retry delay on failure. Results leave only through DeviceUpdateCallback.
 * stopIfNeed and cancelTasks remove pending runs, while targetDeviceId and the retry counters are
 * shared state between runs.
 */
package devicepair.state;

import android.os.Handler;
import android.text.TextUtils;

import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;
import app.device.CommandBuilder;
import app.proxy.Logger;

import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.location.CTANotAgreeException;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper;
import com.xiaomi.finddevice.coreserver.business.location.LocationTimeoutException;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;

import encoding.Base64Util;

import callback.CommandCallback2;

import response.DeviceInfoResponse;
import response.ResponseContent;
import response.ResponseSpecResult;

import wearable.protocol.ChargingState;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

/**
 * Lyra 设备调度管理器
 */
public class DeviceScheduleManager {
    public static final String TAG = "LyrDeviceScheduleManager";
    /**
     * Intervals are in milliseconds: 300000 ms for location, 600000 ms for battery.
     */
    public static final long LOCATION_INTERVAL = 5 * 60 * 1000;   // 5 分钟
    public static final long BATTERY_INTERVAL = 10 * 60 * 1000;  // 10 分钟
    public static final long RETRY_DELAY = 10 * 1000;       // 失败重试间隔
    /**
     * Bounds both the short-retry streak of each periodic job and the GET_DEVICE_INFO attempt
     * number, which runs from 0 to 3, so one request can be sent up to four times.
     */
    public static final int MAX_RETRY_COUNT = 3;                // 最大重试次数

    /**
     * Created lazily by initLocationClient and reused by every later location run.
     */
    public FindDeviceLocationClient locationClient;
    /**
     * Each counter tracks consecutive failures of its own job since the last success or reset.
     */
    public int locationRetryCount = 0;  // 重试次数
    public int batteryRetryCount = 0;  // 重试次数
    /**
     * Set by startIfNeed; updateLocation and updateBattery map it to a fid, and stopIfNeed matches
     * against it.
     */
    public String targetDeviceId;

    public final Handler handler;
    public final DeviceUpdateCallback onDeviceUpdate;
    public final LyrDeviceStateManager stateManager;

    public DeviceScheduleManager(LyrDeviceStateManager lyraDeviceStateManager, Handler handler,
                                 DeviceUpdateCallback callback) {
        stateManager = lyraDeviceStateManager;
        this.handler = handler;
        onDeviceUpdate = callback;
    }

    /**
     * Runs on the handler's thread, so the location call inside updateLocation holds that thread
     * until it returns; it always reposts itself, so the job continues until cancelTasks removes
     * it.
     */
    public final Runnable locationTask = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "start LocationTask");
            boolean result = DeviceScheduleManager.this.updateLocation();
            DeviceScheduleManager.this.scheduleNextLocation(result);
        }
    };

    /**
     * A true result here only means the command was sent; the reply arrives later through the
     * callback in startRequestDeviceInfoByLry.
     */
    public final Runnable batteryTask = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "start BatteryTask");
            DeviceScheduleManager.this.scheduleNextBattery(DeviceScheduleManager.this.updateBattery());
        }
    };

    /**
     * Returns at once when a client exists; a null client or an exception leaves the field null,
     * so the next location run tries to create it again.
     */
    public final boolean initLocationClient() {
        if (locationClient != null) {
            return true;
        }

        try {
            locationClient = LocationBusiness.getInstance().getLocationClient(Application.getCurrent());
            return locationClient != null;
        } catch (Exception e) {
            Logger.error(TAG, "init location client failed", e);
            return false;
        }
    }

    @Nullable
    public final LocationResult getLocation() {
        try {
            LocationResult locationResult = locationClient.blockingGetLocation();
            if (locationResult == null) {
                Logger.warn(TAG, "locationResult is null");
            } else {
                if (!locationResult.isFromCache()) {
                    LocationStatHelper.trackLocationResult(
                            locationClient.getLocateType(),
                            locationResult,
                            "Lyra定时定位",
                            true,
                            "", null);
                }
            }
            return locationResult;
        } catch (CTANotAgreeException exception) {
            if (locationClient != null) {
                LocationStatHelper.trackLocationResult(
                        locationClient.getLocateType(),
                        null,
                        "Lyra定时定位",
                        false,
                        exception.toString(), null);
            }
        } catch (LocationTimeoutException exception) {
            if (locationClient != null) {
                LocationStatHelper.trackLocationResult(
                        locationClient.getLocateType(),
                        null,
                        "Lyra定时定位",
                        false,
                        exception.toString(), null);
            }
        } catch (Exception exception) {
            Logger.error(TAG, "blockingGetLocation error", exception);
        }
        return null;
    }

    /**
     * A null device counts as not bound; otherwise the state manager decides by device id.
     */
    public final boolean isTargetConnectedDevice(TrustedDeviceInfo trustedDeviceInfo) {
        if (trustedDeviceInfo == null) {
            return false;
        }

        return stateManager.isBoundDevice(trustedDeviceInfo.getDeviceId());
    }

    /**
     * Example: failures with the counter at 0, 1 and 2 each retry after 10 s and raise it to 3;
     * the fourth consecutive failure sees 3, resets to 0 and waits the full 10 minutes; any
     * success also resets to 0.
     */
    public final void scheduleNextBattery(boolean result) {
        long delay = BATTERY_INTERVAL;
        if (result) {
            batteryRetryCount = 0;
            Logger.info(TAG, "scheduleNextBattery success");
        } else if (batteryRetryCount < MAX_RETRY_COUNT) {
            batteryRetryCount++;
            Logger.warn(TAG, "BatteryTask failed, retry " + batteryRetryCount);
            delay = RETRY_DELAY;
        } else {
            Logger.warn(TAG, "BatteryTask reach max retry, back to normal interval");
            batteryRetryCount = 0;
        }
        // Reposting the same Runnable is what makes the job periodic; without it the task would
        // run once.
        handler.postDelayed(batteryTask, delay);
    }

    /**
     * Same retry scheme as scheduleNextBattery, with a normal interval of 5 minutes.
     */
    public final void scheduleNextLocation(boolean result) {
        long delay = LOCATION_INTERVAL;
        if (result) {
            locationRetryCount = 0;
            Logger.info(TAG, "scheduleNextLocation success");
        } else if (locationRetryCount < MAX_RETRY_COUNT) {
            locationRetryCount++;
            Logger.warn(TAG, "LocationTask failed, retry " + locationRetryCount);
            delay = RETRY_DELAY;
        } else {
            Logger.warn(TAG, "LocationTask reach max retry, back to normal interval");
            locationRetryCount = 0;
        }
        handler.postDelayed(locationTask, delay);
    }

    /**
     * Cancelling before posting keeps a repeated call from leaving two pending copies of each
     * task, which would double the run rate.
     */
    public void startIfNeed(TrustedDeviceInfo trustedDeviceInfo) {
        if (!isTargetConnectedDevice(trustedDeviceInfo)) {
            Logger.info(TAG, "startIfNeed - Not isTargetConnectedDevice");
            return;
        }

        targetDeviceId = trustedDeviceInfo.getDeviceId();
        cancelTasks();
        handler.postDelayed(locationTask, RETRY_DELAY);
        handler.postDelayed(batteryTask, RETRY_DELAY);
    }

    /**
     * Starts a fresh attempt chain at 0.
     */
    public final void requestDeviceInfo(DeviceWithComponent deviceWithComponent) {
        startRequestDeviceInfoByLry(deviceWithComponent, 0);
    }

    /**
     * Returns silently for devices that are not a watch or band; otherwise builds a channel from
     * fid, mac and lyraDid, decodes the base64 session keys into a KeyInfo and sends
     * GET_DEVICE_INFO. These retries are separate from batteryRetryCount: updateBattery has
     * already returned true, so the battery job keeps its normal interval.
     */
    public final void startRequestDeviceInfoByLry(DeviceWithComponent deviceWithComponent, int attempt) {
        if (!DeviceExtensionsKt.isWatchOrBand(deviceWithComponent)) {
            return;
        }

        String deviceId = deviceWithComponent.getDevice().getFid();
        String lyraDid = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getLyraDid();
        String mac = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac();
        // Passed to sendCmd as an empty map of supported spec ids.
        HashMap<Integer, HashSet<String>> supportSpecIds = new HashMap<>();
        ChannelInfo channelInfo = new ChannelInfo("channel_lyr_watch", deviceId, mac);
        channelInfo.setExtraData(lyraDid);
        byte[] primaryKeyBytes = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getPrimaryKey());
        byte[] secondaryKeyBytes = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getSecondaryKey());
        KeyInfo keyInfo = new KeyInfo(primaryKeyBytes, secondaryKeyBytes);
        Logger.info(TAG, "startRequestDeviceInfoByLry attempt=" + attempt + ", fid=" + deviceId);
        CommandCallback2 callback = new CommandCallback2() {

            @Override
            public void onCommandResponse(String address, String fid, ResponseSpecResult responseSpecResult, byte[] bytes) {
                Logger.info(TAG, "send GET_DEVICE_INFO spec response success - responseSpecResult : " + responseSpecResult.toString());
                // Only the Region.ALL entry is read; battery is reported only when it succeeded
                // and is a DeviceInfoResponse, otherwise nothing is reported and no retry follows.
                ResponseContent responseContent = responseSpecResult.getResponseMap().get(Region.ALL);
                if (responseContent != null && responseContent.getResponseCode() == ResultCode.SUCCESS) {
                    if (responseContent instanceof DeviceInfoResponse deviceInfoResponse) {
                        short batteryLevel = deviceInfoResponse.getBatteryLevel();
                        boolean charging = deviceInfoResponse.getCharging() == ChargingState.CHARGING;
                        if (onDeviceUpdate != null) {
                            // Uses the fid carried by the response rather than the one computed
                            // above.
                            onDeviceUpdate.onBatteryUpdated(fid, batteryLevel, charging);
                        }
                    }
                }

            }

            @Override
            public void onErrCode(String address, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
                Logger.info(TAG, "GET_DEVICE_INFO error, fid=" + fid + ", attempt=" + attempt + ", errorCode=" + errorCode + ", msg=" + errorMsg);
                if (attempt < MAX_RETRY_COUNT) {
                    // Each retry is a new call with attempt + 1, posted after 10 s, so the chain
                    // stops once attempt reaches MAX_RETRY_COUNT.
                    handler.postDelayed(() -> DeviceScheduleManager.this.startRequestDeviceInfoByLry(deviceWithComponent, attempt + 1), RETRY_DELAY);
                } else {
                    Logger.warn(TAG, "GET_DEVICE_INFO reach max retry count, fid=" + fid + ", lastErrorCode=" + errorCode);
                }
            }
        };

        // The component id string is parsed with Byte.parseByte, which throws
        // NumberFormatException unless it is an integer in -128..127.
        CmdSender.INSTANCE.sendCmd(
                channelInfo,
                false,
                keyInfo,
                false,
                supportSpecIds,
                false,
                CommandBuilder.buildSessionGetDeviceInfo(
                        Byte.parseByte(DeviceExtensionsKt.splitComponentIdsByChannelLevel(deviceWithComponent))),
                callback);
    }

    /**
     * Removes pending posts of both periodic tasks; requests already sent by
     * startRequestDeviceInfoByLry and their posted retries are not touched.
     */
    public void cancelTasks() {
        handler.removeCallbacks(locationTask);
        handler.removeCallbacks(batteryTask);
    }

    /**
     * Acts only when the id equals the one recorded by startIfNeed; TextUtils.equals also handles
     * a null targetDeviceId.
     */
    public void stopIfNeed(TrustedDeviceInfo trustedDeviceInfo) {
        if (!TextUtils.equals(targetDeviceId, trustedDeviceInfo.getDeviceId())) {
            Logger.info(TAG, "stopIfNeed - Not isTargetConnectedDevice");
            return;
        }

        cancelTasks();
        Logger.info(TAG, "stopIfNeed, Stop!");
    }

    /**
     * Returns false, which triggers a short retry, when the client cannot be created, no location
     * is returned or no fid is found; a missing callback still returns true, so that fix is
     * dropped without a retry.
     */
    public boolean updateLocation() {
        if (!initLocationClient()) {
            Logger.info(TAG, "mLocationClient init failed");
            return false;
        }

        LocationResult locationResult = getLocation();
        if (locationResult == null) {
            Logger.info(TAG, "locationResult is null");
            return false;
        }

        String fid = stateManager.getFidByLyraDid(targetDeviceId);
        if (TextUtils.isEmpty(fid)) {
            Logger.info(TAG, "fid is null");
            return false;
        }

        DeviceUpdateCallback callback = onDeviceUpdate;
        if (callback == null) {
            Logger.info(TAG, "mOnDeviceUpdate is null");
            return true;
        }

        callback.onLocationUpdated(fid, locationResult);
        return true;
    }

    /**
     * Returns false when the fid or the stored device is missing; true means a request was
     * dispatched, not that battery data arrived.
     */
    public final boolean updateBattery() {
        String fid = stateManager.getFidByLyraDid(targetDeviceId);
        if (TextUtils.isEmpty(fid)) {
            Logger.info(TAG, "fid is null");
            return false;
        }

        FDevice device = DeviceListBusiness.getInstance().getDeviceByFidFromDB(fid);
        if (device == null) {
            Logger.info(TAG, "getDeviceByFid return null, fid=" + fid);
            return false;
        }

        // Converts the stored device with component id "0" before sending the request.
        requestDeviceInfo(DeviceExtensionsKt.toDeviceWithComponent(device, "0"));
        return true;
    }

    /**
     * Receives results from both jobs: locations from updateLocation, battery from the
     * GET_DEVICE_INFO response handler.
     */
    public interface DeviceUpdateCallback {
        void onLocationUpdated(String deviceId, LocationResult locationResult);
        void onBatteryUpdated(String deviceId, short batteryPower, boolean isCharged);
    }

}
