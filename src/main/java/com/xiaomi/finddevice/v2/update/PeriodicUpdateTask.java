/*
 * Schedules recurring background work on the single task manager "PeriodicUpdateTaskTaskManager".
 * Its subtasks refresh the device credential and the status, open the new status service when the
 * older account-level setting is on, and migrate a status saved by an older version. An inexact
 * repeating alarm broadcasts to PeriodicUpdateTaskReceiver, which calls doAll(true), so a forced
 * alarm subtask is queued and the alarm is set again. Each subtask calls
 * FindDeviceStatusManagerInternal and turns selected cloud client exceptions into task exceptions
 * through the forTask overloads, logging the rest. The alarm subtasks share a static last alarm
 * time, and two subtasks keep state in SharedPreferences across runs.
 */
package com.xiaomi.finddevice.v2.update;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.xiaomi.finddevice.common.MTService.MTServiceNotAvailableException;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder.ProvisionInProcessException;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager.PersistentAppTask;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager.PersistentAppTaskController;
import com.xiaomi.finddevice.v2.FindDeviceStatus;
import com.xiaomi.finddevice.v2.FindDeviceStatusFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.net.IRequestManager.OperationFailedException;
import com.xiaomi.finddevice.v2.net.IRequestManager.RequestException;
import com.xiaomi.finddevice.v2.net.SecurityManager.AccountException;

import account.auth.CloudAuthClient.AuthException;
import account.auth.FindService;
import account.auth.FindService.ApiException;
import account.auth.FindService.HttpException;
import account.auth.FindService.ResponseException;
import app.device.common.OwnerChecker.NotOwnerException;
import app.device.common.TzIdProvider.TzIdException;
import finddevice.ServiceClient.ServiceException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudSyncUtils;
import miui.cloud.common.XLogger;
import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Periodic update tasks:
 *   device credential: Re-trieve and update the device credential.
 *   status:            Re-trieve and update the status.
 *
 * Note: this class contains only one task manager, but multiple update tasks.
 */
public class PeriodicUpdateTask {
    /**
     * Queues the four update subtasks without any alarm subtask.
     */
    public static void doAll() {
        doAll(false);
    }

    /**
     * The four update subtasks are added on every call whatever the flag; true also adds a forced
     * alarm subtask that sets the alarm even when one is already recorded.
     * PeriodicUpdateTaskReceiver passes true.
     */
    public static void doAll(boolean buildWithUpdateAlarm) {
        PersistentAppTaskManager mgr = PersistentAppTaskManager.get("PeriodicUpdateTaskTaskManager");

        mgr.addTask(PersistentAppTaskBuilder.build(true, new DeviceCredentialUpdateSubTask()));
        mgr.addTask(PersistentAppTaskBuilder.build(true, new StatusUpdateSubTask()));
        mgr.addTask(PersistentAppTaskBuilder.build(true, new FindDeviceOTAUpdateSubTask()));
        mgr.addTask(PersistentAppTaskBuilder.build(true, new FindDeviceCancroMStatusFixTask()));
        if (buildWithUpdateAlarm) {
            mgr.addTask(UpdateAlarmSubTask.build(true));
        }
    }

    /**
     * FindDeviceStatusManagerInternal reports failures with the cloud client's exceptions; the task
     * runner retries on the task exceptions. These give the same failure in the task form.
     */
    static AccountException forTask(AuthException e) {
        return new AccountException(e.toString(), e);
    }

    /**
     * initCause keeps the HttpException as the cause, so logs of the task exception still show the
     * original failure; the response it carries is passed on to the new exception.
     */
    static RequestException forTask(HttpException e) {
        RequestException taskException = new RequestException(e.response);
        taskException.initCause(e);
        return taskException;
    }

    /**
     * Message, response and retryAfter are copied from the ApiException into the new exception,
     * and the original is kept as its cause.
     */
    static OperationFailedException forTask(ApiException e) {
        OperationFailedException taskException = new OperationFailedException(e.getMessage(), e.response, e.retryAfter);
        taskException.initCause(e);
        return taskException;
    }

    static MTServiceNotAvailableException forTask(ServiceException e) {
        return new MTServiceNotAvailableException(e);
    }

