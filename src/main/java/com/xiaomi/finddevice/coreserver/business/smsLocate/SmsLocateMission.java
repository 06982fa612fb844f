/*
 * A one-task mission that asks FindDeviceStatusManagerInternal to send a LOCATION command to the
 * given device. The request carries a "cloudsp_channel" parameter of "push" or "sms", chosen by
 * isPush. createFirstTask returns the only task, and both next-task hooks return null, so nothing
 * follows it on success or on error. The task finishes once the send call returns, while any
 * exception from the send is rethrown unchecked before doFinish is reached.
 */
package com.xiaomi.finddevice.coreserver.business.smsLocate;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import java.util.HashMap;
import java.util.Map;

import app.bluetooth.FindDeviceEnums;

/**
 * 发送短信定位任务
 *
 */
public class SmsLocateMission extends Mission {
  private static final String CHANNEL_PUSH = "push";
  private static final String CHANNEL_SMS = "sms";
  private final Context mContext;
  private final FDevice mDevice;
  private final boolean isPush;

  public SmsLocateMission(MissionStateListener listener, Context mContext, FDevice mDevice, boolean isPush) {
    super(listener);
    this.mContext = mContext;
    this.mDevice = mDevice;
    this.isPush = isPush;
  }

  @Override
  public Task createFirstTask() {
    // Input params are null; the task reads only the values copied into its own fields.
    return new SmsLocateTask(null, mContext, mDevice, isPush);
  }

  @Override
  public Task getNextTask(Task lastTask, Object missionParams) {
    // Returning null ends the mission after its single task.
    return null;
  }

  @Override
  public Task getNextTaskOnError(Task failedTask, ErrorEvent errorEvent) {
    return null;
  }

  public static class SmsLocateTask extends Task {
    private final Context appContext;
    private final FDevice device;
    private final boolean isPush;
    /**
     * Always LOCATION; only the channel varies between instances.
     */
    private final FindDeviceEnums.CommandType command;

    public SmsLocateTask(Object inParams, Context context, FDevice device, boolean isPush) {
      super(inParams);
      this.appContext = context.getApplicationContext();
      this.device = device;
      this.command = FindDeviceEnums.CommandType.LOCATION;
      this.isPush = isPush;
    }

    @Override
    public void run(Object inParams) {
      Map<String, String> params = new HashMap<>();
      // For example, isPush false puts "cloudsp_channel" = "sms" into the request params.
      params.put("cloudsp_channel", isPush ? CHANNEL_PUSH : CHANNEL_SMS);
      FindDeviceStatusManagerInternal findDeviceStatusManagerInternal = FindDeviceStatusManagerInternal.get(appContext);
      try {
        findDeviceStatusManagerInternal.sendCommandToOtherDevice(appContext, device, command, params);
      } catch (Exception e) {
        // Wraps any failure in an unchecked exception, so doFinish below is skipped when sending
        // fails.
        throw new RuntimeException(e);
      }
      // Reports completion with no result value.
      doFinish(null);
    }
  }
}
