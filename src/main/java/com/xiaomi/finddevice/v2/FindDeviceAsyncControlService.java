/*
 * Runs asynchronous open and close requests for the find-device status on IntentService's worker
 * thread, one intent at a time. Each intent is dropped unless OwnerChecker reports the owner, and
 * work runs under a partial wake lock. onStartCommand puts the service in the foreground before
 * queuing the intent, and onTimeout stops it. A failed open leads to user notifications, while a
 * failed close is only logged.
 */
package com.xiaomi.finddevice.v2;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.xiaomi.finddevice.FindDeviceResources.StringRes;

import app.device.common.ErrorHelper;
import app.device.common.ForegroundNotifications;
import app.device.common.OwnerChecker;
import app.device.common.OwnerChecker.NotOwnerException;
import app.device.common.TzIdProvider.TzIdException;

import account.auth.CloudAuthClient.AuthException;
import account.auth.FindService.ApiException;
import account.auth.FindService.HttpException;
import account.auth.FindService.RequestException;
import account.auth.FindService.ResponseException;

import androidx.annotation.Nullable;

import java.io.IOException;

import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;
import app.bluetooth.NotificationIntents;
import app.bluetooth.NotificationIntents.NotificationInfo;

import app.proxy.Logger;

import finddevice.ServiceClient.ServiceException;

/**
 * An {@link IntentService} subclass for handling asynchronous find device control tasks
 * in a service
 */
public class FindDeviceAsyncControlService extends IntentService {
    private static final String ACTION_OPEN = "com.xiaomi.finddevice.async.open";
    private static final String ACTION_CLOSE = "com.xiaomi.finddevice.async.close";

    /**
     * Optional boolean extra for open; when it is absent, failures are reported to the user.
     */
    private static final String EXTRA_BOOLEAN_NOTIFY_USER = "notify_user";

    public FindDeviceAsyncControlService() {
        super("FindDeviceAsyncControlService");
    }

    /**
     * Only a normal return from open skips the generic failure notification. Every caught
     * exception, including AuthException, falls through to sendShow. ApiException and the other
     * checked errors may add a specific failure notification first when notifyUserOfFailure is
     * true.
     */
    private void handleOpen(Bundle args) {
        Logger.info("called. ");
        boolean notifyUserOfFailure = true;
        if (args != null) {
            notifyUserOfFailure = args.getBoolean(EXTRA_BOOLEAN_NOTIFY_USER, true);
        }
        try {
            FindDeviceStatusManagerInternal.get(this).open(this, false, false);
            return;
        } catch (AuthException e) {
            Logger.warn(e);
        } catch (ApiException e) {
            Logger.warn(e);
            if (notifyUserOfFailure) {
                // isInvalidParam picks the server-custom error notification over the generic
                // open-failure one.
                notifyUserOpenFailure(e, e.isInvalidParam());
            }
        } catch (InterruptedException | RequestException | HttpException
                | ResponseException | IOException | ServiceException | TzIdException
                | NotOwnerException e) {
            Logger.warn(e);
            if (notifyUserOfFailure) {
                notifyUserOpenFailure(e, false);
            }
        }
        NotificationIntents.sendShow(this, new NotificationInfo(
                48,
                getString(StringRes.sys_notification_async_open_failed_title),
                getString(StringRes.sys_notification_async_open_failed_content),
                false
        ));
    }

    private void handleClose() {
        Logger.info("called. ");
        try {
            // Every failure here is logged and swallowed, and no notification is shown.
            FindDeviceStatusManagerInternal.get(this).close(this, true, false);
        } catch (AuthException e) {
            Logger.warn(e);
        } catch (InterruptedException | RequestException | HttpException | ResponseException
                | ApiException | IOException | ServiceException | TzIdException
                | NotOwnerException e) {
            Logger.warn(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (!OwnerChecker.isOwner()) {
            Logger.warn("not owner, skip");
            return;
        }
        if (intent == null) {
            Logger.warn("null intent");
            return;
        }
        Logger.info("Start processing intent. ", intent);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Partial wake lock keeps the CPU running for the network work; it is released in finally
        // even when a handler throws.
        PowerManager.WakeLock cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        cpuWakeLock.acquire();

        try {
            if (ACTION_OPEN.equals(intent.getAction())) {
                handleOpen(intent.getExtras());
            } else if (ACTION_CLOSE.equals(intent.getAction())) {
                handleClose();

            }
        } finally {
            cpuWakeLock.release();
            Logger.info("Finish processing intent. ", intent);
        }
    }

    /**
     * Both branches build the text with ErrorHelper; the flag only chooses which
     * FindDeviceNotification variant shows it.
     */
    private void notifyUserOpenFailure(Exception e, boolean isCustomErrorMessage) {
        if (isCustomErrorMessage) {
            FindDeviceNotification.notifyUserServerCustomError(this, ErrorHelper.getErrorMessage(this, e));
        } else {
            FindDeviceNotification.notifyUserOpenFailure(this, ErrorHelper.getErrorMessage(this, e));
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Starts the hidden foreground state before super queues the intent for onHandleIntent.
        ForegroundNotifications.startHiddenForegroundDefault(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        Logger.error("onTimeout");
        // After the foreground-service timeout, this leaves the foreground and stops the service.
        ForegroundNotifications.stopForegroundAndSelf(this);
    }

}
