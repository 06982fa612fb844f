/*
 * Forwards an SMS intent to the default SMS app after a block check. dispatch wraps the intent in
 * an SmsDeliverAction and adds it as a job to the task manager named by QUEUE_NAME, rather than
 * running the work on the caller's thread. When the job runs, the action asks the system security
 * service whether the message is blocked. If it is not, the action retargets the intent at the
 * default SMS application with the SMS_DELIVER action and broadcasts it, requiring RECEIVE_SMS.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;

import app.persistent.ConditionFactory;
import app.persistent.PersistentAppTaskManager;
import app.proxy.Logger;
import app.telephony.SecurityConfig;

import com.android.internal.telephony.SmsApplication;

import miui.security.ISecurityManager;

public class SmsDispatcher {
    /**
     * Every dispatch call shares the persistent task manager registered under this name.
     */
    public static final String QUEUE_NAME = "DispatchNormalSmsTaskQueue";

    public static void dispatch(Intent intent) {
        PersistentAppTaskManager taskManager = PersistentAppTaskManager.getManager(QUEUE_NAME);
        SmsDeliverAction contextAction = new SmsDeliverAction(intent);
        taskManager.addTask(ConditionFactory.createJob(true, contextAction));
    }

    public static class SmsDeliverAction implements ConditionFactory.ContextAction {
        public Intent intent;

        public SmsDeliverAction(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run(Context context) {
            // If the block check throws, blocked stays false, so the message is still delivered.
            boolean blocked = false;
            try {
                ISecurityManager sms = ISecurityManager.Stub
                        .asInterface(ServiceManager.getService(SecurityConfig.LOG_TAG));
                blocked = sms.checkSmsBlocked(intent);
            } catch (Exception e) {
                Logger.error("checkSmsBlocked exception: ", e);
            }
            if (!blocked) {
                // Clears any package restriction carried by the incoming intent, so that only the
                // component set below selects the receiver.
                intent.setPackage(null);
                ComponentName componentName = SmsApplication.getDefaultSmsApplication(context, true);
                // With no default SMS app, the message is dropped after logging and no broadcast
                // is sent.
                if (componentName == null) {
                    Logger.error("componentName == null, return;");
                    return;
                }
                try {
                    intent.setComponent(componentName);
                    intent.setAction("android.provider.Telephony.SMS_DELIVER");
                    // A failed broadcast is only logged; the job still returns normally.
                    context.sendBroadcast(intent, "android.permission.RECEIVE_SMS");
                } catch (Exception e) {
                    Logger.error("sendBroadcast exception: ", e);
                }
            }
        }
    }
}
