/*
 * Queues an incoming ordinary SMS broadcast for delivery to the default SMS app, and skips it when
 * the security service reports it as blocked. doAll adds a no-retry task to a named persistent
 * queue, and the task's run turns the intent into an explicit SMS_DELIVER broadcast.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;

import com.android.internal.telephony.SmsApplication;
import com.xiaomi.finddevice.adapter.SecurityManagerAdapter;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;

import miui.cloud.common.XLogger;
import miui.security.ISecurityManager;

/**
 * Dispatches a normal SMS to the default SMS app unless it is blocked.
 * */
public class DispatchNormalSmsTask {
    public static void doAll(Intent intent) {
        PersistentAppTaskManager.get("DispatchNormalSmsTaskQueue")
                .addTask(PersistentAppTaskBuilder.build(true,
                        new DispatchNormalSmsSubTask(intent)));
    }

    private static class DispatchNormalSmsSubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableNoRetry {

        private Intent intent = null;

        public DispatchNormalSmsSubTask(Intent intent) {
            super();
            this.intent = intent;
        }

        @Override
        public void run(final Context ctx) {
            // Starts as not blocked, so the message is still delivered when the security service
            // is unavailable or checkSmsBlocked throws.
            boolean isBlock = false;
            try {
                isBlock = ISecurityManager.Stub.asInterface(ServiceManager
                        .getService(SecurityManagerAdapter.SECURITY_SERVICE))
                        .checkSmsBlocked(intent);
            } catch (Exception e) {
                XLogger.loge("checkSmsBlocked exception: ", e);
            }
            if (!isBlock) {
                // Clears any package restriction so that the explicit component set below decides
                // who receives the broadcast.
                intent.setPackage(null);
                ComponentName componentName = SmsApplication.getDefaultSmsApplication(
                        ctx, true);
                // With no default SMS app there is nowhere to deliver, so the message is dropped
                // after logging.
                if (componentName == null) {
                    XLogger.loge("componentName == null, return;");
                    return;
                }

                try {
                    intent.setComponent(componentName);
                    intent.setAction("android.provider.Telephony.SMS_DELIVER");
                    // third argument is the app op id
                    ctx.sendBroadcast(intent,"android.permission.RECEIVE_SMS",
                            16);
                } catch (Exception e) {
                    XLogger.loge("sendBroadcast exception: ", e);
                }
            }
        }
    }
}