    /**
     * Queues a non-forced alarm subtask under the shared single-task controller. It reschedules
     * only when no alarm is recorded in this process or the new time is strictly earlier than the
     * recorded one.
     */
    public static void doUpdateAlarm() {
        PersistentAppTaskManager mgr = PersistentAppTaskManager.get("PeriodicUpdateTaskTaskManager");
        mgr.addTask(UpdateAlarmSubTask.buildWithSingleTaskController(false));
    }

    /**
     * Computes the next update time from the status time info and sets a repeating alarm toward
     * PeriodicUpdateTaskReceiver. mForce decides whether a recorded alarm that is earlier or equal
     * may be replaced.
     */
    private static class UpdateAlarmSubTask implements PersistentAppTaskRunnableRetry {
        private boolean mForce;
        /**
         * Created once when the class loads and shared by every task from
         * buildWithSingleTaskController; tasks from build are created without it.
         */
        private static PersistentAppTaskController sSingleTaskController = PersistentAppTaskManager.buildSingleTaskController();

        public static PersistentAppTask build(boolean force) {
            return PersistentAppTaskBuilder.build(true, new UpdateAlarmSubTask(force));
        }

        public static PersistentAppTask buildWithSingleTaskController(boolean force) {
            return PersistentAppTaskBuilder.build(true, new UpdateAlarmSubTask(force), sSingleTaskController);
        }

        /**
         * Both products stay within int range: 43,200,000 ms here and 86,400,000 ms for the
         * 24-hour constant.
         */
        private static final long TWELVE_HOUR_MILLIS = 12 * 60 * 60 * 1000;
        /**
         * Used both as the fallback delay when no usable recommended time exists and as the repeat
         * interval of the alarm.
         */
        private static final long TWEENTY_FOUR_HOUR_MILLIS = 24 * 60 * 60 * 1000;

        /**
         * Wall-clock time of the last alarm set in this process, or -1 before any. Being static
         * and held only in memory, it starts at -1 again whenever the process restarts.
         */
        private static long sAlarmTime = -1;

        private UpdateAlarmSubTask(boolean force) {
            mForce = force;
        }

        @Override
        public void run(Context context) {
           updateAlarm(context);
        }

        private void updateAlarm(Context context) {
            XLogger.log("Called");
            // All comparisons below use this wall-clock value; only the alarm call converts to
            // elapsed realtime.
            long now = System.currentTimeMillis();
            FindDeviceStatusManagerInternal mgr = FindDeviceStatusManagerInternal.get(context);
            FindDeviceStatusManagerInternal.StatusTimeInfo info = mgr.getStatusTimeInfo();
            long effectiveUpdateTime;
            // The loop body runs exactly once; it only groups the logging and the computation of
            // effectiveUpdateTime.
            do {
                XLogger.log(String.format("now: %s. ", DateFormat.getDateTimeInstance().format(new Date(now))));
                if (info.recommendUpdateTime == -1) {
                    XLogger.log("Recommend update time: N/A. ");
                } else {
                    XLogger.log(String.format("Recommend update time: %s. ", DateFormat.getDateTimeInstance().format(new Date(info.recommendUpdateTime))));
                }
                if (info.createdServerTime == -1) {
                    XLogger.log("Created server time: N/A. ");
                } else {
                    XLogger.log(String.format("Created server time: %s. ", DateFormat.getDateTimeInstance().format(new Date(info.createdServerTime))));
                }
                // The recommended time is ignored when the server creation time lies 12h or more in the future.
                boolean shouldUseRecommendUpdateTime = info.createdServerTime == -1 ||
                        info.createdServerTime <= now ||
                        info.createdServerTime - now < TWELVE_HOUR_MILLIS;
                // Example: with now = T and createdServerTime = T + 13h, the check fails and the
                // recommended time is dropped. With createdServerTime = T + 2h and
                // recommendUpdateTime = T + 6h, effectiveUpdateTime becomes T + 6h.
                effectiveUpdateTime = shouldUseRecommendUpdateTime ? info.recommendUpdateTime : -1;
                // A missing or past recommended time falls back to 24 hours ahead; e.g.
                // recommendUpdateTime = T - 1h gives T + 24h. The result is therefore always later
                // than now.
                if (effectiveUpdateTime == -1 || effectiveUpdateTime <= now) {
                    effectiveUpdateTime = now + TWEENTY_FOUR_HOUR_MILLIS;
                }
                XLogger.log(String.format("Final update time: %s. ", DateFormat.getDateTimeInstance().format(new Date(effectiveUpdateTime))));
            } while (false);

            XLogger.log("Force: ", mForce);
            XLogger.log(String.format("sAlarmTime: (%s). ", sAlarmTime == -1 ? "N/A" : DateFormat.getDateTimeInstance().format(new Date(sAlarmTime))));

            // Without force, the alarm is replaced only when nothing is recorded or the new time
            // is strictly earlier. E.g. with sAlarmTime = T + 10h, a new time of T + 24h keeps the
            // old alarm, but T + 5h replaces it. A forced run always sets it.
            if (!mForce) {
                if (sAlarmTime == -1) {
                    ;
                } else {
                    if (effectiveUpdateTime < sAlarmTime) {
                        ;
                    } else {
                        XLogger.log("Do NOT update alarm. ");
                        return;
                    }
                }
            }

                XLogger.log("Update alarm. ");
                // The same intent and request code give the same PendingIntent each time, so
                // setting the alarm replaces any earlier one instead of adding another.
                PendingIntent intent = getUpdateAlarmPendingIntent(context, false);

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The wall-clock delay is added to the current elapsed realtime, so clock changes
                // do not move the trigger. E.g. effectiveUpdateTime = now + 6h triggers at
                // elapsedRealtime() + 21,600,000 ms, then roughly every 24 hours; the system may
                // shift an inexact alarm.
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        (effectiveUpdateTime - now) + SystemClock.elapsedRealtime(), TWEENTY_FOUR_HOUR_MILLIS, intent);

