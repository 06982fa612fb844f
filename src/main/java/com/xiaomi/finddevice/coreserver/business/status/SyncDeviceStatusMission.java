/*
 * A one-task mission that asks FindDeviceStatusManagerInternal to update the device status, using
 * the current Application and a false flag. Both next-task hooks return null, so the mission ends
 * after this task. The task catches the checked network, auth, service and time-zone exceptions
 * the update can throw and rethrows each one as an unchecked RuntimeException.
 */
package com.xiaomi.finddevice.coreserver.business.status;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.StartMode;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.TzIdProvider;

import account.auth.FindService;
import account.auth.CloudAuthClient;

import java.io.IOException;

import finddevice.ServiceClient;

@StartMode(StartMode.ModeType.SIMPLE)
public class SyncDeviceStatusMission extends Mission {

  public SyncDeviceStatusMission(MissionStateListener missionStateListener) {
    super(missionStateListener);
  }

  @Override
  public Task createFirstTask() {
    // Input params are null; the task reads its context from Application.getCurrent().
    return new SyncDeviceStatusTask(null);
  }

  @Override
  public Task getNextTask(Task lastTask, Object missionParams) {
    return null;
  }

  @Override
  public Task getNextTaskOnError(Task failedTask, ErrorEvent errorEvent) {
    return null;
  }

  public static class SyncDeviceStatusTask extends Task {
    public SyncDeviceStatusTask(Object inParams) {
      super(inParams);
    }

    @Override
    public void run(Object inParams) {
      try {
        // The same current Application is used both to look up the manager and as the update's
        // context argument.
        FindDeviceStatusManagerInternal
            .get(Application.getCurrent()).update(Application.getCurrent(), false);
      } catch (FindService.RequestException
          | FindService.HttpException
          | FindService.ResponseException
          | InterruptedException
          | FindService.ApiException
          | CloudAuthClient.AuthException
          | IOException
          | ServiceClient.ServiceException
          | TzIdProvider.TzIdException e) {
        // Wraps each listed checked exception unchanged, so the cause keeps its original type.
        throw new RuntimeException(e);
      }
    }
  }
}
