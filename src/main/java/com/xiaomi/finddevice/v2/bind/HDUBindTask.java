/*
 * Binds the device's hardware ID to the server through a retriable background task. doAll queues
 * an HDUBindSubTask on a named RetriableTaskQueue, and the credential change listener calls doAll
 * again. The task waits for device provisioning to finish, reads a serial number from the security
 * center content provider, turns a hex "0x" value into decimal and sends it with
 * ServerProtocol.HDUBind. Some failures are rethrown to the queue, while others are only logged.
 */
package com.xiaomi.finddevice.v2.bind;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.task.RetriableTaskQueue;
import com.xiaomi.finddevice.v2.IDeviceCredential;
import com.xiaomi.finddevice.v2.IDeviceCredentialManager;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;
import java.math.BigInteger;

import miui.cloud.common.XLogger;

public class HDUBindTask {
    /**
     * Every doAll looks up the queue by this one name, so all bind tasks go to the same named
     * queue.
     */
    private static final String QUEUE_NAME = "HDUBindTaskRetriableTaskQueue";

    /**
     * Each call creates a fresh sub task. The task holds no state, so repeated calls just queue
     * repeated binds.
     */
    public static void doAll() {
        RetriableTaskQueue queue = RetriableTaskQueue.get(QUEUE_NAME);
        HDUBindSubTask task = new HDUBindSubTask();
        queue.runNewRetriableTask(task, true);
    }

    /**
     * Each call returns a new listener, and every credential change it reports starts a full bind
     * through doAll.
     */
    public static IDeviceCredentialManager.OnChangeListener getDeviceCredentialChangeListener() {
        return new IDeviceCredentialManager.OnChangeListener() {
            @Override
            public void onDeviceCredentialChanged(IDeviceCredential deviceCredentail) {
                XLogger.log("Device credential changed. Do all. ");
                doAll();
            }
        };
    }

    public static class HDUBindSubTask implements RetriableTaskQueue.RetriableTask {
        private static final String SECURITY_CENTER_AUTHORITY = "com.miui.securitycenter.provider";

        private static final Uri SECURITY_CENTER_CONTENT_URI = Uri.parse("content://" + SECURITY_CENTER_AUTHORITY);

        private static final Uri SECURITY_CENTER_GET_HARDWARE_ID_CONTENT_URL = Uri.withAppendedPath(
                SECURITY_CENTER_CONTENT_URI, "getserinum");

        private static final int SECURITY_CENTER_GET_HARDWARE_ID_COLUMN_INDEX = 0;

        public HDUBindSubTask() {
        }

        /**
         * Stops early with ProvisionInProcessException until setup is done. Otherwise it sends one
         * bind request and releases the protocol in finally, whatever the outcome.
         */
        @Override
        public void run(Context context) throws IOException, RetriableTaskQueue.ProvisionInProcessException,
                com.xiaomi.finddevice.v2.net.SecurityManager.AccountException,
                MTService.MTServiceNotAvailableException, IRequestManager.RequestException,
                IRequestManager.OperationFailedException {
            XLogger.log("called. ");
            // A missing setting reads as 0, so a device that never wrote the flag counts as still
            // provisioning.
            int providionFinished = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 0);
            if (providionFinished == 0) {
                throw new RetriableTaskQueue.ProvisionInProcessException("PROVISION in process. Do NOT bind. ");
            }
            ServerProtocol protocol = ServerProtocol.obtain(context);
            // IOException, RequestException, MTServiceNotAvailableException and
            // OperationFailedException are logged and rethrown to the queue. A null credential,
            // request preparation failure, bad response or account error is only logged, and the
            // run then returns normally.
            try {
                // An empty string is sent when no hardware ID could be read.
                protocol.HDUBind(getHardwardId(context));
            } catch (IOException e) {
                XLogger.loge(e);
                throw e;
            } catch (com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException e) {
                XLogger.loge(e);
            } catch (IRequestManager.RequestException e) {
                XLogger.loge(e);
                throw e;
            } catch (IRequestManager.RequestPrepareException e) {
                XLogger.loge(e);
            } catch (IRequestManager.BadResponseException e) {
                XLogger.loge(e);
            } catch (InterruptedException e) {
                XLogger.loge(e);
                // The queue thread is kept for later tasks, so the interrupt is not restored on
                // it; the bind waits for a retry instead.
                throw new IOException("Interrupted while binding. ", e);
            } catch (MTService.MTServiceNotAvailableException e) {
                XLogger.loge(e);
                throw e;
            } catch (IRequestManager.OperationFailedException e) {
                XLogger.loge(e);
                throw e;
            } catch (com.xiaomi.finddevice.v2.net.SecurityManager.AccountException e) {
                XLogger.loge(e);
            } finally {
                protocol.release();
            }
        }

        /**
         * Reads column 0 of the first row from the security center provider. It never returns
         * null, because a missing or empty value becomes "".
         */
        private String getHardwardId(Context context) {
            String hardwareId = null;
            Cursor cursor = context.getContentResolver().query(
                    SECURITY_CENTER_GET_HARDWARE_ID_CONTENT_URL, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // If getString throws, hardwareId stays null, and the empty check below turns
                    // it into "".
                    try {
                        hardwareId = cursor.getString(SECURITY_CENTER_GET_HARDWARE_ID_COLUMN_INDEX);
                    } catch (Exception ignored) {
                        XLogger.loge("cursor.getString threw an exception. ");
                    }
                } else {
                    XLogger.log("Quering SECURITY_CENTER_GET_HARDWARE_ID_CONTENT_URL returns NULL or empty cursor. ");
                }
                if (TextUtils.isEmpty(hardwareId)) {
                    XLogger.loge("Unable to get the hardware id from SERCURITY CENTER. ");
                    hardwareId = "";
                } else {
                    // The prefix check ignores case, so "0x1F" and "0X1f" both become "31". If the
                    // rest is not valid hex, as with a bare "0x", the original string is kept with
                    // its prefix.
                    if (hardwareId.toLowerCase().startsWith("0x")) {
                        try {
                            hardwareId = new BigInteger(hardwareId.substring(2), 16).toString();
                        } catch (NumberFormatException e) {
                            XLogger.log("Failed to convert the hardware ID to a decimal string. ");
                        }
                    } else {
                        XLogger.log("hardward ID not start with 0x. ");
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading or conversion throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return hardwareId;
        }

    }
}