                // Recorded only after the alarm is set, so a skipped run keeps the earlier value.
                sAlarmTime = effectiveUpdateTime;
        }

        /**
         * With onlyIfExists false, as in the only call here, the flags are 0 and the PendingIntent
         * is created when absent. FLAG_NO_CREATE would return null instead of creating it.
         */
        private static PendingIntent getUpdateAlarmPendingIntent(Context context, boolean onlyIfExists) {
            Intent i = new Intent(context, PeriodicUpdateTaskReceiver.class);
            return
                    PendingIntent.getBroadcast(context,
                            27034,
                            i,
                            onlyIfExists ? PendingIntent.FLAG_NO_CREATE : 0);
        }
    }

    /**
     * On two named devices running a non-stable build, this handles the status saved by an older
     * version in SharedPreferences. If that status was open, the current status manager is opened,
     * and the old entry is then removed.
     */
    private static class FindDeviceCancroMStatusFixTask implements PersistentAppTaskRunnableRetry {
        @Override
        public void run(Context context) throws IOException, ProvisionInProcessException, AccountException,
                MTServiceNotAvailableException, OperationFailedException, RequestException {
            XLogger.log("called");
            doFindDeviceCancroMStatusFixTask(context);
        }

        private void doFindDeviceCancroMStatusFixTask(Context context) throws AccountException,
                RequestException, OperationFailedException, IOException, MTServiceNotAvailableException {
            if (Build.IS_STABLE_VERSION) {
                XLogger.log("Stable version. No need to doFindDeviceCancroMStatusFixTask");
                return;
            }
            // Build.DEVICE is lowercased so the name comparison ignores case.
            String device = Build.DEVICE.toLowerCase();
            if (!(device.equals("virgo") || device.equals("cancro"))) {
                XLogger.log("No need to doFindDeviceCancroMStatusFixTask. ");
                return;
            }

            FindDeviceStatus oldStatus = getStatusOldVersion(context);
            if (oldStatus == null) {
                XLogger.log("No old status. IGNORE. ");
                return;
            }
            // A closed old status skips opening and goes straight to removal.
            if (oldStatus.isOpen()) {
                try {
                    // AuthException, HttpException, ApiException, ServiceException and IOException
                    // are rethrown in task form, and the other failures return. Either way
                    // clearStatusOldVersion is skipped, so the old status stays and is checked
                    // again on the next run.
                    FindDeviceStatusManagerInternal mgr = FindDeviceStatusManagerInternal.get(context);
                    mgr.open(context, false, true);
                } catch (AuthException e) {
                    XLogger.loge("Open failed. ", e);
                    throw forTask(e);
                } catch (InterruptedException e) {
                    XLogger.loge("Open failed. ", e);
                    return;
                } catch (FindService.RequestException e) {
                    XLogger.loge("Open failed. ", e);
                    return;
                } catch (HttpException e) {
                    XLogger.loge("Open failed. ", e);
                    throw forTask(e);
                } catch (ResponseException e) {
                    XLogger.loge("Open failed. ", e);
                    return;
                } catch (ApiException e) {
                    XLogger.loge("Open failed. ", e);
                    throw forTask(e);
                } catch (IOException e) {
                    XLogger.loge("Open failed. ", e);
                    throw e;
                } catch (ServiceException e) {
                    XLogger.loge("Open failed. ", e);
                    throw forTask(e);
                } catch (TzIdException e) {
                    XLogger.loge("Open failed. ", e);
                    return;
                } catch (NotOwnerException e) {
                    XLogger.loge("Open failed. ", e);
                    return;
                }
            }
            // Reached only after a successful open or when the old status was closed.
            clearStatusOldVersion(context);
        }

        /**
         * Returns null both when the key is absent and when its value is not valid JSON. A null
         * result ends the fix without clearing, so a malformed entry stays in place.
         */
        private static FindDeviceStatus getStatusOldVersion(Context context) {
            SharedPreferences pref = context.getSharedPreferences("miui.cloud.finddevice", Context.MODE_PRIVATE);
            if (!pref.contains("miui.cloud.status")) {
                return null;
            } else {
                try {
                    return FindDeviceStatusFactory.fromJSON(new JSONObject(pref.getString("miui.cloud.status", "BAD JSON")));
                } catch (JSONException e) {
                    XLogger.loge("Bad JSON string in the shared preference. ");
                    return null;
                }
            }
        }

        private static void clearStatusOldVersion(Context context) {
            SharedPreferences pref = context.getSharedPreferences("miui.cloud.finddevice", Context.MODE_PRIVATE);
            // commit writes synchronously, so the entry is gone before the task returns.
            pref.edit().remove("miui.cloud.status").commit();
        }
    }

    /**
     * We want to open V2 finddevice if the old finddevice is on. This subtask:
     *   1) Check if old finddevice is on
     *   2) if so, open new finddevice
     */
    private static class FindDeviceOTAUpdateSubTask implements PersistentAppTaskRunnableRetry {
        /**
         * Stored in the "status_update_service" preferences and cleared nowhere here, so after one
         * successful open later runs skip opening.
         */
        private static final String KEY_OTA_OPEN_DONE = "ota_open_done";

        @Override
        public void run(Context context) throws IOException, ProvisionInProcessException, AccountException,
                MTServiceNotAvailableException, OperationFailedException, RequestException {
            XLogger.log("called");
            doFindDevciceOTAUpdate(context);
        }

        /**
         * Stops without error when there is no account or when CloudSyncUtils.isFindDeviceEnabled
         * reports the older setting off for that account.
         */
        private void doFindDevciceOTAUpdate(Context context) throws IOException, MTServiceNotAvailableException,
                AccountException, RequestException, OperationFailedException {
            Account account = ExtraAccountManager.getXiaomiAccount(context);
            if (account == null) {
                XLogger.log("No account here. Do NOT need OTA update. ");
                return;
            }

            if (CloudSyncUtils.isFindDeviceEnabled(context, account)) {
                XLogger.log("Need OTA update. ");
            } else {
                XLogger.log("Old finddevice is not open. Do NOT need OTA update. ");
                return;
            }

            try {
                XLogger.log("Open V2 finddevice. ");
                // The mark is set only after open returns, so a failed open is attempted again on
                // the next run.
                if (checkOTAOpenDoneMark(context)) {
                    XLogger.log("OTA open has been done in the past, skip. ");
                } else {
                    FindDeviceStatusManagerInternal.get(context).open(context, false, true);
                    markOTAOpenDone(context);
                }
            } catch (AuthException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
                throw forTask(e);
            } catch (InterruptedException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
            } catch (FindService.RequestException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
            } catch (HttpException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
                throw forTask(e);
            } catch (ResponseException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
            } catch (ApiException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
                throw forTask(e);
            } catch (IOException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
                throw e;
            } catch (ServiceException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
                throw forTask(e);
            } catch (TzIdException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
            } catch (NotOwnerException e) {
                XLogger.loge("Failed to open finddevice V2. ", e);
            }
        }

        private void markOTAOpenDone(Context context) {
            SharedPreferences pref = context.getSharedPreferences("status_update_service", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(KEY_OTA_OPEN_DONE, true);
            editor.commit();
        }
        private boolean checkOTAOpenDoneMark(Context context) {
            SharedPreferences pref = context.getSharedPreferences("status_update_service", Context.MODE_PRIVATE);
            return pref.getBoolean(KEY_OTA_OPEN_DONE, false);
        }
    }

    /**
     * Refreshes the status through FindDeviceStatusManagerInternal.update, passing true as the
     * second argument.
     */
    private static class StatusUpdateSubTask implements PersistentAppTaskRunnableRetry {
        @Override
        public void run(Context context) throws IOException, ProvisionInProcessException, AccountException,
                MTServiceNotAvailableException, OperationFailedException, RequestException {
            XLogger.log("called");
            doStatusUpdate(context);
        }

        private void doStatusUpdate(Context context)
                throws AccountException, IOException, MTServiceNotAvailableException, OperationFailedException, RequestException {
            XLogger.log("called. ");

            // Http, Api, Auth, Service and IO failures are rethrown for the task runner.
            // InterruptedException, FindService.RequestException, ResponseException and
            // TzIdException are only logged, so those runs end normally.
            try {
                FindDeviceStatusManagerInternal mgr = FindDeviceStatusManagerInternal.get(context);
                mgr.update(context, true);
            } catch (InterruptedException e) {
                XLogger.loge("Failed to update status. ", e);
            } catch (FindService.RequestException e) {
                XLogger.loge("Failed to update status. ", e);
            } catch (HttpException e) {
                XLogger.loge("Failed to update status. ", e);
                throw forTask(e);
            } catch (ResponseException e) {
                XLogger.loge("Failed to update status. ", e);
            } catch (ApiException e) {
                XLogger.loge("Failed to update status. ", e);
                throw forTask(e);
            } catch (AuthException e) {
                XLogger.loge("Failed to update status. ", e);
                throw forTask(e);
            } catch (IOException e) {
                XLogger.loge("Failed to update status. ", e);
                throw e;
            } catch (ServiceException e) {
                XLogger.loge("Failed to update status", e);
                throw forTask(e);
            } catch (TzIdException e) {
                XLogger.loge("Failed to update status", e);
            }
        }
    }

    /**
     * Refreshes the device credential through updateDeviceCredential with true, mapping exceptions
     * the same way as the status subtask.
     */
    private static class DeviceCredentialUpdateSubTask implements PersistentAppTaskRunnableRetry {
        @Override
        public void run(Context context)
                throws IOException, ProvisionInProcessException, AccountException, MTServiceNotAvailableException,
                OperationFailedException, RequestException {
            XLogger.log("called");
            doDeviceCredentialUpdate(context);
        }

        private void doDeviceCredentialUpdate(Context context)
                throws AccountException, IOException, MTServiceNotAvailableException, RequestException,
                OperationFailedException {

            XLogger.log("called.");
            try {
                FindDeviceStatusManagerInternal mgr = FindDeviceStatusManagerInternal.get(context);
                mgr.updateDeviceCredential(context, true);
            } catch (InterruptedException e) {
                // Only the exception itself is logged, with no message; these cases end the run
                // normally.
                XLogger.loge(e);
            } catch (ResponseException e) {
                XLogger.loge(e);
            } catch (HttpException e) {
                XLogger.loge(e);
                throw forTask(e);
            } catch (FindService.RequestException e) {
                XLogger.loge(e);
            } catch (AuthException e) {
                XLogger.loge(e);
                throw forTask(e);
            } catch (ApiException e) {
                XLogger.loge(e);
                throw forTask(e);
            } catch (IOException e) {
                XLogger.loge(e);
                throw e;
            } catch (ServiceException e) {
                XLogger.loge(e);
                throw forTask(e);
            } catch (TzIdException e) {
                XLogger.loge(e);
            }

        }
    }
}
