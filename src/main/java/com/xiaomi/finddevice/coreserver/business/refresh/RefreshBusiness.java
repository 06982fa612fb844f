/*
 * Starts on-demand refreshes of a device's or a shared member's details through one process-wide
 * instance. Each refresh method stores its listener in a single field and runs a refresh mission
 * on CoreServer. The mission's finish or error callback calls refreshEnd only if that field still
 * holds the same listener, and then clears it. So each listener is called at most once, and a
 * newer request or clearDeviceListener silences older ones.
 */
package com.xiaomi.finddevice.coreserver.business.refresh;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.Business;
import com.xiaomi.finddevice.coreserver.business.device.ReportLocationMission;
import com.xiaomi.finddevice.coreserver.business.device.SelfDeviceLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.offlinelocation.OfflineLocationBusiness;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.ShareInfo;

import app.bluetooth.DeviceFidManager;

import app.proxy.Logger;

import java.util.ArrayList;
import java.util.List;

public class RefreshBusiness implements Business {

    /**
     * Gets either the refreshed device or the refreshed member info, with the other argument null;
     * both are null on error.
     */
    public interface RefreshResultListener {
        void refreshEnd(FDevice fDevice, ShareInfo shareInfo);
    }

    /**
     * Latest listener for device refreshes; each call replaces it and it is cleared after being
     * notified.
     */
    RefreshResultListener deviceListener;
    RefreshResultListener familyListener;

    public void clearDeviceListener() {
        //RefreshBusiness的生命周期是全局的，所以当这个页面不生效的时候需要这样设置，否则影响其它页面
        deviceListener = null;
        familyListener = null;
    }

    public void refreshDeviceDetail(FDevice fDevice, RefreshResultListener listener, String componentId) {
        // A null device returns before the listener is stored, so that caller is never called
        // back.
        if (fDevice == null) {
            return;
        }
        this.deviceListener = listener;

        // When the device is this phone, its current location, if there is one, is reported
        // through a ReportLocationMission next to the refresh.
        if (fDevice.getFid().equals(DeviceFidManager.getFid(Application.getCurrent()))) {
            LocationResult locationResult = SelfDeviceLocationBusiness.getInstance().getLocation();

            Logger.debug("self device refresh " + locationResult);

            if (locationResult != null) {
                CoreServer.getInstance().executeMission(new ReportLocationMission(null, locationResult));
            }
        }

        // Offline location is updated only for other devices whose fcsn status is "enable", and
        // componentId is passed through.
        if ("enable".equals(fDevice.getFcsnStatus()) && !fDevice.getFid().equals(DeviceFidManager.getFid(Application.getCurrent()))) {
            OfflineLocationBusiness.getInstance().updateSingleDeviceOfflineLocation(fDevice, componentId);
        }

        CoreServer.getInstance().executeMission(new DeviceDetailRefreshMission(fDevice, new Mission.MissionStateListener() {
            @Override
            public void onMissionFinish(Mission mission, Task lastTask, Object outParams) {
                // The field is checked against the argument, so a later refresh or
                // clearDeviceListener() silences this mission's callback.
                if (deviceListener != null && deviceListener == listener) {
                    // Anything other than a List is treated as an empty list, so the listener gets
                    // the first device or null.
                    List<FDevice> latestDevices = outParams instanceof List ? (List<FDevice>) outParams : null;
                    latestDevices = (latestDevices == null ? new ArrayList<>() : latestDevices);

                    FDevice newFDevice = !latestDevices.isEmpty() ? latestDevices.get(0) : null;
                    deviceListener.refreshEnd(newFDevice, null);

                    deviceListener = null;
                }
            }

            @Override
            public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {
                if (deviceListener != null && deviceListener == listener) {
                    // Errors are reported as refreshEnd(null, null).
                    deviceListener.refreshEnd(null, null);
                    deviceListener = null;
                }
            }
        }));
    }

    public void refreshFamilyDetail(ShareInfo shareInfo, RefreshResultListener listener) {
        // Replaces any earlier family listener, and that earlier listener then never hears back.
        this.familyListener = listener;

        CoreServer.getInstance().executeMission(new FamilyDetailRefreshMission(shareInfo, new Mission.MissionStateListener() {
            @Override
            public void onMissionFinish(Mission mission, Task lastTask, Object outParams) {
                // A result that is not a ShareInfo becomes null, so a normal finish can still
                // report refreshEnd(null, null).
                ShareInfo latestShareInfo = outParams instanceof ShareInfo ? (ShareInfo) outParams : null;

                if (familyListener != null && familyListener == listener) {
                    familyListener.refreshEnd(null, latestShareInfo);
                    familyListener = null;
                }
            }

            @Override
            public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {
                if (familyListener != null && familyListener == listener) {
                    familyListener.refreshEnd(null, null);
                    familyListener = null;
                }
            }
        }));
    }

    public static RefreshBusiness getInstance() {
        return RefreshBusiness.Holder.getInstance();
    }

    /**
     * INSTANCE is created when Holder is first initialised, on the first getInstance call, and
     * class initialisation makes that happen only once.
     */
    public static class Holder {
        private static final RefreshBusiness INSTANCE = new RefreshBusiness();

        private Holder() {}

        public static RefreshBusiness getInstance() {
            return INSTANCE;
        }
    }
}
