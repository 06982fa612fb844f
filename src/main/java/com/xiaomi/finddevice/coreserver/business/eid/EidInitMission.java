/*
 * Runs EID setup as a mission whose only task, InitEidTask, initialises EidManager; both next-task
 * methods return null, so no follow-up task is chained. InerstEidTask takes a device list, clears
 * stale nearby info for it, then stores online and optionally offline EID lists for each component
 * of every device that is neither a pad nor a phone, and finishes with the same list.
 */
package com.xiaomi.finddevice.coreserver.business.eid;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.DeviceNameAndImage;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.List;

import app.proxy.Logger;

public class EidInitMission extends Mission {
    public EidInitMission(MissionStateListener missionStateListener) {
        super(missionStateListener);
    }

    @Override
    public Task createFirstTask() {
        return new InitEidTask(null);
    }

    @Override
    public Task getNextTask(Task task, Object o) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task task, ErrorEvent errorEvent) {
        return null;
    }

    public static class InitEidTask extends Task {

        public InitEidTask(Object inParams) {
            super(inParams);
        }

        @Override
        public void run(Object inParams) {
            EidManager.getInstance().init();
        }
    }

    public static class InerstEidTask extends Task {
        List<FDevice> deviceList;

        public InerstEidTask(Object inParams) {
            super(inParams);
            // Unchecked cast: the constructor parameter must be a List of FDevice, and run works
            // on this field rather than on its own argument.
            deviceList = (List<FDevice>) inParams;
        }

        @Override
        public void run(Object inParams) {
            // Clearing covers the whole list before any insert, so freshly inserted entries are
            // not removed by it.
            EidManager.getInstance().clearInvalidNearInfo(deviceList);

            deviceList.forEach(d -> {
                if (!d.isPadOrPhone()) {
                    d.getComponentInfo().forEach(componentInfo -> {

                        // The component id is parsed as an int to look up the name; a missing
                        // entry leaves an empty name, which appears only in the logs.
                        DeviceNameAndImage deviceNameAndImage = d.getNameAndImage().getMap().get(Integer.parseInt(componentInfo.getComponentId()));
                        String deviceName = (deviceNameAndImage == null) ? "" : deviceNameAndImage.getDefaultModelName();
                        boolean onlineResult = EidManager.getInstance().insertOnlinePartsEidList(d, componentInfo.getComponentId());
                        Logger.info(deviceName + " init online eid success = " + onlineResult);

                        // A null offline info, or any status other than exactly "enable", skips
                        // the offline insert.
                        if (d.getOffLineFindInfo() != null && "enable".equals(d.getOffLineFindInfo().getStatus())) {
                            boolean offlineResult = EidManager.getInstance().insertOfflinePartsEidList(d, componentInfo.getComponentId());
                            Logger.info(deviceName + " init offline eid success = " + offlineResult);
                        }
                    });
                }
            });
            doFinish(deviceList);
        }
    }
}
