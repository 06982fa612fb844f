/*
 * Reports whether a component is sounding, as a one-step mission. createFirstTask builds a
 * NoiseReportTask from the stored values, and both next-task methods return null, so the mission
 * ends after that task. The task passes the flag, component id, message id and a matching type
 * code to FindDeviceStatusManagerInternal.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.proxy.Logger;

/**
 * 上报组件响铃状态
 */
public class ReportNoiseMission extends Mission {
    Context context;
    boolean isNoise;
    int componentId;
    String noiseMsgId;

    public ReportNoiseMission(Context context, boolean isNoise,
                              int componentId, String noiseMsgId) {
        super(null);
        this.context = context;
        this.isNoise = isNoise;
        this.componentId = componentId;
        this.noiseMsgId = noiseMsgId;
    }

    @Override
    public Task createFirstTask() {

        return new NoiseReportTask(null,
                context,
                isNoise,
                componentId,
                noiseMsgId);
    }

    @Override
    public Task getNextTask(Task lastTask, Object result) {
        // No follow-up task, whatever the result.
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        return null;
    }

    public static class NoiseReportTask extends Task {
        private final Context appContext;
        private final boolean isNoise;
        private final int componentId;
        private final String noiseMsgId;
        public NoiseReportTask(Object result, Context context,
                               boolean isNoise,
                               int componentId,
                               String noiseMsgId) {
            super(result);
            // The task keeps the application context, not the caller's context.
            this.appContext = context.getApplicationContext();
            this.isNoise = isNoise;
            this.componentId = componentId;
            this.noiseMsgId = noiseMsgId;
        }

        @Override
        public void run(Object inputData) {
            FindDeviceStatusManagerInternal statusInternal = FindDeviceStatusManagerInternal.get(appContext);
            try {
                // The type code follows isNoise, so the flag and the code sent with it always
                // agree.
                String type = isNoise ? "7" : "8";
                statusInternal.reportNoiseStatus(appContext, isNoise, componentId, type, noiseMsgId);
            } catch (Exception e) {
                Logger.error("NoiseReportTask error", e);
                // Failures are logged and rethrown unchecked, so doFinish runs only after a
                // successful report.
                throw new RuntimeException(e);
            }
            doFinish(null);
        }
    }
}
