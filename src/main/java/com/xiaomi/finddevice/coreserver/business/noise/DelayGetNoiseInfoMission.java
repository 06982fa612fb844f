/*
 * Fetches fresh detail for one device after a delay, as a DelayMission that passes delayTime to
 * its superclass. Its single task asks FindDeviceStatusManagerInternal for the device's detail
 * entities and converts the first one to an FDevice. It finishes with that FDevice, or with null
 * when the device is missing, the list is empty or the lookup throws. Both next-task hooks return
 * null.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.DelayMission;
import com.xiaomi.finddevice.db.Converters;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.FDeviceEntity;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import java.util.List;

import app.proxy.Logger;

public class DelayGetNoiseInfoMission extends DelayMission {

    Context context;
    FDevice device;

    public DelayGetNoiseInfoMission(MissionStateListener listener, long delayTime, Context context, FDevice device) {
        super(listener, delayTime);
        this.device = device;
        this.context = context;
    }

    @Override
    public Task createFirstTask() {
        return new GetDeviceInfoTask(null, context, device);
    }

    @Override
    public Task getNextTask(Task done, Object doneResult) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task done, ErrorEvent error) {
        return null;
    }

    public static class GetDeviceInfoTask extends Task {

        private final Context appCxt;
        private final FDevice device;

        public GetDeviceInfoTask(Object lastTaskResult, Context context, FDevice device) {
            super(lastTaskResult);
            // Keeps the application context rather than the passed one, so the task does not hold
            // on to a shorter-lived context.
            this.appCxt = context.getApplicationContext();
            this.device = device;
        }

        @Override
        public void run(Object lastTaskResult) {
            if (device == null) {
                doFinish(null);
                return;
            }
            FDevice fDevice = null;
            try {
                // The string "0" is passed through as is. Only the first returned entity is used,
                // and any further entries are ignored.
                List<FDeviceEntity> deviceDetailInfos = FindDeviceStatusManagerInternal.get(appCxt).getDeviceDetailInfo(appCxt, device, "0");
                if (deviceDetailInfos != null && !deviceDetailInfos.isEmpty()) {
                    fDevice = Converters.INSTANCE.entityToFDevice(deviceDetailInfos.get(0));
                }
            } catch (Exception e) {
                // Any exception is logged and swallowed. fDevice stays null, so callers get null
                // just as they do for an empty result.
                Logger.error("get device detail failed", e);
            }
            doFinish(fDevice);
        }
    }
}
