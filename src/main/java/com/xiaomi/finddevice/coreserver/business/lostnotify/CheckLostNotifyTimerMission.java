/*
 * Runs lost-item reminders from the per-component entries in StateCache, using lostNotifyStatus as
 * a state machine. On each 15-minute tick, CheckLostStateTask moves entries between offline (1),
 * online (2) and notifying (3). It decides from Bluetooth, the fast-connect property, screen
 * state, trust zones and how recently the component was near. SendLostNotifyTask then shows one
 * notification per fid for entries at 3 and sets them back to 1. ClearLostCheckLooperTask stops
 * the timer once no entry is active, or else queues a delayed follow-up. The tasks share state
 * only through StateCache.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.os.PowerManager;
import android.os.SystemProperties;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysTimerMission;
import com.xiaomi.finddevice.protocol.ComponentIds;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import app.device.common.AddressUtil;
import app.device.common.ForegroundNotifications;
import app.device.common.TimeUtils;

import account.auth.CloudApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.devicestate.NearDeviceInfo;
import app.devicestate.StateCache;

import app.bluetooth.AppPrefs;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.LocationUtils;

import app.proxy.Logger;

public class CheckLostNotifyTimerMission extends AlwaysTimerMission {
    public final static String MISSION_NAME = "CheckLostNotifyTimerMission";
    /**
     * 180000 ms of grace after the screen turns on, during which online entries are not judged
     * lost.
     */
    public final static long SCREEN_ON_CHECK_TIME = 3 * 60 * 1000;

    public CheckLostNotifyTimerMission() {
        // The repeat period, 15 * 60 * 1000 = 900000 ms, passed to AlwaysTimerMission.
        super(15 * 60 * 1000);
    }

    @Override
    public String getMissionName() {
        return CheckLostNotifyTimerMission.MISSION_NAME;
    }

    @Override
    public Task createFirstTimerTask() {
        return new CheckLostStateTask();
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParam) {
        if (lastTask instanceof CheckLostStateTask) {
            return new SendLostNotifyTask();
        } else if (lastTask instanceof SendLostNotifyTask) {
            return new ClearLostCheckLooperTask();
        }
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        return null;
    }

    /**
     * The last step of each timer round. It decides whether the periodic mission keeps running at
     * all.
     */
    public static class ClearLostCheckLooperTask extends Task {

        public ClearLostCheckLooperTask() {
            super(null);
        }

        @Override
        public void run(Object inParam) {
            Iterable<NearDeviceInfo> allInfos = StateCache.getInstance().getAllInfos();
            // A mutable holder is needed because the forEach lambda can only capture effectively
            // final locals.
            AtomicBoolean hasLostItems = new AtomicBoolean(false);
            allInfos.forEach(nearDeviceInfo -> {
                if (nearDeviceInfo.lostNotifyStatus != 0) {
                    hasLostItems.set(true);
                }
            });
            // If every cached entry has lostNotifyStatus 0, nothing is being tracked, so the timer
            // mission is cancelled by name. Otherwise a five-minute delayed re-check is queued on
            // top of the still-running timer.
            if (!hasLostItems.get()) {
                Logger.info("ClearLostCheckLooperTask: cancel mission");
                CoreServer.getInstance().cancelNotNowMission(CheckLostNotifyTimerMission.MISSION_NAME, true);
            } else {
                Logger.info("ClearLostCheckLooperTask: execute delayMission");
                CoreServer.getInstance().executeNotNowMission(new CheckLostNotifyDelay1Mission());
            }
            doFinish(null);
        }
    }

    public static class CheckLostStateTask extends Task {
        public CheckLostStateTask() {
            super(null);
        }

        /**
         * Returns false both when the device has no default adapter and when the adapter is turned
         * off.
         */
        public boolean btIsOpen() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return false;
            }
            if (adapter.isEnabled()) {
                return true;
            }
            return false;
        }

        @Override
        public void run(Object inParam) {
            boolean screenIsOn = CheckLostNotifyTimerMission.getScreenIsOn();
            long screenOffTime = AppPrefs.getScreenOffTime(Application.getCurrent());
            long now = TimeUtils.currentServerTime();
            boolean btOn = btIsOpen();
            // Fast connect counts as open unless the system property is set to true. An absent
            // property reads as false, so it counts as open.
            boolean fastConnectIsOpen = !SystemProperties.getBoolean("persist.bluetooth.disablemifastconnect", false);
            long screenOntime = AppPrefs.getScreenOnTime(Application.getCurrent());
            Logger.info("CheckLostStateTask:now:" + now + " btIsOpen:" + btOn + "," + "fastConnectIsOpen:" + fastConnectIsOpen + "," +
                    "screenIsOn:" + screenIsOn + ",screenOffTime:" + screenOffTime);
            Iterable<NearDeviceInfo> allInfos = StateCache.getInstance().getAllInfos();
            // lostNotifyStatus: 0 idle, 1 device offline, 2 device online, 3 notifying
            allInfos.forEach(nearDeviceInfo -> {
                Logger.info("check device Lost:" + nearDeviceInfo);
                // Inside the lambda, return skips an entry without writing it back to the cache,
                // and break falls through to cacheInfo. Status 1 moves to 2 only when the
                // component is near and both Bluetooth and fast connect are on.
                switch (nearDeviceInfo.lostNotifyStatus) {
                    case 0: {
                        return;
                    }
                    case 1: {
                        if (!LostNotifyBusiness.deviceInfoIsNear(nearDeviceInfo)) {
                            return;
                        }
                        if (!btOn || !fastConnectIsOpen) {
                            return;
                        }
                        Logger.info("device has online ！state -> LOST_STATE_OPEN_NOTIFY_DEVICE_ONLINE");
                        nearDeviceInfo.lostNotifyStatus = 2;
                        break;
                    }
                    // The checks run in priority order. If the radio is off, the entry goes back
                    // to 1. Within the screen-on grace window, it stays at 2. If the screen has
                    // been off longer than SCREEN_OFF_TIME_OUT, with a recorded off time, it goes
                    // back to 1. Otherwise, while the screen is off, only lastCheckLostTime is
                    // stamped.
                    case 2: {
                        if (!btOn || !fastConnectIsOpen) {
                            Logger.info("btIsOpen or fastConnectIsOpen is false ！state -> LOST_STATE_OPEN_NOTIFY_DEVICE_OFFLINE");
                            nearDeviceInfo.lostNotifyStatus = 1;
                        } else if (TimeUtils.currentServerTime() - screenOntime < SCREEN_ON_CHECK_TIME) {
                            Logger.info("Within three minutes of turning on the screen，break！");
                        } else if (!screenIsOn && screenOffTime > 0 && now - screenOffTime > LostNotifyBusiness.SCREEN_OFF_TIME_OUT) {
                            Logger.info("The lock screen time exceeds 12 hours！state -> LOST_STATE_OPEN_NOTIFY_DEVICE_OFFLINE");
                            nearDeviceInfo.lostNotifyStatus = 1;
                        } else {
                            if (!screenIsOn) {
                                nearDeviceInfo.lastCheckLostTime = now;
                            } else {
                                // Each screen-off pass stamps lastCheckLostTime, so nearness is
                                // measured from the later of that stamp and the last update. For
                                // example, max(1000, 5000) = 5000.
                                long checkTime = Math.max(nearDeviceInfo.lastCheckLostTime, nearDeviceInfo.lastUpdateTime);
                                Logger.info("nearDeviceInfo.now " + now + ",lastCheckLostTime: " + nearDeviceInfo.lastCheckLostTime + ",lastUpdateTime: " + nearDeviceInfo.lastUpdateTime + ",result: " + !LostNotifyBusiness.deviceInfoIsNear(checkTime));
                                // Inside a trust zone the entry drops back to 1 instead of being
                                // reported. Outside one it becomes 3 only if it is not near as of
                                // checkTime; a near entry returns early and is not cached.
                                if (LocationUtils.isInTrustZone(nearDeviceInfo.fid,
                                        nearDeviceInfo.getLatitude(), nearDeviceInfo.getLongitude(), nearDeviceInfo.coordinateType)) {
                                    Logger.info("nearDeviceInfo isInTrustedLocationRange,state -> LOST_STATE_OPEN_NOTIFY_DEVICE_OFFLINE");
                                    nearDeviceInfo.lostNotifyStatus = 1;
                                } else {
                                    if (LostNotifyBusiness.deviceInfoIsNear(checkTime)) {
                                        return;
                                    }
                                    nearDeviceInfo.lostNotifyStatus = 3;
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Every entry that reaches here is written back, including status 3 entries and
                // entries left unchanged in case 2.
                StateCache.getInstance().cacheInfo(nearDeviceInfo);
            });
            doFinish(null);
        }
    }

    /**
     * Turns every entry at status 3 into a notification, grouped by fid, and then resets those
     * entries to offline.
     */
    public static class SendLostNotifyTask extends Task {
        public SendLostNotifyTask() {
            super(null);
        }

        @Override
        public void run(Object inParam) {
            final Iterable<NearDeviceInfo> allInfos = StateCache.getInstance().getAllInfos();
            Map<String, List<String>> idMap = new HashMap<>();
            final Map<String, NearDeviceInfo> needGetAddress = new HashMap<>();
            // Groups status-3 components by fid. For each fid it keeps the component with the
            // newest lastUpdateTime as the location source. Example: fid A with component 1
            // (update 100) and component 2 (update 200) gives idMap A -> [1, 2] and needGetAddress
            // A -> component 2.
            allInfos.forEach(nearDeviceInfo -> {
                if (nearDeviceInfo.lostNotifyStatus == 3) {
                    List<String> componentIds = idMap.get(nearDeviceInfo.fid);
                    if (componentIds == null) {
                        componentIds = new ArrayList<>();
                    }
                    componentIds.add(nearDeviceInfo.componentId);
                    idMap.put(nearDeviceInfo.fid, componentIds);
                    NearDeviceInfo needGetAddressDeviceInfo = needGetAddress.get(nearDeviceInfo.fid);
                    if (needGetAddressDeviceInfo == null) {
                        needGetAddress.put(nearDeviceInfo.fid, nearDeviceInfo);
                    } else if (nearDeviceInfo.lastUpdateTime > needGetAddressDeviceInfo.lastUpdateTime) {
                        needGetAddress.put(nearDeviceInfo.fid, nearDeviceInfo);
                    }
                }
            });

            // With nothing at status 3, the task finishes without any network call.
            if (idMap.isEmpty() || needGetAddress.isEmpty()) {
                Logger.info("SendLostNotifyTask end : idMap or needGetAddress is empty");
                doFinish(null);
                return;
            }
            Collection<NearDeviceInfo> values = needGetAddress.values();
            CloudApi api = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
            Map<String, List<String>> addressMap = new HashMap<>();
            // A failed lookup is only logged and leaves addressMap empty. The finally block
            // releases the api on both paths.
            try {
                addressMap.putAll(api.getAddressMap(values));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
            } finally {
                api.release();
            }
            // With no addresses, the task finishes without notifying. Entries stay at 3, so the
            // next SendLostNotifyTask run picks them up again.
            if (addressMap.isEmpty()) {
                Logger.error("get address error");
                doFinish(null);
                return;
            }

            idMap.forEach((fid, componentIds) -> {
                String totalID = ComponentIds.INSTANCE.getTotalComponentId(componentIds);
                String deviceName = "";
                // A combined id of "0", or more than one component, is named through the fid and
                // the combined id. A single component gets component_title, formatted with the
                // main device's name (id "0") and the component's own name.
                if (totalID.equals("0") || componentIds.size() > 1) {
                    deviceName = DeviceNameUtils.getDeviceNameByFid(fid, totalID);
                } else if (componentIds.size() == 1) {
                    deviceName = Application.getCurrent().getString(FindDeviceResources.StringRes.component_title,
                            DeviceNameUtils.getDeviceNameByFid(fid, "0"), DeviceNameUtils.getDeviceNameByFid(fid, totalID));
                } else {
                    Logger.error("init deviceName error! fid" + fid + " totalID:" + totalID);
                }

                NearDeviceInfo nearDeviceInfo = needGetAddress.get(fid);
                // Addresses are looked up by the chosen entry's longitude string followed by its
                // latitude string.
                List<String> addressList = addressMap.get(nearDeviceInfo.getLongitude().toString() + nearDeviceInfo.getLatitude().toString());
                String messageBody;
                String addrStr = "";
                String info = "[]";
                // A two-element list is read as [address, info]. The notification's addrStr
                // becomes the tail from AddressUtil, while the message body keeps the full first
                // element. Any other shape falls back to the generic message, with an empty
                // addrStr and info "[]".
                if (addressList != null && addressList.size() == 2) {
                    addrStr = addressList.get(0);
                    info = addressList.get(1);
                    addrStr = AddressUtil.getAddressTail(addrStr, info);
                    messageBody = Application.getCurrent().getString(FindDeviceResources.StringRes.device_lost_message, deviceName, addressList.get(0));
                } else {
                    messageBody = Application.getCurrent().getString(FindDeviceResources.StringRes.some_thing_has_lost, deviceName);
                }
                FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByFidFromDB(fid);
                DeviceWithComponent needClickItem = new DeviceWithComponent(totalID, fDevice);
                ForegroundNotifications.showLeftBehindNotification(Application.getCurrent(),
                        Application.getCurrent().getString(FindDeviceResources.StringRes.lost_reminder),
                        messageBody, fid, totalID, nearDeviceInfo.coordinateType,
                        nearDeviceInfo.getLongitude(), nearDeviceInfo.getLatitude(), needClickItem, addrStr, info);

                // Each notified component goes back to 1. It is reported again only after
                // CheckLostStateTask moves it through 2 to 3 once more. Components no longer in
                // the cache are skipped.
                componentIds.forEach(componentId -> {
                    NearDeviceInfo deviceInfo = StateCache.getInstance().getInfo(fid, componentId);
                    if (deviceInfo != null) {
                        Logger.info("device notify has send ！state -> LOST_STATE_OPEN_NOTIFY_DEVICE_OFFLINE");
                        deviceInfo.lostNotifyStatus = 1;
                        StateCache.getInstance().cacheInfo(deviceInfo);
                    }
                });
            });

            doFinish(null);
        }
    }

    /**
     * Screen on here means PowerManager.isInteractive.
     */
    public static boolean getScreenIsOn() {
        PowerManager powerManager = (PowerManager) Application.getCurrent().getSystemService(Service.POWER_SERVICE);
        boolean isScreenOn = powerManager.isInteractive();
        return isScreenOn;
    }
}
