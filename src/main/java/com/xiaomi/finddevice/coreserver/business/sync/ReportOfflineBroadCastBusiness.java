/*
 * Keeps one shared scheduler for the periodic offline-broadcast report mission. It submits that
 * mission through the core server's not-now path only when no work-manager mission registered
 * under the mission's name already exists, so repeated starts do not stack timers.
 */
package com.xiaomi.finddevice.coreserver.business.sync;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;

import app.proxy.Logger;

public class ReportOfflineBroadCastBusiness {
    public static class Holder {

        private static final ReportOfflineBroadCastBusiness INSTANCE = new ReportOfflineBroadCastBusiness();

        private Holder() {
        }
    }

    private ReportOfflineBroadCastBusiness() {
    }

    private Mission.MissionStateListener getEmptyListener() {
        return new Mission.MissionStateListener() {
            @Override
            public void onMissionFinish(Mission endedMission, Task lastTask, Object lastTaskResult) {

            }

            @Override
            public void onMissionError(Mission endedMission, Task lastTask, ErrorEvent lastError) {

            }
        };
    }

    public static ReportOfflineBroadCastBusiness getInstance() {
        return ReportOfflineBroadCastBusiness.Holder.INSTANCE;
    }

    public ReportOfflineBroadCastMission getReportOfflineBroadCastMission() {
        return new ReportOfflineBroadCastMission();
    }

    public void startSyncAccessoryMission(Context ctx) {
        // The check is by MISSION_NAME, so a second call while the mission is registered does
        // nothing. The context argument is not used.
        if (!CoreServer.getInstance().workManagerMissionExist(ReportOfflineBroadCastMission.MISSION_NAME)) {
            Logger.debug("execute SyncAccessoryMission");
            // Submitted with executeNotNowMission, not executeMission, unlike the first-open and
            // online report businesses.
            CoreServer.getInstance().executeNotNowMission(getReportOfflineBroadCastMission());
        }
    }
}
