/*
 * Entry point for log dumping: startDumpLog wraps the collection parameters and the state listener
 * in a LogReportMission and hands it to CoreServer to run.
 */
package com.xiaomi.finddevice.coreserver.business.logreport;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.Mission;

public class LogReportBusiness {
    public static final String TAG = "LogReportBusiness";
    public static LogReportBusiness getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The instance is created once, when this holder class is first initialized through
     * getInstance.
     */
    public static final class InstanceHolder {
        private static final LogReportBusiness INSTANCE = new LogReportBusiness();

        private InstanceHolder() {
        }

        public static LogReportBusiness getInstance() {
            return INSTANCE;
        }
    }

    public void startDumpLog(LogCollectionParam param, Mission.MissionStateListener listener) {
        LogReportMission mission = new LogReportMission(param,listener);
        CoreServer.getInstance().executeMission(mission);
    }
}
