/*
 * Queues a persistent app task that fetches the current lock message from the server and passes it
 * to the keyguard controller as JSON. doAll adds one UpdateLockMessageSubTask to a named task
 * manager. The subtask obtains a ServerProtocol bound to the device credential manager and asks it
 * for the lock message. It then notifies the keyguard controller with code 2 and a bundle holding
 * the message. Some failures are only logged, while others are logged and rethrown to the task
 * framework, and the protocol is released on every path.
 */
package com.xiaomi.finddevice.v2.update;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardMsg;

import java.io.IOException;

import miui.cloud.common.XLogger;
import com.xiaomi.finddevice.v2.utils.FindDeviceKeyguardController;

public class UpdateLockMessageTask {
    public static void doAll() {
        // This only adds the fetch to the manager named by this string; it does not run the
        // request here.
        PersistentAppTaskManager.get("UpdateLockMessageTaskTaskManager").addTask(PersistentAppTaskBuilder.build(true,
                new UpdateLockMessageSubTask()));
    }

    private static class UpdateLockMessageSubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry {

        @Override
        public void run(Context context) throws IOException,
                PersistentAppTaskBuilder.ProvisionInProcessException,
                com.xiaomi.finddevice.v2.net.SecurityManager.AccountException, MTService.MTServiceNotAvailableException,
                IRequestManager.RequestException, IRequestManager.OperationFailedException {
            // The protocol is obtained before the try so that the finally block can release it; if
            // obtain itself throws, there is nothing to release.
            ServerProtocol protocol = ServerProtocol.obtain(context, DeviceTypeBasedFactory
                    .getDeviceCredentialManager(context));
            try {
                FindDeviceKeyguardMsg msg = protocol.lockMessage();
                Bundle bundle = new Bundle();
                // The message travels as a JSON string under this bundle key, so whatever reads
                // the notification has to parse it back.
                bundle.putString("notify_extra_key_update_message_content", msg
                        .toJSON().toString());
                FindDeviceKeyguardController.notify(context, 2, bundle);
            } catch (InterruptedException e) {
                // This failure is only logged: run returns normally, so the exception does not
                // reach the task framework.
                XLogger.log("Failed to get the lock message. ", e);
            } catch (IRequestManager.BadResponseException e) {
                XLogger.log("Failed to get the lock message. ", e);
            } catch (IRequestManager.RequestException e) {
                XLogger.log("Failed to get the lock message. ", e);
                // This exception is rethrown after logging, so the task framework sees the
                // failure, as the throws clause of run declares.
                throw e;
            } catch (IRequestManager.RequestPrepareException e) {
                XLogger.log("Failed to get the lock message. ", e);
            } catch (IRequestManager.OperationFailedException e) {
                XLogger.log("Failed to get the lock message. ", e);
                throw e;
            } catch (com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException e) {
                XLogger.log("Failed to get the lock message. ", e);
            } catch (MTService.MTServiceNotAvailableException e) {
                XLogger.log("Failed to get the lock message. ", e);
                throw e;
            } catch (IOException e) {
                XLogger.log("Failed to get the lock message. ", e);
                throw e;
            } finally {
                // Release runs after a success, after a swallowed failure and after a rethrown one
                // alike.
                protocol.release();
            }
        }
    }
}
