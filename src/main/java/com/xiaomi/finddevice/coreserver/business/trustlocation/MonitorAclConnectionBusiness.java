/*
 * Watches the Bluetooth ACL link of each paired device and, about ten seconds after a link drops,
 * reports the phone's location and the link state to the cloud. startMonitor subscribes each
 * device, then registers one ACL listener and one channel listener. A disconnect schedules a
 * per-device runnable on a private handler thread, and a reconnect cancels it. When the runnable
 * fires, it checks the Lyra switch, blocks for a location and sends an AppleDeviceReportRequest
 * through CloudApi. The channel listener answers SEPARATE_NOTIFY sync commands with an encrypted
 * SUCCESS response.
 */
package com.xiaomi.finddevice.coreserver.business.trustlocation;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.location.CTANotAgreeException;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper;
import com.xiaomi.finddevice.coreserver.business.location.LocationTimeoutException;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.auth.CloudApi;

import app.command.CmdManager;

import app.device.common.DeviceChannel;

import app.proxy.Logger;

import devicepair.state.LyrDeviceStateManager;
import devicepair.state.PairedDeviceStateManager;

import org.json.JSONObject;

import protocol.spec.SeparateNotifyRequestSpecParams;

import callback.LyrChannelListener;

import wearable.protocol.CommandType;
import wearable.protocol.ResultCode;

public class MonitorAclConnectionBusiness {
    private static final String TAG = "BusinessMonitorAclConnection";
    /**
     * Volatile so the unsynchronized first null check in getInstance never sees a half-built
     * instance.
     */
    private static volatile MonitorAclConnectionBusiness INSTANCE;
    /**
     * 10 s is 10000 ms, the grace period between a disconnect and its report.
     */
    public static final long DELAY_TIME = Duration.ofSeconds(10).toMillis();

    /**
     * Holds the pending report runnable per device id, so a reconnect or a repeated disconnect can
     * find and cancel it; the report removes its own entry when it starts.
     */
    private final Map<String, Runnable> delayRunnableMap = new HashMap<>();

    /**
     * Returns the encrypted SUCCESS response only for a SEPARATE_NOTIFY command; any other
     * command, or an encryption failure, yields null.
     */
    LyrChannelListener lyrChannelListener = (deviceId, channelData, specParams) -> {
        Logger.debug(TAG, "onChannelSyncCmdReceived deviceId = " + deviceId + " params = " + specParams);
        if (CommandType.SEPARATE_NOTIFY.equals(specParams.getCommandType()) && specParams instanceof SeparateNotifyRequestSpecParams) {
            // The status code is only logged; the response does not depend on it.
            int value = ((SeparateNotifyRequestSpecParams) specParams).getSeparateNotifyStatus().getCode();
            Logger.info(TAG, "SeparateNotifyStatus value = " + value);
            try {
                return DeviceChannel.encryptRequest(specParams, ResultCode.SUCCESS);
            } catch (GeneralSecurityException | IOException ex) {
                Logger.error(TAG, "onChannelSyncCmdReceived getIphoneResponse error", ex);
            }
        }
        return null;
    };
    /**
     * Bound to the dedicated thread's looper, so delayed reports run one at a time on that thread.
     */
    private final Handler handler;
    /**
     * Created on the first report and reused; it stays null if creation fails, so the next report
     * retries.
     */
    private FindDeviceLocationClient mLocationClient;

    HandlerThread thread;

