/*
 * Queues a persistent task that looks up the current device credential and writes its FID as one
 * line to a file named "did" in the external storage root. When there is no credential, the file
 * holds "N/A" instead. doAll builds the task and adds it to the manager named
 * "FIDDebugOutputUpdateTaskTaskManager". The listener from getDeviceCredentialChangeListener calls
 * doAll on each credential change, so the file is rewritten after every change. Some cloud client
 * failures are only logged; others are converted by PeriodicUpdateTask.forTask into the task
 * exceptions the task runner acts on.
 */
package com.xiaomi.finddevice.v2.update;

import android.content.Context;
import android.os.Environment;

import com.xiaomi.finddevice.common.MTService.MTServiceNotAvailableException;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder.ProvisionInProcessException;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.IDeviceCredential;
import com.xiaomi.finddevice.v2.IDeviceCredentialManager;
import com.xiaomi.finddevice.v2.net.IRequestManager.OperationFailedException;
import com.xiaomi.finddevice.v2.net.IRequestManager.RequestException;
import com.xiaomi.finddevice.v2.net.SecurityManager.AccountException;

import account.auth.FindService;
import account.auth.FindService.ApiException;
import account.auth.FindService.HttpException;
import account.auth.FindService.ResponseException;
import finddevice.ServiceClient.ServiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import miui.cloud.common.XLogger;

/**
 * Writes the current FID to the "did" file on the external storage.
 */
public class FIDDebugOutputUpdateTask {
    /**
     * Each call adds a new task object to the same fixed manager name, built with false as the
     * first argument, unlike the periodic subtasks, which pass true.
     */
    public static void doAll() {
        PersistentAppTaskManager.get("FIDDebugOutputUpdateTaskTaskManager").addTask(PersistentAppTaskBuilder.build(false, new FIDDebugOutputUpdateSubTask()));
    }

    public static IDeviceCredentialManager.OnChangeListener getDeviceCredentialChangeListener() {
        // The credential passed to the callback is not used; the task reads the credential again
        // from the manager when it runs.
        return new IDeviceCredentialManager.OnChangeListener() {
            @Override
            public void onDeviceCredentialChanged(IDeviceCredential credential) {
                XLogger.log("Device credential changed. Do all. ");
                doAll();
            }
        };
    }

    private static class FIDDebugOutputUpdateSubTask implements PersistentAppTaskRunnableRetry {
        @Override
        public void run(Context context) throws IOException, ProvisionInProcessException, AccountException,
                MTServiceNotAvailableException, RequestException, OperationFailedException {
            try {
                IDeviceCredentialManager mgr = DeviceTypeBasedFactory.getDeviceCredentialManager(context);
                IDeviceCredential deviceCredential = mgr.get(context);
                // A null credential is not an error: the file then holds the literal text N/A
                // followed by a newline.
                String fid = null;
                if (deviceCredential == null) {
                    fid = "N/A";
                } else {
                    fid = deviceCredential.getFId();
                }
                XLogger.log("Succeed to get fid. ", fid);
                File externalStorage = Environment.getExternalStorageDirectory();
                // A missing external storage directory ends the run normally, so the task is not
                // reported as failed.
                if (externalStorage == null) {
                    XLogger.loge("NULL external storage. ");
                    return;
                }
                File dest = new File(externalStorage, "did");
                // Opening the file truncates any earlier content, so the file holds only the
                // latest FID. Only FileNotFoundException from opening is caught here, so a file
                // that cannot be created is logged and the run still ends normally. PrintWriter
                // does not throw on later write errors.
                try {
                    PrintWriter writer = new PrintWriter(dest);
                    writer.write(fid);
                    writer.write("\n");
                    writer.close();
                } catch (FileNotFoundException e) {
                    XLogger.loge("Cannot write: ", dest.getPath(), e);
                }


            } catch (ServiceException e) {
                XLogger.log("Failed to get FID", e);
                throw PeriodicUpdateTask.forTask(e);
            } catch (InterruptedException e) {
                XLogger.log("Failed to get FID", e);
            } catch (FindService.RequestException e) {
                XLogger.log("Failed to get FID", e);
            } catch (HttpException e) {
                XLogger.log("Failed to get FID", e);
                throw PeriodicUpdateTask.forTask(e);
            } catch (ResponseException e) {
                XLogger.log("Failed to get FID", e);
            } catch (ApiException e) {
                XLogger.log("Failed to get FID", e);
                throw PeriodicUpdateTask.forTask(e);
            } catch (IOException e) {
                XLogger.log("Failed to get FID", e);
                throw e;
            }
        }
    }
}
