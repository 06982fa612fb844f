/*
 * Uploads the current push registration ID to the server while find device is open. doAll queues
 * one upload task on a named task manager, and the listener from getRedIdChangeListener calls
 * doAll on every ID change. Request, operation, I/O and MT service failures propagate out of run;
 * other upload failures are only logged.
 */
package com.xiaomi.finddevice.v2.update;

import android.content.Context;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;
import com.xiaomi.finddevice.v2.push.PushRegisterManager;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class RegIdUpdateTask {
    public static void doAll() {
        PersistentAppTaskManager taskManager = PersistentAppTaskManager.get("RegIdUpdateTaskTaskManager");
        // Built without a shared controller, unlike the phone info and device state tasks.
        PersistentAppTaskManager.PersistentAppTask updateRegIdTask = PersistentAppTaskBuilder.build(true, new UploadRegIdIfFindDeviceOpenSubTask());
        taskManager.addTask(updateRegIdTask);
    }

    public static PushRegisterManager.IRegIdChangeListener getRedIdChangeListener() {
        return new PushRegisterManager.IRegIdChangeListener() {
            @Override
            public void onRegIdChanged(String oldId, String newId) {
                XLogger.log("called. ");
                doAll();
            }
        };
    }

    private static class UploadRegIdIfFindDeviceOpenSubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry {
        @Override
        public void run(Context context) throws IOException, PersistentAppTaskBuilder.ProvisionInProcessException,
                com.xiaomi.finddevice.v2.net.SecurityManager.AccountException, MTService.MTServiceNotAvailableException,
                IRequestManager.RequestException, IRequestManager.OperationFailedException {
            FindDeviceStatusManagerInternal manager = FindDeviceStatusManagerInternal.get(context);
            // If find device is closed, the run ends normally without sending any request.
            if (!manager.isOpen()) {
                XLogger.log("Find device not opened. ");
                return;
            }
            ServerProtocol serverProtocol = ServerProtocol.obtain(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
            try {
                serverProtocol.reportRegId(PushRegisterManager.get().getRegId());
                XLogger.log("Succeed to upload RegId. ");
            } catch (IRequestManager.RequestPrepareException e) {
                XLogger.log("Uploading failed. ", e);
            } catch (IRequestManager.RequestException e) {
                XLogger.log("Uploading failed. ", e);
                throw e;
            } catch (IRequestManager.BadResponseException e) {
                XLogger.log("Uploading failed. ", e);
            } catch (InterruptedException e) {
                XLogger.log("Uploading failed. ", e);
            } catch (com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException e) {
                XLogger.log("Uploading failed. ", e);
            } catch (IRequestManager.OperationFailedException e) {
                XLogger.log("Uploading failed. ", e);
                throw e;
            } catch (IOException e) {
                XLogger.log("Uploading failed. ", e);
                throw e;
            } catch (MTService.MTServiceNotAvailableException e) {
                XLogger.log("Uploading failed. ", e);
                throw e;
            } finally {
                serverProtocol.release();
            }
        }
    }
}