    /**
     * The thread must be started before getLooper, which returns null for a thread that is not
     * alive.
     */
    private MonitorAclConnectionBusiness() {
        thread = new HandlerThread("MonitorAclConnectionBusiness");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static MonitorAclConnectionBusiness getInstance() {
        if (INSTANCE == null) {
            synchronized (MonitorAclConnectionBusiness.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MonitorAclConnectionBusiness();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A RemoteException on any device aborts the loop as a RuntimeException, leaving earlier
     * subscriptions in place and neither listener registered.
     */
    public void startMonitor(@NonNull Context context, @NonNull List<FDevice> deviceList, @NonNull MonitorCallback callback) {
        for (FDevice fDevice : deviceList) {
            try {
                PairedDeviceStateManager.getInstance().subscribeAcl(fDevice.getAppleDeviceInfo().getDeviceLyraDid());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
        // Listeners are added once per call, after all subscriptions succeed.
        PairedDeviceStateManager.getInstance().addAclListener(aclListener);
        CmdManager.getInstance().addListener(lyrChannelListener);
    }

    private final PairedDeviceStateManager.AclListener aclListener = new PairedDeviceStateManager.AclListener() {

        @Override
        public void onAclConnected(String deviceId) {
            Logger.info(TAG, "ACL connected: " + deviceId);
            // removeCallbacks only cancels delayRun while it is still queued; the map entry is
            // left for the next disconnect or report to replace or remove.
            Runnable delayRun = delayRunnableMap.get(deviceId);
            if (delayRun != null) {
                handler.removeCallbacks(delayRun);
            }
        }

        @Override
        public void onAclDisconnected(String deviceId) {
            Logger.warn(TAG, "ACL disconnected: " + deviceId);
            // When fired after the delay, delayRun posts the real work as a new message on the
            // same handler.
            Runnable delayRun = () -> {
                handler.post(() -> {
                    // Removed first, so an early return or a failure below still leaves no stale
                    // entry for this device.
                    delayRunnableMap.remove(deviceId);
                    // The switch is read when the report runs, not when the disconnect happened.
                    if (!LyrDeviceStateManager.getInstance().isLyraSwitchOn()) {
                        Logger.debug(TAG, "onAclDisconnected: Lyr is not open, skip report");
                        return;
                    }
                    Application application = Application.getCurrent();
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mLocationClient == null) {
                        try {
                            mLocationClient = LocationBusiness.getInstance().getLocationClient(application);
                        } catch (Exception e) {
                            Logger.error("init location client failed: " + e);
                            return;
                        }
                    }
                    // A fresh CloudApi is built for each report and released in the finally block
                    // on every path.
                    final CloudApi cloudApi = CloudApi.create(application,
                            DeviceTypeBasedFactory.getDeviceCredentialManager(application));
                    try {
                        // Blocks the handler thread until a location or an exception arrives, so
                        // other devices' pending reports wait behind it.
                        LocationResult location = mLocationClient.blockingGetLocation();
                        // Only a location that does not come from the cache is tracked as a
                        // successful fix.
                        if (location != null && !location.isFromCache()) {
                            LocationStatHelper.trackLocationResult(mLocationClient.getLocateType(), location, "ACL连接定位", true, "", null);
                        }
                        JSONObject jsonGpsObject = location.toServerJson();
                        // The ACL, bond and Bluetooth states are read when the report is sent, so
                        // a link that came back just after the runnable fired is reported as
                        // connected.
                        AppleDeviceReportRequest request = new AppleDeviceReportRequest.Builder()
                                .setSeparateDeviceLyraDid(deviceId)
                                .setDeviceLyraDid(DeviceChannel.getTrustedDeviceId(application))
                                .setAclState(PairedDeviceStateManager.getInstance().isAclConnected(deviceId))
                                .setGpsInfo(jsonGpsObject.toString())
                                .setBonded(PairedDeviceStateManager.getInstance().isBounded(deviceId))
                                .setBluetoothState(bluetoothAdapter.isEnabled())
                                .build();
                        cloudApi.reportAppleDevice(request);
                    } catch (CTANotAgreeException | LocationTimeoutException locationException) {
                        if (mLocationClient != null) {
                            LocationStatHelper.trackLocationResult(
                                    mLocationClient.getLocateType(), null, "ACL连接定位", false, locationException.toString(), null);
                        }
                        Logger.error("location exception ----" + locationException);
                    } catch (Exception e) {
                        Logger.error("happen exception ----" + e);
                    } finally {
                        cloudApi.release();
                    }

                });
            };
            Runnable previousRun = delayRunnableMap.put(deviceId, delayRun);
            // A second disconnect before the first report fires replaces the map entry and
            // cancels the earlier posted runnable.
            if (previousRun != null) {
                handler.removeCallbacks(previousRun);
            }
            // Each disconnect restarts the wait: disconnects at 0 s and 4 s leave one report at 14
            // s.
            handler.postDelayed(delayRun, DELAY_TIME);
        }
    };

    public interface MonitorCallback {
        void onMonitorFinish(String result);

        void onMonitorError(int code, String msg);
    }
}
