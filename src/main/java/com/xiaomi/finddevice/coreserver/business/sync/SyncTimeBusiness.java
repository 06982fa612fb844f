/*
 * Decides whether to run a SyncTimeMission through CoreServer. The decision compares the stored
 * last-sync wall time and a strict server time from TimeUtils with the device clock. A single
 * instance is shared through a lazy holder class. Sync runs at once when no sync is recorded or no
 * server time is available. Otherwise it runs only when the clock is off from server time by at
 * least a minute and at least an hour has passed since the last sync.
 */
package com.xiaomi.finddevice.coreserver.business.sync;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.v2.RebootClearStorage;

import app.device.common.TimeUtils;

import java.util.concurrent.TimeUnit;

import app.proxy.Logger;

public class SyncTimeBusiness {
    /**
     * One minute, 60,000 ms.
     */
    final long TIME_DIFF_THRESHOLD = TimeUnit.MINUTES.toMillis(1);
    /**
     * One hour, 3,600,000 ms.
     */
    final long MAX_REQUEST_TIME_LIMIT = TimeUnit.HOURS.toMillis(1);

    public static class Holder {
        private static final SyncTimeBusiness INSTANCE = new SyncTimeBusiness();

        private Holder() {
        }

        public static SyncTimeBusiness get() {
            return INSTANCE;
        }
    }

    private SyncTimeBusiness() {
    }

    public static SyncTimeBusiness getInstance() {
        return Holder.get();
    }


    private SyncTimeMission getSyncTimeMission(){
        return new SyncTimeMission(null);
    }

    public void startSyncTimeMission(){
        long syncTime = RebootClearStorage.getSyncTime(Application.getCurrent());
        long currentTimeMillis = System.currentTimeMillis();
        // The absolute value means a clock set back before the last sync also counts as elapsed
        // time.
        long diff = Math.abs(currentTimeMillis - syncTime);
        // Zero or a negative value is treated as never synced.
        if(!(syncTime > 0)){
            //如果未同步过，则立即进行同步
            CoreServer.getInstance().executeMission(getSyncTimeMission());
            return;
        }
        long serverTime = TimeUtils.strictServerTime();
        final long serverTimeDiff = Math.abs(currentTimeMillis - serverTime);
        if(!(serverTime > 0)){
            //未正常获取到服务器时间，也重新进行同步
            CoreServer.getInstance().executeMission(getSyncTimeMission());
            return;
        }
        if(serverTimeDiff < TIME_DIFF_THRESHOLD){
            // 时间差小于设定值
            Logger.log("times is correct , do nothing");
            return;
        }else{
            // Example: the clock is 5 minutes off, but the last sync was 20 minutes ago, so diff
            // is 1,200,000 ms, below 3,600,000, and no sync runs.
            if(diff < MAX_REQUEST_TIME_LIMIT){
                Logger.log("To max request time, not sync , do nothing");
                return;
            }else{
                Logger.logNotice(" Time diff too large, force sync: diff=" + serverTimeDiff + ", realtime=" + serverTime + ", currentTimeMills=" + currentTimeMillis);
                CoreServer.getInstance().executeMission(getSyncTimeMission());
            }
        }
    }


}
