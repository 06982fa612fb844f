/*
 * A one-task mission that reports whether the app is on its first run. It reads the first-run flag
 * from AppPrefs, then marks it so later checks see a non-first run, and finishes with the Boolean
 * it read. No task follows on success or on error.
 */
package com.xiaomi.finddevice.coreserver.business.status;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.StartMode;
import com.xiaomi.finddevice.coreserver.Task;

import app.bluetooth.AppPrefs;

/**
 * 检查是否是首次启动任务
 *
 */
@StartMode(StartMode.ModeType.SIMPLE)
public class CheckFirstRunMission extends Mission {

  public CheckFirstRunMission(MissionStateListener listener) {
    super(listener);
  }

  @Override
  public Task createFirstTask() {
    return new CheckoutFirstRun(null);
  }

  @Override
  public Task getNextTask(Task lastTask, Object missionParams) {
    return null;
  }

  @Override
  public Task getNextTaskOnError(Task failedTask, ErrorEvent errorEvent) {
    return null;
  }

  public static class CheckoutFirstRun extends Task {
    public CheckoutFirstRun(Object inParams) {
      super(inParams);
    }

    @Override
    public void run(Object inParams) {
      // Read before marking, so this call still returns the value stored before it; swapping the
      // two lines would report the marked state instead.
      boolean firstRun = AppPrefs.getAppFirstRun(Application.getCurrent());
      AppPrefs.setAppFirstRun(Application.getCurrent());
      // The Boolean result is what StatusBusiness.onMissionFinish checks.
      doFinish(firstRun);
    }
  }
}
