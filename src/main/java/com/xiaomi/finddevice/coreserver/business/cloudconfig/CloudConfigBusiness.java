/*
 * Lazily creates one shared instance that starts the cloud-config mission and clears its throttle
 * timestamp. fetchCloudConfig hands the mission to the core server's timer scheduling only when no
 * work-manager mission with the same name exists, and then also runs it immediately.
 * clearCloudConfig removes the stored last-request time that FetchCloudConfigTask checks before
 * fetching.
 */
package com.xiaomi.finddevice.coreserver.business.cloudconfig;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.v2.RebootClearStorage;

public class CloudConfigBusiness {
    public static final String SP_LAST_REQUEST_TIME = "sp_last_request_time";
    private static CloudConfigBusiness sInstance;
    private CloudConfigBusiness(){}

    public static CloudConfigBusiness getInstance() {
        if (sInstance == null) {
            sInstance = new CloudConfigBusiness();
        }
        return sInstance;
    }

    public void fetchCloudConfig(Context context) {
        CloudControlMission cloudControlMission = new CloudControlMission();

        if (!CoreServer.getInstance().workManagerMissionExist(cloudControlMission.getMissionName())) {
            CoreServer.getInstance().executeNotNowMission(cloudControlMission);
        }
        CoreServer.getInstance().executeMission(cloudControlMission);
    }

    public void clearCloudConfig(Context context) {
        // Once the key is gone, the fetch task reads Integer.MIN_VALUE as its default, so its
        // 12-hour check passes on the next run.
        RebootClearStorage.get(context).edit().remove(SP_LAST_REQUEST_TIME).commit();
    }
}
