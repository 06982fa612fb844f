/*
 * Holds one shared starter for the online broadcast report mission. Each call builds a new mission
 * with a null listener and passes it to executeMission. There is no duplicate check, unlike the
 * offline business. The context argument is not used.
 */
package com.xiaomi.finddevice.coreserver.business.sync;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.CoreServer;

public class ReportOnlineBroadCastBusiness {
    public static class Holder {
        private static final ReportOnlineBroadCastBusiness INSTANCE = new ReportOnlineBroadCastBusiness();

        private Holder() {
        }
    }

    private ReportOnlineBroadCastBusiness() {
    }

    public static ReportOnlineBroadCastBusiness getInstance() {
        return Holder.INSTANCE;
    }

    public ReportOnlineBroadCastMission getOnlineBroadcastMission() {
        return new ReportOnlineBroadCastMission(null);
    }

    public void startSyncAccessoryOnlineMission(Context ctx) {
        CoreServer.getInstance().executeMission(getOnlineBroadcastMission());
    }
}
