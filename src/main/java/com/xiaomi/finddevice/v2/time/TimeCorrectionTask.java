/*
 * Adds a task to a persistent task queue that fetches the server's time and, when the local clock
 * is off by at least ten minutes, sets the system clock to it and notifies the user. Inside the
 * task, the server request, comparison, clock update and notification run in that order. Any
 * request failure is logged and ends the task without touching the clock.
 */
package com.xiaomi.finddevice.v2.time;

import android.app.AlarmManager;
import android.content.Context;

import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.common.util.ErrorUtil;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;
import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import miui.cloud.common.XLogger;

public class TimeCorrectionTask {
    public static void doAll() {
        PersistentAppTaskManager.get("TimeCorrectionTaskQueue")
                .addTask(PersistentAppTaskBuilder.build(true,
                        (PersistentAppTaskBuilder.PersistentAppTaskRunnableNoRetry) context -> {
                    // The protocol object is built from the task's context plus the credential
                    // manager from DeviceTypeBasedFactory.
                    ServerProtocol serverProtocol = ServerProtocol.obtain(
                            context,
                            DeviceTypeBasedFactory.getDeviceCredentialManager(
                                    context));
                    long serverTime;

                    long localTime;

                    try {
                        serverTime = serverProtocol.time();
                        // Local time is sampled after time() returns, so the request's delay
                        // becomes part of the measured difference.
                        localTime = System.currentTimeMillis();

                        DateFormat debugDateFormatter = DateFormat.getDateTimeInstance();
                        XLogger.log("Time got. ",
                                "server: ", debugDateFormatter.format(new Date(serverTime)),
                                "local: ", debugDateFormatter.format(new Date(localTime)));

                        // The absolute value treats a clock that is ahead and one that is behind
                        // the same way. For example, server 12:00:00 and local 11:55:00 gives
                        // 300000 ms, which is below 600000 ms, so nothing changes. Local 11:45:00
                        // gives 900000 ms, which leads to a correction.
                        long delta = Math.abs(serverTime - localTime);
                        // 10 * 60 * 1000 is ten minutes in milliseconds. Smaller drifts are left
                        // alone so that normal skew does not trigger a clock change.
                        if (delta < 10 * 60 * 1000) {
                            XLogger.log("delta too small, not going to correct time. ");
                            return;
                        }

                    } catch (IOException e) {
                        // All six catch blocks behave the same. They log the error, pass it to
                        // ErrorUtil, discard that call's result and return, so no exception
                        // escapes and the clock stays unchanged.
                        XLogger.loge("Failed to get time. ", e);
                        ErrorUtil.failureExceptionTofailureCauseString(
                                context, e);
                        return;
                    } catch (IRequestManager.RequestException e) {
                        XLogger.loge("Failed to get time. ", e);
                        ErrorUtil.failureExceptionTofailureCauseString(
                                context, e);
                        return;
                    } catch (IRequestManager.RequestPrepareException e) {
                        XLogger.loge("Failed to get time. ", e);
                        ErrorUtil.failureExceptionTofailureCauseString(
                                context, e);
                        return;
                    } catch (IRequestManager.BadResponseException e) {
                        XLogger.loge("Failed to get time. ", e);
                        ErrorUtil.failureExceptionTofailureCauseString(
                                context, e);
                        return;
                    } catch (InterruptedException e) {
                        XLogger.loge("Failed to get time. ", e);
                        ErrorUtil.failureExceptionTofailureCauseString(
                                context, e);
                        return;
                    } catch (IRequestManager.OperationFailedException e) {
                        XLogger.loge("Failed to get time. ", e);
                        ErrorUtil.failureExceptionTofailureCauseString(
                                context, e);
                        return;
                    }

                    // This is reached only when time() succeeded and the delta was at least ten
                    // minutes, so serverTime is always assigned here.
                    AlarmManager am = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);
                    // AlarmManager.setTime takes epoch milliseconds and requires the SET_TIME
                    // permission. The user notification fires only after this call returns.
                    am.setTime(serverTime);
                    FindDeviceNotification.notifyUserTimeCorrectionSuccess(context);
                }));
    }
}
