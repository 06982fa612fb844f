/*
 * Builds a mission that sends a locate command by SMS to a given device and hands it to the shared
 * CoreServer for execution. The class is a process-wide singleton holding only the application
 * context, which every mission it creates receives. The mission's listener only logs errors and
 * completion, so callers get no result back.
 */
package com.xiaomi.finddevice.coreserver.business.smsLocate;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.Business;
import com.xiaomi.finddevice.protocol.FDevice;

import app.proxy.Logger;

/**
 * 短信定位
 *
 */
public class SmsLocateBusiness implements Business {
  /**
   * Volatile, so the double-checked lock below guarantees other threads see a fully built
   * instance.
   */
  private static volatile SmsLocateBusiness sInstance;
  private Context mContext;

  private SmsLocateBusiness(Context context) {
    // The singleton lives as long as the class, so it keeps the application context rather than
    // whatever context the first caller passed in.
    mContext = context.getApplicationContext();
  }

  private void executeMission(final Mission mission) {
    CoreServer.getInstance().executeMission(mission);
  }

  /**
   * Only the first call's context is used; contexts passed to later calls are ignored once the
   * instance exists.
   */
  public static SmsLocateBusiness getInstance(Context context) {
    if (sInstance == null) {
      synchronized (SmsLocateBusiness.class) {
        if (sInstance == null) {
          sInstance = new SmsLocateBusiness(context);
        }
      }
    }
    return sInstance;
  }

  /** 创建下发指令任务 */
  public Mission createSmsLocateCommandMission(FDevice mDevice) {

    // Both callbacks only write a log line at error level, even on success; nothing is reported
    // back to whoever created the mission.
    return new SmsLocateMission(new Mission.MissionStateListener() {
      @Override
      public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {
        Logger.error("createSmsLocateCommandMission error: " + errorEvent);
      }

      @Override
      public void onMissionFinish(Mission mission, Task lastTask, Object object) {
        Logger.error("createSmsLocateCommandMission finish: " + object);
      }
    }, mContext, mDevice, false);
  }

  /** 发送定位指令（短信） */
  public void sendSmsLocateCommand(FDevice mDevice) {
    // Building and starting are split so a caller can also create the mission with
    // createSmsLocateCommandMission and run it itself.
    Mission mission = createSmsLocateCommandMission(mDevice);
    executeMission(mission);
  }
}
