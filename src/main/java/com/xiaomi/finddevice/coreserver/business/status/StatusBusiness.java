/*
 * A singleton that starts status missions on CoreServer and acts as their listener. checkFirstRun
 * runs CheckFirstRunMission, and when that mission finishes with Boolean true it starts
 * SyncDeviceStatusMission. Errors from both missions are ignored, and so is the finish of the sync
 * mission.
 */
package com.xiaomi.finddevice.coreserver.business.status;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;

public class StatusBusiness implements Mission.MissionStateListener {
  private StatusBusiness() {
  }

  public static StatusBusiness getInstance() {
    return Holder.get();
  }

  public void checkFirstRun() {
    CoreServer.getInstance().executeMission(new CheckFirstRunMission(this));
  }

  @Override
  public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {

  }

  @Override
  public void onMissionFinish(Mission mission, Task lastTask, Object object) {
    if (mission instanceof CheckFirstRunMission) {
      // The instanceof check skips null or non-Boolean results, so only a true first-run result
      // triggers a sync.
      if (object instanceof Boolean && (boolean) object) {
        // first Run
        syncDeviceStatus();
      }
    }
  }

  public void syncDeviceStatus() {
    CoreServer.getInstance().executeMission(new SyncDeviceStatusMission(this));
  }

  /**
   * The JVM creates INSTANCE once, when Holder is first initialized on the first call to get.
   */
  public static class Holder {
    private static final StatusBusiness INSTANCE = new StatusBusiness();

    private Holder() {
    }

    public static StatusBusiness get() {
      return INSTANCE;
    }
  }
}
