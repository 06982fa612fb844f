/*
 * Keeps per-component proximity and notification switches for found devices as NearDeviceInfo
 * records in the shared StateCache singleton, and queues the work on CoreServer. Each switch
 * method stores the requested value and then queues a SingleTaskMission. That mission rewrites and
 * caches the record of every component of the device. It then either schedules or cancels the
 * periodic lost-check mission, or sends the online setting to the cloud. Reads go through
 * getNearDevice, which creates a record the first time a component is asked for. Nearness compares
 * a record's last update time with the NativePolicy threshold.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.Business;
import com.xiaomi.finddevice.coreserver.notnowmission.NotNowMission;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTask;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTaskMission;
import com.xiaomi.finddevice.protocol.ComponentIds;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import app.device.common.TimeUtils;

import account.auth.CloudApi;
import account.auth.CloudAuthClient;
import account.auth.FindService;

import app.push.PushNotice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.devicestate.StateCache;
import app.devicestate.NearDeviceInfo;

import app.bluetooth.NativePolicy;

import app.proxy.Logger;

import finddevice.ServiceClient;

public class LostNotifyBusiness implements Business, Mission.MissionStateListener {

    static int SCREEN_OFF_TIME_OUT = 43200000;

    /**
     * Holds the latest requested switch value and serves as the lock for the switch missions.
     * Each queued mission applies its own call's argument.
     */
    final AtomicBoolean onlineSwitchState = new AtomicBoolean(false);
    /**
     * Plays the same role for the lost-notify switch: it is written before each lost-switch
     * mission is queued, and that mission logs it and locks on it.
     */
    final AtomicBoolean lostSwitchState = new AtomicBoolean(false);

    //这个类是内部类
    public static class Holder {
        //当需要获取单例对象的时候才会加载这个静态常量 INSTANCE，且JVM加载一个常量是线程安全的。
        private static final LostNotifyBusiness INSTANCE = new LostNotifyBusiness();

        private Holder() {
        }

        public static LostNotifyBusiness getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Delegates to Holder, so the instance is built when Holder is first initialised.
     */
    public static LostNotifyBusiness getInstance() {
        return Holder.getInstance();
    }

    private LostNotifyBusiness() {

    }

    @Override
    public void onMissionFinish(Mission self, Task lastTask, Object outParams) {

    }

    @Override
    public void onMissionError(Mission self, Task lastTask, ErrorEvent error) {

    }

    /**
     * Used by every mission this class queues except the push mission and the delay and timer
     * missions, which go to CoreServer directly.
     */
    public void executeMission(Mission mission) {
        CoreServer.getInstance().executeMission(mission);
    }

    public void executeNotNowMission(NotNowMission mission) {
        CoreServer.getInstance().executeNotNowMission(mission);
    }

    /**
     * Same StateCache singleton that the static and screen-on methods reach through
     * StateCache.getInstance().
     */
    StateCache nearDeviceManager = StateCache.getInstance();

    /**
     * Queues cache initialisation as a mission; startCheckMissionAtScreenOnIfNeed tests
     * isInitialized before it reads the cache.
     */
    public void initNearManager() {
        executeMission(new SingleTaskMission(new SingleTask() {
            @Override
            public void runWhitOutFinish() {
                nearDeviceManager.ensureInitialized();
            }
        }, this, "initNearManager"));
    }

    /**
     * Expands componentId into single ids and returns true at the first near one, without looking
     * at the rest; an empty expansion gives false. Each visited id goes through getNearDevice, so
     * missing records get created.
     */
    public boolean deviceIsNear(FDevice device, String componentId) {
        boolean deviceIsNear = false;
        List<String> components = ComponentIds.INSTANCE.getComponentIdList(componentId, device);
        for (String id : components) {
            deviceIsNear = deviceInfoIsNear(getNearDevice(device, id));
            if (deviceIsNear)
                return true;
        }
        return false;
    }

    /**
     * The mission picks its task from the notice's name.
     */
    public void deviceOnlineByPush(PushNotice noticePush) {
        CoreServer.getInstance().executeMission(new SendNotifyByPushMission(noticePush));
    }

    /**
     * Precondition: componentId must expand to at most one id, otherwise a RuntimeException is
     * thrown. A new record is returned at once, while writing it to the cache is only queued, with
     * no listener.
     */
    private NearDeviceInfo getNearDevice(FDevice device, String componentId) {
        if (ComponentIds.INSTANCE.getComponentIdList(componentId, device).size() > 1)
            throw new RuntimeException("The getNearDevice method can only handle a single component！error componentId：" + componentId);
        NearDeviceInfo nearDevice = nearDeviceManager.getInfo(device.getFid(), componentId);
        if (nearDevice == null) {
            nearDevice = nearDeviceManager.createInfo(device.getFid(), componentId, device.getDeviceType());
            // A second local is needed because the anonymous class may capture only effectively
            // final locals, and nearDevice is reassigned above.
            NearDeviceInfo info = nearDevice;
            // 新建的记录异步写入缓存
            executeMission(new SingleTaskMission(new SingleTask() {
                @Override
                public void runWhitOutFinish() {
                    nearDeviceManager.cacheInfo(info);
                }
            }, null, "insertDeviceInfo")
            );
        }
        return nearDevice;
    }

    /**
     * Strict comparison: with a threshold of 60000, a record updated 45000 ms ago is near, and one
     * updated exactly 60000 ms ago is not. A null record is never near.
     */
    public static boolean deviceInfoIsNear(NearDeviceInfo info) {
        if (info == null) {
            return false;
        }
        long currentTime = TimeUtils.currentServerTime();

        long threshold = NativePolicy.getInstance().separateNotifyThresholdMs;
        boolean isNear = (currentTime - info.lastUpdateTime) < threshold;
        return isNear;
    }

    /**
     * Same rule applied to a raw timestamp; a timestamp later than the current server time gives a
     * negative difference and so counts as near.
     */
    public static boolean deviceInfoIsNear(long deviceLastCheckTime) {
        long currentTime = TimeUtils.currentServerTime();
        long threshold = NativePolicy.getInstance().separateNotifyThresholdMs;
        boolean isNear = (currentTime - deviceLastCheckTime) < threshold;
        return isNear;
    }

    /**
     * Builds a new CloudApi for each call, using the application's device credential manager.
     * Every checked failure is rethrown as RuntimeException, so the mission that called it ends
     * with the exception.
     */
    public void openAccessoryFoundNotify(String fid, boolean isOpen) {
        CloudApi api = CloudApi.create(Application.getCurrent(),
                DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
        try {
            api.updateAccessoryFoundNotify(fid, isOpen);
        } catch (FindService.RequestException e) {
            throw new RuntimeException(e);
        } catch (FindService.HttpException e) {
            throw new RuntimeException(e);
        } catch (FindService.ResponseException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (CloudAuthClient.MissingCredentialException e) {
            throw new RuntimeException(e);
        } catch (FindService.ApiException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ServiceClient.ServiceException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * When the cache is ready the check runs on the caller's thread; otherwise it is deferred into
     * a queued mission instead of reading an uninitialised cache here.
     */
    public void startCheckMissionAtScreenOnIfNeed() {
        if (StateCache.getInstance().isInitialized()) {
            realStartCheckMissionAtScreenOnIfNeed();
        } else {
            executeMission(new SingleTaskMission(new SingleTask() {
                @Override
                public void runWhitOutFinish() {
                    realStartCheckMissionAtScreenOnIfNeed();
                }
            }, this, "startCheckMissionAtScreenOnIfNeed"));
        }
    }

    /**
     * Any record with lost notify on counts here, whatever its device type. The delay mission of
     * that name is cancelled and then queued again, so it replaces a pending one instead of adding
     * another.
     */
    private void realStartCheckMissionAtScreenOnIfNeed() {
        // An AtomicBoolean is used as a mutable holder because the lambda below can capture only
        // effectively final locals.
        AtomicBoolean needCheck = new AtomicBoolean(false);
        StateCache.getInstance().getAllInfos().forEach(nearDevice -> {
            if (nearDevice.lostNotifyStatus != 0) {
                needCheck.set(true);
            }
        });
        Logger.info(" needCheck: " + needCheck.get());
        if (needCheck.get()) {
            CoreServer.getInstance().cancelNotNowMission("CheckLostNotifyScreenOnDelayMission", true);
            CoreServer.getInstance().executeNotNowMission(new CheckLostNotifyScreenOnDelayMission());
        }
    }

    /**
     * Runs inside the lost-switch mission while it holds lostSwitchState, after the records are
     * rewritten. Only earphone and tag records with lost notify on keep the timer mission alive.
     */
    private void checkLostNotifyMission() {
        Iterable iterable = nearDeviceManager.getAllInfos();
        boolean hasOpenDevice = false;
        Iterator<NearDeviceInfo> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            NearDeviceInfo nearDevice = iterator.next();
            // Stops at the first match, because one open device is enough to keep the timer.
            if (("mi_earphones".equals(nearDevice.deviceType) || "mi_tag".equals(nearDevice.deviceType)) && nearDevice.lostNotifyStatus != 0) {
                hasOpenDevice = true;
                break;
            }
        }
        Logger.info("switchDeviceLostNotifyState hasOpenDevice:" + hasOpenDevice);
        if (!hasOpenDevice) {
            Logger.info("cancel CheckLostNotifyTimerMission");
            CoreServer.getInstance().cancelNotNowMission("CheckLostNotifyTimerMission", true);
        } else {
            Logger.info("execute CheckLostNotifyTimerMission" + " " + CoreServer.getInstance().workManagerMissionExist("CheckLostNotifyTimerMission"));
            // A new timer mission is built for each call; the log line shows whether one of that
            // name already exists.
            CoreServer.getInstance().executeNotNowMission(getCheckLostMission());
        }
    }

    /**
     * True as soon as any expanded component has a nonzero lost status; asking can create missing
     * records through getNearDevice.
     */
    public boolean getDeviceLostNotifyState(FDevice device, String componentId) {
        List<String> components = ComponentIds.INSTANCE.getComponentIdList(componentId, device);
        for (String id : components) {
            if (getNearDevice(device, id).lostNotifyStatus != 0)
                return true;
        }

        return false;
    }

    /**
     * The requested value is stored before the mission is queued. The mission then applies
     * the value of its own call to its own device.
     */
    public void switchDeviceLostNotifyState(FDevice device, boolean isChecked) {
        // The mission logs this shared value, which may already hold a later call's request, but
        // it acts on the isChecked it captured.
        lostSwitchState.set(isChecked);
        executeMission(new SingleTaskMission(new SingleTask() {
            @Override
            public void runWhitOutFinish() {
                Logger.info("switchDeviceLostNotifyState " + lostSwitchState.get());
                // Locks the AtomicBoolean's monitor, so lost-switch missions don't interleave with
                // each other; online-switch missions use a different lock.
                synchronized (lostSwitchState) {
                    List<String> components = new ArrayList<>();
                    // Devices that are neither single-component nor AirPods always get the fixed
                    // earphone id list; the others use their own component ids.
                    if (!DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(device)) {
                        components.addAll(ComponentIds.EAR_PHONE_ID_LIST);
                    } else {
                        device.getComponentInfo().forEach(componentInfo -> {
                            components.add(componentInfo.getComponentId());
                        });
                    }
                    // Switching on stores 2 for a component that is near right now and 1 for one
                    // that is not, and caches each record.
                    if (isChecked) {
                        for (String id : components) {
                            NearDeviceInfo nearDevice = getNearDevice(device, id);
                            if (deviceInfoIsNear(nearDevice)) {
                                nearDevice.lostNotifyStatus = 2;
                            } else {
                                nearDevice.lostNotifyStatus = 1;
                            }
                            nearDeviceManager.cacheInfo(nearDevice);
                        }
                    } else {
                        // Switching off clears the status and also resets lastCheckLostTime to 0
                        // before caching.
                        for (String id : components) {
                            NearDeviceInfo nearDevice = getNearDevice(device, id);
                            nearDevice.lostNotifyStatus = 0;
                            nearDevice.lastCheckLostTime = 0L;
                            nearDeviceManager.cacheInfo(nearDevice);
                        }
                    }
                    // Called after every record is written, so its scan sees the new statuses.
                    checkLostNotifyMission();
                }
            }

        }, this, "switchDeviceLostNotifyState"));
    }

    /**
     * Same any-component rule as the lost-notify getter, and it logs each status it checks.
     */
    public boolean getDeviceOnlineNotifyState(FDevice device, String componentId) {
        List<String> components = ComponentIds.INSTANCE.getComponentIdList(componentId, device);
        for (String id : components) {
            NearDeviceInfo nearDevice = getNearDevice(device, id);
            Logger.info("Check onlineNotifyStatus: " + nearDevice.onlineNotifyStatus);
            if (nearDevice.onlineNotifyStatus != 0)
                return true;
        }

        return false;
    }

    public void switchDeviceOnlineNotifyState(FDevice device, boolean isChecked) {
        onlineSwitchState.set(isChecked);
        executeMission(new SingleTaskMission(new SingleTask() {
            @Override
            public void runWhitOutFinish() {
                synchronized (onlineSwitchState) {
                    // true becomes 1 and false becomes 0.
                    int onlineNotifyState = isChecked ? 1 : 0;
                    List<String> components = new ArrayList<>();
                    if (!DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(device)) {
                        components.addAll(ComponentIds.EAR_PHONE_ID_LIST);
                    } else {
                        device.getComponentInfo().forEach(componentInfo -> {
                            components.add(componentInfo.getComponentId());
                        });
                    }
                    for (String id : components) {
                        NearDeviceInfo nearDevice = getNearDevice(device, id);
                        // Called with a single id, so the expansion inside gives just that
                        // component.
                        boolean deviceIsNear = deviceIsNear(device, id);
                        // Switching on only changes components that are not near. For example,
                        // with the left earbud near and the right one far, only the right record
                        // gets 1 and is cached; the left keeps its old value.
                        if (onlineNotifyState != 0 && !deviceIsNear) { //判断当前设备是否满足开启条件
                            nearDevice.onlineNotifyStatus = onlineNotifyState;
                            nearDeviceManager.cacheInfo(nearDevice);
                        } else if (onlineNotifyState == 0) { //开关状态关闭
                            nearDevice.onlineNotifyStatus = onlineNotifyState;
                            nearDeviceManager.cacheInfo(nearDevice);
                        }
                    }
                    // The cloud flag follows the request even when no local record changed. It is
                    // sent under the lock and after the records are cached, so a failure here
                    // leaves the local change in place.
                    openAccessoryFoundNotify(device.getFid(), onlineNotifyState != 0);
                }
            }
        }, this, "switchDeviceOnlineNotifyState"));
    }

    /**
     * Returns a fresh mission on each call.
     */
    public CheckLostNotifyTimerMission getCheckLostMission() {
        return new CheckLostNotifyTimerMission();
    }
}
