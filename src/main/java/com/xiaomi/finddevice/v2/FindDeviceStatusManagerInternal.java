/*
 * Holds the device's find-device status in memory, keeps it in step with a cloud service, and
 * applies what that status means on the device. Most public operations take the instance monitor
 * and follow the same path. They refresh the device credential, make one or more calls through a
 * CloudApi that is released in finally, and pass any new status to changeStatusLocked. That method
 * persists the status, then re-evaluates tracking, keyguard lock, the verify notification and a
 * volatile last-status snapshot, broadcasting when the snapshot's open or locked state flips.
 * Command building reads the session's keys and sequence counters, and on a decrypt, signature or
 * not-open failure it refreshes from the server once and retries.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.adapter.UsbManagerAdapter;
import com.xiaomi.finddevice.protocol.AccessoryCloseResult;
import com.xiaomi.finddevice.protocol.AccessoryOfflineCloseResult;
import com.xiaomi.finddevice.protocol.AccessoryOfflineOpenResult;
import com.xiaomi.finddevice.protocol.AccessoryOpenResult;
import com.xiaomi.finddevice.protocol.DecryptThirdKeyResult;
import com.xiaomi.finddevice.protocol.DeviceListResult;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.FDeviceEntity;
import com.xiaomi.finddevice.v2.command.CommandListPayload;
import com.xiaomi.finddevice.v2.command.CommandService;
import com.xiaomi.finddevice.v2.command.command.BaseCommand;
import com.xiaomi.finddevice.v2.data.CloudControlConfig;
import com.xiaomi.finddevice.v2.job.BatchJobService;
import com.xiaomi.finddevice.v2.track.TrackManager;

import app.device.common.AccountHelper;
import app.device.common.ConnectivityToggle;
import app.device.common.ErrorHelper;
import app.device.common.OwnerChecker;
import app.device.common.OwnerChecker.NotOwnerException;
import app.device.common.TzIdProvider.TzIdException;

import account.auth.CloudApi;
import account.auth.CloudAuthClient;
import account.auth.CloudAuthClient.AuthException;
import account.auth.CloudAuthClient.MissingCredentialException;
import account.auth.FindService.ApiException;
import account.auth.FindService.HttpException;
import account.auth.FindService.RequestException;
import account.auth.FindService.ResponseException;

import net.dalvebex.NetworkPolicy;
import net.dalvebex.NetworkPolicy.NetworkUnavailableException;
import net.dalvebex.TrafficManager;

import com.xiaomi.finddevice.v2.ui.OpenAlertManager;

import job.JobEvent;

import response.ResponseSpecResult;

import crypto4.CryptoException;

import settings.FindSwitches;

import app.bluetooth.EidGenerator;
import app.bluetooth.FindDeviceEnums.CommandType;
import app.bluetooth.FindDeviceEnums.ComponentType;
import app.bluetooth.OfflineFindSettings;
import app.bluetooth.NotificationIntents;
import com.xiaomi.finddevice.v2.utils.FindDeviceKeyguardController;
import app.bluetooth.ReceiptReportUtils.ReceiptInfo;
import app.bluetooth.ShareInfo2;
import bluetooth.UsbGate;
import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;

import app.proxy.Logger;

import finddevice.ServiceClient.ServiceException;
import finddevice.SecurityServiceConnection;
import finddevice.ServiceClient;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import miui.cloud.finddevice.FindDeviceInfo;
import miui.cloud.finddevice.FindDeviceInfoWithLockMessage;
import miui.cloud.finddevice.LockMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods whose names end in Locked expect the caller to hold this instance's monitor. They are
 * called here only from synchronized methods or from the constructor. The owner user gets one
 * shared instance from get, which is kept in sInstance.
 */
public class FindDeviceStatusManagerInternal {

    /**
     * Closing is only done after the server confirms. The local status is cleared after
     * unbindDevice succeeds, so a failed unbind leaves the device open locally and rethrows. When
     * notifyUser is set and an account exists, each outcome shows exactly one notification.
     */
    public synchronized void close(Context ctx, boolean notifyUser, boolean isBackground) throws AuthException, InterruptedException, RequestException, HttpException, ResponseException, ApiException, IOException, ServiceException, TzIdException, NotOwnerException {

        // Non-owner users are rejected with NotOwnerException before any credential or server
        // work.
        OwnerChecker.requireOwnerUser();
        try {
            updateDeviceCredential(ctx, isBackground);
        } catch (InterruptedException | ResponseException | HttpException | RequestException | AuthException | ApiException | IOException | ServiceException | TzIdException e) {
            if (notifyUser && AccountHelper.hasAccount(ctx)) {
                notifyUserCloseFailure(ctx, e);
            }
            throw e;
        }
        // updateDeviceCredential may have replaced mStatus, so the open check must come after it.
        // An already closed device returns here without calling the server.
        if (!isOpen()) {
            return;
        }
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            // A null target fid unbinds this device itself, unlike the overload below, which
            // passes an explicit fid.
            api.unbindDevice(null);
            changeStatusLocked(ctx, null);
            // Passing false means the security service is always told to disable the flag,
            // whatever the shut-down-password setting holds.
            setFastbootFlag(ctx, false);
            if (notifyUser && AccountHelper.hasAccount(ctx)) {
                notifyUserCloseSuccess(ctx);
            }
            OfflineFindSettings.syncBroadcastSettings(ctx);
        } catch (MissingCredentialException e) {
            // The credential was refreshed just above, so a missing credential is treated as
            // impossible and surfaces as an unchecked exception.
            throw new IllegalStateException("Device credential should never be null here. ", e);
        } catch (AuthException | InterruptedException | RequestException | HttpException | ResponseException | ApiException | IOException e) {
            if (notifyUser && AccountHelper.hasAccount(ctx)) {
                notifyUserCloseFailure(ctx, e);
            }
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Returns the server result on success. A NetworkUnavailableException from the try block is
     * the only failure that is rethrown. Any other exception is logged and swallowed: an
     * ApiException yields its response content, and everything else yields null.
     */
    public synchronized JSONObject sendCommandToOtherDevice(Context ctx, FDevice fDevice, CommandType commandType, Map<String, String> extra) throws NotOwnerException, ServiceException, ResponseException, ApiException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException, CryptoException, JSONException, NetworkUnavailableException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        JSONObject content = null;
        try {
            // Any available network satisfies this policy, and it is enforced before the command
            // is sent.
            NetworkPolicy policy = NetworkPolicy.createAnyNetwork(ctx);
            TrafficManager.getInstance().enforce(policy);
            return api.sendCommandToDevice(fDevice, commandType, String.valueOf(ComponentType.ALLDEVICES.getCode()), extra);
        } catch (NetworkUnavailableException e) {
            Logger.warn("sendCommandToOtherDevice network error");
            throw e;
        } catch (Exception e) {
            Logger.info("sendCommandToOtherDevice happen exception", e);
            if (e instanceof ApiException) {
                content = (JSONObject) ((ApiException) e).response.content;
            }
            return content;
        } finally {
            api.release();
        }
    }

    /**
     * Same as the four-argument overload with no extra parameters.
     */
    public synchronized JSONObject sendCommandToOtherDevice(Context ctx, FDevice fDevice, CommandType commandType) throws NotOwnerException, ServiceException, ResponseException, ApiException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException, CryptoException, JSONException, NetworkUnavailableException {
        return sendCommandToOtherDevice(ctx, fDevice, commandType, null);
    }

    /**
     * Unbinds the device with the given fid on the server. It does not refresh the credential and
     * never touches the local status, so closing this device's own binding must go through the
     * other close.
     */
    public synchronized void close(Context ctx, String targetFid) throws AuthException, InterruptedException, RequestException, HttpException, ResponseException, ApiException, IOException, ServiceException, TzIdException, NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            api.unbindDevice(targetFid);
        } catch (MissingCredentialException e) {
            throw new IllegalStateException("Device credential should never be null here. ", e);
        } catch (AuthException | InterruptedException | RequestException | HttpException | ResponseException | ApiException | IOException e) {
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Signals that no open session exists. buildCommand uses it both as a retry trigger and as its
     * final failure.
     */
    public static class FindDeviceNotOpenException extends Exception {
    }

    /**
     * Starts from the status loaded from storage and seeds the last-status snapshot, so
     * isLastStatusLocked and isLastStatusOpen are valid at once. No tracking, lock or notification
     * side effects run here; they run on the next status change or through the check methods.
     */
    public FindDeviceStatusManagerInternal(Context ctx, FindDeviceStatus status) {
        this.mStatus = status;
        syncLastStatusLocked(ctx);
        Logger.debug("Instantiated. ", this.mStatus);
    }

    /**
     * Returns null for a null or non-open status. An open status must carry a non-empty user id,
     * and otherwise this throws IllegalStateException, so callers that already checked the open
     * state can dereference the result.
     */
    private static String getSessionUserIdFromStatus(FindDeviceStatus status) {
        if (!isOpenStatus(status)) {
            return null;
        }
        String userId = status.getExtraInfo().getUserId();
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalStateException("Open status, but no user id in the status info. ");
        }
        return userId;
    }

    /**
     * Session user id of the in-memory status, or null when it is not open.
     */
    private String getSessionUserIdLocked(Context ctx) {
        return getSessionUserIdFromStatus(this.mStatus);
    }

    /**
     * This and the three helpers below treat a null status as closed, so each returns false for
     * it.
     */
    private static boolean isOpenStatus(FindDeviceStatus status) {
        if (status == null) {
            return false;
        }
        return status.isOpen();
    }

    private static boolean isLockStatus(FindDeviceStatus status) {
        if (status == null) {
            return false;
        }
        return status.isLocked();
    }

    private static boolean fcsnIsOpenStatus(FindDeviceStatus status) {
        if (status == null) {
            return false;
        }
        return status.getFcsnIsOpen();
    }

    private static boolean isLostStatus(FindDeviceStatus status) {
        if (status == null) {
            return false;
        }
        return status.isLost();
    }

    private static void notifyUserOpenSuccess(Context ctx) {
        OpenAlertManager.get().alert(ctx);
    }

    /**
     * A server-defined error message takes the place of the generic open-failure notification, so
     * only one of the two is shown.
     */
    private static void notifyUserOpenFailure(Context ctx, Exception e) {
        if (!checkAndShowServerCustomError(ctx, e)) {
            FindDeviceNotification.notifyUserOpenFailure(ctx, ErrorHelper.getErrorMessage(ctx, e));
        }
    }

    private static void notifyUserCloseSuccess(Context ctx) {
        FindDeviceNotification.notifyUserCloseSuccess(ctx);
    }

    private static void notifyUserCloseFailure(Context ctx, Exception e) {
        if (!checkAndShowServerCustomError(ctx, e)) {
            FindDeviceNotification.notifyUserCloseFailure(ctx, ErrorHelper.getErrorMessage(ctx, e));
        }
    }

    /**
     * Only an ApiException flagged as invalid-param counts as a server custom error. It returns
     * true after showing that notification so the caller skips the generic one.
     */
    private static boolean checkAndShowServerCustomError(Context ctx, Exception e) {
        if (!(e instanceof ApiException) || !((ApiException) e).isInvalidParam()) {
            return false;
        }
        FindDeviceNotification.notifyUserServerCustomError(ctx, ErrorHelper.getErrorMessage(ctx, e));
        return true;
    }

    /**
     * Only an open status can need verification; the session's own flag decides beyond that.
     */
    private static boolean needVerify(FindDeviceStatus status) {
        if (!isOpenStatus(status)) {
            return false;
        }
        return status.getSession().needVerify();
    }

    /**
     * Stores the lock policy as a global integer setting, 1 for locked and 0 for unlocked.
     */
    private static void setEnforceLockDevicePolicy(Context ctx, boolean locked) {
        Settings.Global.putInt(ctx.getContentResolver(), "com.xiaomi.system.devicelock.locked", locked ? 1 : 0);
    }

    /**
     * The flag is enabled only when setEnabled is true and the secure shut-down-password setting
     * reads exactly 1. For example, a request for true with the setting at 0 sends false. If the
     * setting is missing, the service is never called. Service errors are logged, an interrupt
     * restores the thread's interrupt flag, and the connection is unbound in every case.
     */
    private static void setFastbootFlag(Context ctx, boolean setEnabled) {
        SecurityServiceConnection client = new SecurityServiceConnection(ctx);
        try {
            int value = Settings.Secure.getInt(ctx.getContentResolver(), "miui_shut_down_password_enabled");
            boolean shutDownPasswordEnable = false;
            if (value == 1) {
                shutDownPasswordEnable = true;
            }
            Logger.debug("shutDownPasswordEnable: " + shutDownPasswordEnable);
            client.setEnabled(setEnabled && shutDownPasswordEnable);
        } catch (RemoteException | SecurityServiceConnection.SecurityServiceException e) {
            Logger.info(e);
        } catch (InterruptedException e) {
            Logger.info(e);
            Thread.currentThread().interrupt();
        } catch (Settings.SettingNotFoundException e) {
            Logger.info(e);
        } finally {
            client.unbind();
        }
    }

    /**
     * The static method and the inner block lock the same class monitor. For the owner user the
     * instance is created once, from stored status. For any other user a fresh instance is rebuilt
     * from storage on each call, replacing sInstance.
     */
    public static synchronized FindDeviceStatusManagerInternal get(Context ctx) {
        FindDeviceStatusManagerInternal findDeviceStatusManagerInternal;
        synchronized (FindDeviceStatusManagerInternal.class) {
            if (!OwnerChecker.isOwner()) {
                sInstance = new FindDeviceStatusManagerInternal(ctx, FindDeviceStorage.getStatus(ctx));
            } else if (sInstance == null) {
                sInstance = new FindDeviceStatusManagerInternal(ctx, FindDeviceStorage.getStatus(ctx));
            }
            findDeviceStatusManagerInternal = sInstance;
        }
        return findDeviceStatusManagerInternal;
    }

    private static FindDeviceStatus.Status safeGetStatus(FindDeviceStatus status) {
        if (status == null) {
            return null;
        }
        return status.getStatus();
    }

    /**
     * A null result means no known sequences, and it is passed as such to the server calls that
     * take command seqs.
     */
    private static FindDeviceStatus.CommandSeqs safeGetCommandSeqs(FindDeviceStatus status) {
        if (status == null) {
            return null;
        }
        return status.getSession().getCommandSeqs();
    }

    /**
     * A null status clears the stored status. NotOwnerException from storage is swallowed, so the
     * in-memory change still takes effect for non-owner users.
     */
    private void saveStatusLocked(Context ctx) {
        try {
            FindDeviceStorage.saveStatus(ctx, this.mStatus);
            if (this.mStatus == null) {
                Logger.debug("Status cleared. ");
            } else {
                Logger.warn("New status saved. ", this.mStatus);
            }
        } catch (NotOwnerException e) {
            Logger.debug("not owner, ignore");
        }
    }

    /**
     * Captures the status enum, the session user id, and the account name signed in at this
     * moment, for the unsynchronized isLast getters. An open status without a user id throws here
     * through getSessionUserIdFromStatus.
     */
    private void syncLastStatusLocked(Context ctx) {
        if (this.mStatus == null) {
            this.mLastStatus = null;
            this.mLastSessionUserId = null;
            this.mLastLoginedUserId = null;
            return;
        }
        this.mLastStatus = this.mStatus.getStatus();
        this.mLastSessionUserId = getSessionUserIdFromStatus(this.mStatus);
        this.mLastLoginedUserId = AccountHelper.getAccountName(ctx);
    }

    /**
     * These session transitions mutate mStatus in place, so the old status enum is captured first
     * for the change comparison. They assume mStatus is non-null, which the public callers ensure
     * by checking isOpen.
     */
    private void changeStatusChangeSessionStatusToLOSTLocked(Context ctx, long lostId, long lostTime, boolean needLocateDevice, FindDeviceStatus.SMSGatewaysUpdator locateSMSGatewaysUpdator) {
        FindDeviceStatus.Status oldStatus = safeGetStatus(this.mStatus);
        this.mStatus.changeSessionStatusToLOST(lostId, lostTime, needLocateDevice, locateSMSGatewaysUpdator);
        saveStatusLocked(ctx);
        onNonSeqStatusChangeLocked(ctx, oldStatus, this.mStatus.getStatus());
    }

    private void changeStatusChangeSessionStatusToLOCKEDLocked(Context ctx) {
        FindDeviceStatus.Status oldStatus = safeGetStatus(this.mStatus);
        this.mStatus.changeSessionStatusToLOCKED();
        saveStatusLocked(ctx);
        onNonSeqStatusChangeLocked(ctx, oldStatus, this.mStatus.getStatus());
    }

    /**
     * unlock passes true so the verify flag is cleared as well, which lets the side effects
     * dismiss the verify notification.
     */
    private void changeStatusChangeSessionStatusToOPENEDLocked(Context ctx, boolean needClearNeedVerify) {
        FindDeviceStatus.Status oldStatus = safeGetStatus(this.mStatus);
        this.mStatus.changeSessionStatusToOPENED();
        if (needClearNeedVerify) {
            this.mStatus.clearNeedVerify();
        }
        saveStatusLocked(ctx);
        onNonSeqStatusChangeLocked(ctx, oldStatus, this.mStatus.getStatus());
    }

    /**
     * Sequence changes are persisted but skip onNonSeqStatusChangeLocked, so they never touch
     * tracking, locking, broadcasts or the status-changed job.
     */
    private void changeStatusIncreaseSeqLocked(Context ctx, String name, long seq) {
        Logger.warn("Seq with name " + name + " changed from " + this.mStatus.getSession().getCommandSeqs().get(name) + " to " + seq);
        this.mStatus.increaseSeq(name, seq);
        saveStatusLocked(ctx);
    }

    /**
     * Replaces the whole status, where null means closed, then saves and runs the side effects
     * with the old and new status enums.
     */
    private void changeStatusLocked(Context ctx, FindDeviceStatus newStatus) {
        FindDeviceStatus.Status oldStatus = safeGetStatus(this.mStatus);
        this.mStatus = newStatus;
        saveStatusLocked(ctx);
        onNonSeqStatusChangeLocked(ctx, oldStatus, safeGetStatus(this.mStatus));
    }

    /**
     * Tracking and lock handling run first, and the snapshot sync follows them so it reads the
     * account after any kick-out. The job is triggered when the enum differs, and a null old
     * status always triggers it, even when the new status is also null.
     */
    private void onNonSeqStatusChangeLocked(Context ctx, FindDeviceStatus.Status oldStatus, FindDeviceStatus.Status newStatus) {
        startOrStopTrackLocked(ctx);
        performLockUnlockLocked(ctx);
        showOrHideVerifySysNotificationLocked(ctx);
        syncLastStatusWithBroadcastLocked(ctx);
        if (oldStatus == null || !oldStatus.equals(newStatus)) {
            BatchJobService.triggerNow(ctx, JobEvent.FIND_DEVICE_STATUS_CHANGED);
        }
    }

    /**
     * A null status reports the CLOSED server tag.
     */
    private static String tagForStatus(FindDeviceStatus.Status status) {
        if (status == null) {
            return FindDeviceStatus.Status.CLOSED.getServerTag();
        }
        return status.getServerTag();
    }

    /**
     * Runs update. Unchecked exceptions pass through unchanged, while any checked failure is
     * logged and replaced by the supplied exception. This way buildCommand fails with its original
     * command exception rather than a network or server error.
     */
    private <T extends Exception> void updateThrowExceptionIfFailedLocked(Context ctx, boolean isBackground, String thingsToLogIfFailed, T exceptionToThrowIfFailed) throws T {
        try {
            update(ctx, isBackground);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw ((RuntimeException) e);
            }
            Logger.debug(thingsToLogIfFailed, e);
            throw exceptionToThrowIfFailed;
        }
    }

    /**
     * Broadcasts, restricted to holders of the find-device access permission, only when the locked
     * or open value of the snapshot flips. For example, an open session for user u1 whose account
     * is then removed changes locked from false to true and sends one broadcast.
     */
    private void syncLastStatusWithBroadcastLocked(Context ctx) {
        boolean oldHasLastStatus = isLastStatusLocked();
        boolean oldIsLastStatusOpen = isLastStatusOpen();
        syncLastStatusLocked(ctx);
        boolean lastStatusChanged = oldHasLastStatus != isLastStatusLocked();
        boolean lastStatusOpenChanged = oldIsLastStatusOpen != isLastStatusOpen();
        if (lastStatusChanged || lastStatusOpenChanged) {
            ctx.sendBroadcast(new Intent("com.xiaomi.finddevice.action.LAST_STATUS_CHANGED"), "miui.cloud.finddevice.AccessFindDevice");
        }
    }

    /**
     * A tracking session is started only for LOST status with location requested, using the
     * session's lost id, key, user, lost time and SMS gateways. Every other state ends the
     * session, so each call reconciles tracking with the current status.
     */
    private void startOrStopTrackLocked(Context ctx) {
        if (isLostStatus(this.mStatus) && this.mStatus.getSession().needLocateDevice()) {
            TrackManager.getInstance(ctx).startSession(ctx, this.mStatus.getSession().getLostId(), this.mStatus.getSession().getKey(), getSessionUserIdLocked(ctx), this.mStatus.getSession().getLostTime(), this.mStatus.getSession().getLocateSMSGateways());
            return;
        }
        TrackManager.getInstance(ctx).endSession(ctx);
    }

    /**
     * The account kick-out runs first, so isLocked compares the session user against whatever
     * account remains afterwards.
     */
    private void performLockUnlockLocked(Context ctx) {
        Logger.debug("called");
        performKickAccountIfNecessaryLocked(ctx);
        if (isLocked(ctx)) {
            Logger.debug("@ lock state. ");
            Logger.debug("Lock device. ");
            FindDeviceKeyguardController.lock(ctx, getSessionUserIdLocked(ctx), this.mStatus.getExtraInfo().getDisplayId(), this.mStatus.getExtraInfo().getEmail(), this.mStatus.getExtraInfo().getPhone());
            // While locked, this forces the mobile-data provisioning setting on and turns on Wi-Fi
            // and mobile data.
            Settings.Global.putInt(ctx.getContentResolver(), "device_provisioning_mobile_data", 1);
            ConnectivityToggle.enableWifiAndMobileData(ctx);

            setEnforceLockDevicePolicy(ctx, true);
            // ADB and USB transfer are switched off only when the USB gate disallows them. The
            // unlock branch reverts just the policy flag and the keyguard.
            if (!UsbGate.isAllowed(ctx)) {
                Settings.Secure.putInt(ctx.getContentResolver(), "adb_enabled", 0);
                UsbManagerAdapter.offUsbTransfer(ctx);
            }
        } else {
            Logger.debug("@ unlock state. ");
            Logger.debug("Unlock device. ");
            setEnforceLockDevicePolicy(ctx, false);
            FindDeviceKeyguardController.unlock(ctx);
        }
    }

    /**
     * Does nothing until the user's storage is unlocked, while the status is not open, or when no
     * account is signed in. Otherwise it removes the signed-in account only when its name differs
     * from the session user id.
     */
    private void performKickAccountIfNecessaryLocked(Context ctx) {
        Logger.debug("called. ");
        if (!((UserManager) ctx.getSystemService("user")).isUserUnlocked()) {
            Logger.debug("Not unlock yet, ignore. ");
        } else if (!isOpen()) {
        } else {
            String currentAccountUserId = AccountHelper.getAccountName(ctx);
            if (TextUtils.isEmpty(currentAccountUserId)) {
            } else if (getSessionUserIdLocked(ctx).equals(currentAccountUserId)) {
            } else {
                Logger.debug("Need kickout. ");
                AccountHelper.removeAccount(ctx);
            }
        }
    }

    /**
     * Show and dismiss use the same notification id, so repeated calls toggle a single system
     * notification.
     */
    private void showOrHideVerifySysNotificationLocked(Context ctx) {
        if (needVerify(this.mStatus)) {
            NotificationIntents.sendShow(ctx, new NotificationIntents.NotificationInfo(64, ctx.getString(R.string.sys_notification_async_verify_title), ctx.getString(R.string.sys_notification_async_verify_content), false));
            return;
        }
        NotificationIntents.sendDismiss(ctx, 64);
    }

    /**
     * checkVerify, checkTrack and checkLock re-apply one side effect for the current status
     * without any server call.
     */
    public synchronized void checkVerify(Context ctx) {
        Logger.debug("called. ");
        showOrHideVerifySysNotificationLocked(ctx);
    }

    public synchronized void checkTrack(Context ctx) {
        Logger.debug("called. ");
        startOrStopTrackLocked(ctx);
    }

    public synchronized void checkLock(Context ctx) {
        Logger.debug("called. ");
        performLockUnlockLocked(ctx);
        // The lock result depends on the account signed in, so the snapshot is re-synced and
        // broadcast if it changed.
        syncLastStatusWithBroadcastLocked(ctx);
    }

    /**
     * Clears the status without contacting the server. When already closed it returns early, so no
     * side effects or job trigger run.
     */
    public synchronized void closeLocal(Context ctx) {
        Logger.debug("called. ");
        if (!isOpen()) {
            Logger.debug("Not open. Can't close. ");
            return;
        }
        changeStatusLocked(ctx, (FindDeviceStatus) null);
    }

    /**
     * Moves an open session to LOST with the given id and time. Tracking starts in the side
     * effects only when needLocateDevice is true.
     */
    public synchronized void lostLocal(Context ctx, long id, long serverTime, boolean needLocateDevice, FindDeviceStatus.SMSGatewaysUpdator locateSMSGatewaysUpdator) {
        Logger.debug("Called. ");
        if (!isOpen()) {
            Logger.info("Not open. Can't change to LOST status. ");
            return;
        }
        changeStatusChangeSessionStatusToLOSTLocked(ctx, id, serverTime, needLocateDevice, locateSMSGatewaysUpdator);
    }

    public synchronized void lockLocal(Context ctx) {
        Logger.debug("called. ");
        if (!isOpen()) {
            Logger.info("Not open. Can't lock. ");
            return;
        }
        changeStatusChangeSessionStatusToLOCKEDLocked(ctx);
    }

    /**
     * The credential is refreshed before the lock check, because it may replace the status.
     * isLocked also counts an open session whose account differs as locked. After the server
     * unlock the session becomes OPENED, and isLocked is then recomputed; if the status is open
     * and the account still differs, the owner user stays locked.
     */
    public synchronized void unlock(Context ctx, boolean isBackground) throws RequestException, HttpException, ResponseException, ApiException, InterruptedException, AuthException, IOException, ServiceException, TzIdException {
        updateDeviceCredential(ctx, isBackground);
        Logger.debug("called. ");
        if (!isLocked(ctx)) {
            Logger.info("Not locked. Can't unlock. ");
            return;
        }
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            // Local state changes only after the server accepts the unlock. Other checked failures
            // propagate with the status untouched.
            api.unlockDevice();
            changeStatusChangeSessionStatusToOPENEDLocked(ctx, true);
        } catch (MissingCredentialException e) {
            throw new IllegalStateException("Device credential should never be null here. ", e);
        } finally {
            api.release();
        }
    }

    /**
     * An AuthException during the credential refresh is ignored; other refresh failures propagate
     * before any status request. The fetched status is applied when the method completes, and also
     * when a later step throws.
     */
    public synchronized void update(Context ctx, boolean isBackground) throws RequestException, HttpException, ResponseException, InterruptedException, ApiException, AuthException, IOException, ServiceException, TzIdException {
        FindDeviceStatus newStatus = null;
        try {
            updateDeviceCredential(ctx, isBackground);
        } catch (AuthException e) {
            Logger.debug("IGNORE update failure caused by AccountException. ", e);
        }
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            newStatus = api.getFindDeviceStatus(safeGetCommandSeqs(this.mStatus), isBackground);
            boolean hasSession = isOpenStatus(newStatus);
            // A session counts as expired when its expire time is at or before the server's
            // creation time; for example, expire 1000 with created 1200 forces a rebind. A version
            // mismatch on an open status also rebinds.
            boolean needRebind = hasSession && newStatus.getSession().getExpireTime() <= newStatus.getCreatedServerTime();
            boolean isVersionValid = newStatus.isVersionMatch();
            if (needRebind || (hasSession && !isVersionValid)) {
                Logger.debug("rebind");
                newStatus = api.bindDevice(safeGetCommandSeqs(this.mStatus));
                OfflineFindSettings.syncBroadcastSettings(ctx);
            }
            // When the server reports wipe as enabled, pending commands are fetched with the
            // current sequences and each is posted in-process with the polling source.
            if ("enable".equals(newStatus.getWipeStatus())) {
                CommandListPayload commands = api.fetchCommands(safeGetCommandSeqs(this.mStatus));
                for (String item : commands.commands) {
                    CommandService.postCommandWithinProcess(ctx, "polling", item);
                }
                Logger.info("getWipeStatus enable ");
            } else if ("disable".equals(newStatus.getWipeStatus())) {
                Logger.debug("getWipeStatus disable ");
            }
        } catch (MissingCredentialException e) {
            // A missing credential clears the local status instead of failing.
            Logger.debug("NullDeviceCredentialException caught, clear status. ");
            changeStatusLocked(ctx, (FindDeviceStatus) null);
        } catch (Throwable t) {
            // Whatever status was fetched before the failure is still saved, and the API is
            // released here because this path skips the final release.
            if (newStatus != null) {
                changeStatusLocked(ctx, newStatus);
            }
            api.release();
            throw t;
        }
        if (newStatus != null) {
            changeStatusLocked(ctx, newStatus);
        }
        api.release();
    }

    /**
     * Refreshes the product policy on the server; every failure propagates to the caller.
     */
    public synchronized void fetchCloudConfig(Context ctx) throws Exception {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            api.refreshProductPolicy();
        } finally {
            api.release();
        }
    }

    /**
     * Failures of the fetch itself never escape. Any exception, or a null response, leads to
     * updateFcsnConfig with null, which its log message describes as falling back to cached or
     * default config.
     */
    public synchronized void getFcsnConfig(Context ctx) throws NotOwnerException, ServiceException, ResponseException, ApiException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException, CryptoException, JSONException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        JSONObject content = null;
        boolean isUpdateSuccess = false;
        try {
            content = api.getFcsnPolicy();
            if (content != null) {
                isUpdateSuccess = true;
            }
        } catch (Exception e) {
            Logger.info("getFcsnConfig happen exception", e);
            // 设置标记，表示更新失败
            isUpdateSuccess = false;
        } finally {
            api.release();
        }
        // 在try-catch块之外统一处理更新成功与失败的逻辑
        if (isUpdateSuccess) {
            Logger.info("getFcsnConfig", "Fetched FCSN config successfully");
            // Only a non-null response is stored as the cloud-control config and handed to the
            // generator.
            CloudControlConfig.set(ctx, content);
            EidGenerator gen = new EidGenerator();
            gen.updateFcsnConfig(ctx, content);
        } else {
            Logger.info("getFcsnConfig", "No FCSN config from server, using cached/default config");
            EidGenerator gen = new EidGenerator();
            gen.updateFcsnConfig(ctx, null);
        }
    }

    /**
     * The credential manager decides whether to call the handler's doStatusUpdate; didUpdate is
     * true only if that ran. On an update the status is first cleared and then set, so the side
     * effects see a close followed by an open rather than a diff between two sessions. An update
     * that yields no status throws IllegalStateException.
     */
    public synchronized void updateDeviceCredential(final Context ctx, boolean isBackground) throws ServiceException, InterruptedException, ResponseException, HttpException, RequestException, AuthException, ApiException, IOException, TzIdException {
        UpdateDeviceCredentialHandler handler = new UpdateDeviceCredentialHandler(ctx, isOpen(), isBackground);
        DeviceTypeBasedFactory.getDeviceCredentialManager(ctx).updateDeviceCredential(ctx, handler);
        if (handler.didUpdate()) {
            FindDeviceStatus newStatus = handler.getNewStatus();
            if (newStatus != null) {
                changeStatusLocked(ctx, (FindDeviceStatus) null);
                changeStatusLocked(ctx, newStatus);
                return;
            }
            throw new IllegalStateException("Should not be null if update succeed. ");
        }
    }

    /**
     * Moves the find-device binding from the old device credential to the new one when the
     * credential manager replaces it, and records the resulting status.
     */
    public static class UpdateDeviceCredentialHandler implements IDeviceCredentialManager.IUpdateDeviceCredentialHandler {
        private final Context mCtx;
        /**
         * Set at the very start of doStatusUpdate, so it is true even if that method later throws.
         */
        private boolean mDidUpdate;
        private final boolean mIsBackground;
        /**
         * Local open state at creation. It is used as the old binding's state when the old status
         * cannot be fetched.
         */
        private final boolean mIsOpen;
        private FindDeviceStatus mNewStatus;

        public UpdateDeviceCredentialHandler(Context ctx, boolean isOpen, boolean isBackground) {
            this.mCtx = ctx;
            this.mIsOpen = isOpen;
            this.mIsBackground = isBackground;
        }

        public boolean didUpdate() {
            return this.mDidUpdate;
        }

        /**
         * Works in three steps, switching the provider between credentials. First, it checks the
         * old binding's owner under the old credential. Second, it takes or creates the binding
         * under the new credential. Third, it unbinds under the old credential. For example, old
         * status open for user A, new credential owned by A, new status closed gives bindDevice
         * under the new credential. If the old owner were B, an AuthException stops everything
         * before the switch.
         */
        @Override
        public void doStatusUpdate(IDeviceCredentialManager.IUpdateDeviceCredentialProvider credentialProvider) throws InterruptedException, ResponseException, HttpException, RequestException, AuthException, ApiException, IOException, ServiceException, TzIdException {
            this.mDidUpdate = true;
            CloudApi api = CloudApi.create(this.mCtx, credentialProvider);
            try {
                // This starts as the local state and is overwritten only when the old fetch
                // succeeds. A missing credential or an ApiException on that fetch leaves the local
                // value in place.
                boolean hasOldFindDeviceCredential = this.mIsOpen;
                credentialProvider.switchToOld();
                try {
                    FindDeviceStatus oldStatus = api.getFindDeviceStatus(null, this.mIsBackground);
                    hasOldFindDeviceCredential = FindDeviceStatusManagerInternal.isStatusOpen(oldStatus);
                    String newDevCredentialUserId = credentialProvider.getNew().getOwnUserId();
                    String oldDevCredentialUserId = FindDeviceStatusManagerInternal.getSessionUserId(oldStatus);
                    // The refusal happens only when both ids are non-empty and differ; if either
                    // id is empty, the check is skipped.
                    if (!TextUtils.isEmpty(newDevCredentialUserId) && !TextUtils.isEmpty(oldDevCredentialUserId) && !TextUtils.equals(newDevCredentialUserId, oldDevCredentialUserId)) {
                        Logger.info("newDeviceCredentialOwner does not match oldSessionUserId. Refuse to update device credential. ", "newDeviceCredentialOwner: ", newDevCredentialUserId, "oldSessionUserId:", oldDevCredentialUserId);
                        throw new AuthException("Illegal account. ");
                    }
                } catch (MissingCredentialException e) {
                    Logger.debug(e, "Failed to get old status. IGNORE. ");
                } catch (ServiceException e) {
                    Logger.debug(e, "Failed to get old status. THROW. ");
                    throw e;
                } catch (InterruptedException e) {
                    Logger.debug(e, "Failed to get old status. THROW. ");
                    throw e;
                } catch (ResponseException e) {
                    Logger.debug(e, "Failed to get old status. THROW. ");
                    throw e;
                } catch (HttpException e) {
                    Logger.debug(e, "Failed to get old status. THROW. ");
                    throw e;
                } catch (RequestException e) {
                    Logger.debug(e, "Failed to get old status. THROW. ");
                    throw e;
                } catch (ApiException e) {
                    Logger.debug(e, "Failed to get old status. IGNORE. ");
                } catch (IOException e) {
                    Logger.debug(e, "Failed to get old status. THROW. ");
                    throw e;
                }
                credentialProvider.switchToNew();
                try {
                    FindDeviceStatus newServerStatus = api.getFindDeviceStatus(null, this.mIsBackground);
                    // The device is bound again under the new credential only when the new side is
                    // not open but the old side was. Otherwise the new server status is taken as
                    // it is, including a closed one.
                    if (!FindDeviceStatusManagerInternal.isStatusOpen(newServerStatus) && hasOldFindDeviceCredential) {
                        this.mNewStatus = api.bindDevice(null);
                    } else {
                        this.mNewStatus = newServerStatus;
                    }
                    OfflineFindSettings.syncBroadcastSettings(this.mCtx);
                } catch (MissingCredentialException e) {
                    // The new credential was just supplied by the manager, so a missing one is
                    // treated as impossible.
                    throw new IllegalStateException("Device credential never updates to null. ");
                } catch (TzIdException e) {
                    Logger.debug(e, "Failed to get TZ id. THROW. ");
                    throw e;
                }
                // Auth, missing-credential and API errors while unbinding the old binding are
                // ignored, so the new status still reaches the caller. Transport and interrupt
                // failures abort the update.
                credentialProvider.switchToOld();
                try {
                    api.unbindDevice(null);
                } catch (AuthException e) {
                    Logger.debug(e, "Failed to unbind old. IGNORE. ");
                } catch (InterruptedException e) {
                    Logger.debug(e, "Failed to unbind old. THROW. ");
                    throw e;
                } catch (MissingCredentialException e) {
                    Logger.debug(e, "Failed to unbind old. IGNORE. ");
                } catch (RequestException e) {
                    Logger.debug(e, "Failed to unbind old. THROW. ");
                    throw e;
                } catch (HttpException e) {
                    Logger.debug(e, "Failed to unbind old. THROW. ");
                    throw e;
                } catch (ResponseException e) {
                    Logger.debug(e, "Failed to unbind old. THROW. ");
                    throw e;
                } catch (ApiException e) {
                    Logger.debug(e, "Failed to unbind old. IGNORE. ");
                } catch (IOException e) {
                    Logger.debug(e, "Failed to unbind old. THROW. ");
                    throw e;
                }
            } finally {
                api.release();
            }
        }

        public FindDeviceStatus getNewStatus() {
            return this.mNewStatus;
        }
    }

    /**
     * Makes at most two attempts. A decrypt, signature or not-open failure on the first attempt
     * runs update once and retries, and the same failures on the second attempt are rethrown. If
     * update fails, the original exception is thrown instead. Format and rejected exceptions
     * propagate at once. On success the command's sequence is recorded.
     */
    public synchronized com.xiaomi.finddevice.v2.command.command.CommandBase2 buildCommand(Context ctx, Bundle intentExtras, boolean isBackground) throws FindDeviceNotOpenException, BaseCommand.CommandFormatException, BaseCommand.CommandRejectedException, BaseCommand.CommandDecryptException, BaseCommand.CommandVerifyException {
        com.xiaomi.finddevice.v2.command.command.CommandBase2 command;
        int retryCount = 0;
        while (true) {
            try {
                if (!isOpenStatus(this.mStatus)) {
                    throw new FindDeviceNotOpenException();
                }
                // The command is built from the session's user id, command sequences, key, pub1,
                // pub2 and SMS gateways as they stand after any refresh.
                command = com.xiaomi.finddevice.v2.command.command.BaseCommand.createCommand(ctx, intentExtras, getSessionUserIdLocked(ctx), this.mStatus.getSession().getCommandSeqs(), this.mStatus.getSession().getKey(), this.mStatus.getSession().getPub1(), this.mStatus.getSession().getPub2(), this.mStatus.getSession().getLocateSMSGateways());
                break;
            } catch (BaseCommand.CommandDecryptException e) {
                if (retryCount != 0) {
                    throw e;
                }
                Logger.debug("Decrypt failed. Update and retry. ");
                updateThrowExceptionIfFailedLocked(ctx, isBackground, "Updating failed. Abort retry. ", e);
                retryCount = retryCount + 1;
                Logger.debug("Updating succeed. Retry building command. ");
            } catch (BaseCommand.CommandVerifyException e) {
                if (retryCount != 0) {
                    throw e;
                }
                Logger.debug("Verify signature failed. Update and retry. ");
                updateThrowExceptionIfFailedLocked(ctx, isBackground, "Updating failed. Abort retry. ", e);
                retryCount = retryCount + 1;
                Logger.debug("Updating succeed. Retry building command. ");
            } catch (FindDeviceNotOpenException e) {
                if (retryCount != 0) {
                    throw e;
                }
                Logger.debug("FindDevice not open. Update and retry. ");
                updateThrowExceptionIfFailedLocked(ctx, isBackground, "Updating failed. Abort retry. ", e);
                retryCount = retryCount + 1;
                Logger.debug("Updating succeed. Retry building command. ");
            }
        }
        // A pushed wipe command does not advance its sequence.
        if ("push".equals(command.commandInfo.commandType) && "wipe".equals(command.commandInfo.seqName)) {
            Logger.info("do nothing, status wipe equals server wipe message ");
        } else {
            Logger.info("do increase seq ");
            // The stored sequence never decreases. With stored 5 and command 3 it stays 5, though
            // it is still logged and saved; with command 7 it becomes 7.
            long seq = Math.max(this.mStatus.getSession().getCommandSeqs().get(command.commandInfo.seqName), command.commandInfo.seq);
            changeStatusIncreaseSeqLocked(ctx, command.commandInfo.seqName, seq);
        }
        return command;
    }

    /**
     * Fetches pending commands using the current sequences, or null when there is no status; every
     * failure propagates.
     */
    public synchronized CommandListPayload fetchCommand(Context ctx) throws RequestException, ResponseException, HttpException, IOException, InterruptedException, ApiException, MissingCredentialException, ServiceException, NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.fetchCommands(safeGetCommandSeqs(this.mStatus));
        } finally {
            api.release();
        }
    }

    /**
     * Failures are logged and then rethrown unchanged.
     */
    public synchronized void updateOwnerSetting(Context ctx, String shareFid, String shareLocation) throws NotOwnerException, ServiceException, ResponseException, ApiException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException, CryptoException, JSONException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            api.updateShareSetting(shareFid, shareLocation);
        } catch (Exception e) {
            Logger.info("sendCommandToOtherDevice happen exception", e);
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Returns null on any failure, so null cannot tell an error apart from an empty result.
     */
    public synchronized ShareInfo2 queryOwnerSetting(Context ctx) throws NotOwnerException, ServiceException, ResponseException, ApiException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException, CryptoException, JSONException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.getOwnerInfo();
        } catch (Exception e) {
            Logger.info("sendCommandToOtherDevice happen exception", e);
            return null;
        } finally {
            api.release();
        }
    }

    /**
     * Unlike close, failure notifications here do not require an account. An open device returns
     * early unless verification is pending, in which case it is bound again. The bind passes the
     * current sequences, and the find and lock switches, broadcast settings and fastboot flag are
     * set only after the new status is saved.
     */
    public synchronized void open(Context ctx, boolean notifyUser, boolean isBackground) throws AuthException, InterruptedException, RequestException, HttpException, ResponseException, ApiException, IOException, ServiceException, TzIdException, NotOwnerException {
        OwnerChecker.requireOwnerUser();
        try {
            updateDeviceCredential(ctx, isBackground);
        } catch (InterruptedException | ResponseException | HttpException | RequestException | AuthException | ApiException | IOException | ServiceException | TzIdException e) {
            if (notifyUser) {
                notifyUserOpenFailure(ctx, e);
            }
            throw e;
        }
        if (isOpen() && !needVerify(this.mStatus)) {
            Logger.verbose("open status already.");
            return;
        }
        DeviceTypeBasedFactory.getDeviceCredentialManager(ctx);
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            changeStatusLocked(ctx, api.bindDevice(safeGetCommandSeqs(this.mStatus)));
            FindSwitches.setFindEnabled(ctx, true);
            FindSwitches.setLockEnabled(ctx, true);
            OfflineFindSettings.syncBroadcastSettings(ctx);
            setFastbootFlag(ctx, true);
            if (notifyUser) {
                notifyUserOpenSuccess(ctx);
            }
        } catch (MissingCredentialException e) {
            throw new IllegalStateException("Device credential should never be null here. ", e);
        } catch (AuthException | InterruptedException | RequestException | HttpException | ResponseException | ApiException | IOException | TzIdException e) {
            if (notifyUser) {
                notifyUserOpenFailure(ctx, e);
            }
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Follows the close flow but calls openFt. It always notifies on success or failure and clears
     * the local status only after the server call succeeds.
     */
    public synchronized void ft(Context ctx, boolean isBackground) throws AuthException, InterruptedException, RequestException, HttpException, ResponseException, ApiException, IOException, ServiceException, TzIdException, NotOwnerException {
        OwnerChecker.requireOwnerUser();
        try {
            updateDeviceCredential(ctx, isBackground);
        } catch (InterruptedException | ResponseException | HttpException | RequestException | AuthException | ApiException | IOException | ServiceException | TzIdException e) {
            notifyUserCloseFailure(ctx, e);
            throw e;
        }
        if (!isOpen()) {
            return;
        }
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            api.openFt();
            changeStatusLocked(ctx, null);
            notifyUserCloseSuccess(ctx);
        } catch (MissingCredentialException e) {
            throw new IllegalStateException("Device credential should never be null here. ", e);
        } catch (AuthException | InterruptedException | RequestException | HttpException | ResponseException | ApiException | IOException e) {
            notifyUserCloseFailure(ctx, e);
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Unbinds offline find on the server only. It does not refresh the credential or change the
     * local status, so fcsnIsOpen changes only when a later fetched status replaces mStatus.
     */
    public synchronized void closeFcsn(Context ctx) throws InterruptedException, RequestException, HttpException, ResponseException, ApiException, IOException, ServiceException {

        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            api.unbindOfflineFind();
        } catch (MissingCredentialException e) {
            throw new IllegalStateException("Device credential should never be null here. ", e);
        } catch (InterruptedException | RequestException | HttpException | ResponseException | ApiException | IOException e) {
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Credential-refresh failures are reported with the close-failure notification. A closed
     * device returns without calling the server, and a successful bind leaves the local status
     * unchanged.
     */
    public synchronized void openFcsn(Context ctx, boolean isBackground) throws InterruptedException, RequestException, HttpException, ResponseException, ApiException, IOException, ServiceException, NotOwnerException, AuthException, TzIdException {

        OwnerChecker.requireOwnerUser();
        try {
            updateDeviceCredential(ctx, isBackground);
        } catch (InterruptedException | ResponseException | HttpException | RequestException | AuthException | ApiException | IOException | ServiceException | TzIdException e) {
            notifyUserCloseFailure(ctx, e);
            throw e;
        }
        if (!isOpen()) {
            return;
        }
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            api.bindOfflineFind();
        } catch (MissingCredentialException e) {
            throw new IllegalStateException("Device credential should never be null here. ", e);
        } catch (InterruptedException | RequestException | HttpException | ResponseException | ApiException | IOException e) {
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Not synchronized. Each call creates and releases its own CloudApi, and failures propagate.
     */
    public JSONObject updateAccessoryVersion(Context ctx, String targetFid, String version) throws NotOwnerException, ServiceException, ResponseException, ApiException, JSONException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.uploadAccessoryVersion(targetFid, version);
        } finally {
            api.release();
        }
    }

    /**
     * Passes every accessory attribute straight to the server bind; the local status is not
     * touched and failures propagate.
     */
    public synchronized AccessoryOpenResult openAccessoryFind(Context ctx, ResponseSpecResult result, String deviceType, String sn, String edrAddress, String modalName, boolean supportMiFindMy, String name, String pDid, String skuId, String iconId, String lyraDid, String externalDid) throws NotOwnerException, ServiceException, ResponseException, ApiException, JSONException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.bindAccessoryFind(result, deviceType, sn, edrAddress, modalName, supportMiFindMy, name, pDid, skuId, iconId, lyraDid, externalDid);
        } finally {
            api.release();
        }
    }

    public synchronized AccessoryCloseResult closeAccessoryFind(Context ctx, String targetFid, String deviceType) throws NotOwnerException, ServiceException, ResponseException, ApiException, JSONException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.closeAccessoryFind(targetFid, deviceType);
        } finally {
            api.release();
        }
    }

    /**
     * Returns null on any failure after printing and logging it.
     */
    public synchronized AccessoryOfflineOpenResult openAccessoryOfflineFind(Context ctx, String targetFid, String deviceType) throws NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.bindAccessoryOfflineFind(targetFid, deviceType);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("openAccessoryOfflineFind happen exception", e);
            return null;
        } finally {
            api.release();
        }
    }

    /**
     * Returns null on any failure, after logging it.
     */
    public synchronized AccessoryOfflineCloseResult closeAccessoryOfflineFind(Context ctx, String targetFid) throws NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.closeAccessoryOfflineFind(targetFid);
        } catch (Exception e) {
            Logger.info("closeAccessoryOfflineFind happen exception", e);
            return null;
        } finally {
            api.release();
        }
    }

    /**
     * Checks the owner user, then performs the same full close as close with the same flags.
     */
    public synchronized void purge(Context ctx, boolean notifyUser, boolean isBackground) throws AuthException, InterruptedException, RequestException, HttpException, ResponseException, ApiException, MissingCredentialException, IOException, ServiceException, TzIdException, NotOwnerException {
        OwnerChecker.requireOwnerUser();
        close(ctx, notifyUser, isBackground);
    }

    /**
     * An ApiException with one of the three listed codes is treated as success; any other code is
     * rethrown.
     */
    public synchronized void withdraw(Context ctx) throws RequestException, ResponseException, IOException, HttpException, InterruptedException, MissingCredentialException, ApiException, AuthException, ServiceException, NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            api.withdraw();
        } catch (ApiException e) {
            int code = e.getCode();
            if (!(code == 86003 || code == 86411 || code == 86410)) {
                throw e;
            }
        } finally {
            api.release();
        }
    }

    /**
     * The cached auth token is cleared before sending. Only an ApiException produces content;
     * success and every other failure both return null.
     */
    public synchronized JSONObject sendCriCmdToOtherDevice(Context ctx, FDevice fDevice, CommandType commandType, Map<String, String> extra) throws NotOwnerException, ServiceException, ResponseException, ApiException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException, CryptoException, JSONException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        JSONObject content = null;
        try {
            CloudAuthClient.clearCachedToken();
            api.sendCriticalCommand(fDevice, commandType, String.valueOf(ComponentType.ALLDEVICES.getCode()), extra);
        } catch (Exception e) {
            Logger.info("sendCommandToOtherDevice happen exception", e);
            if (e instanceof ApiException) {
                content = (JSONObject) ((ApiException) e).response.content;
            }
        } finally {
            api.release();
        }

        return content;
    }

    /**
     * Not synchronized. Failures are logged and rethrown.
     */
    public void reportLocationInfoWithMultipleReceipts(Context ctx, List<ReceiptInfo> receiptInfoList) throws NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            api.reportLocationInfoWithMultipleReceipts(ctx, receiptInfoList);
        } catch (Exception e) {
            Logger.info("reportLocationInfoWithMultipleReceipts happen exception", e);
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Every failure is logged and swallowed, so the caller cannot see whether the report reached
     * the server.
     */
    public void reportNoiseStatus(Context ctx, boolean isNoise, int componentId, String msgId, String noiseMsgId) throws NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            api.reportIdentified(isNoise, componentId, msgId, noiseMsgId);
        } catch (Exception e) {
            Logger.info("report noise happen exception", e);
        } finally {
            api.release();
        }
    }

    /**
     * A missing credential becomes IllegalStateException, and all other failures propagate. The
     * broadcast report below follows the same rule.
     */
    public void reportOffLineLocation(Context context, String assistInfoList) throws InterruptedException, RequestException, HttpException, ResponseException, ApiException, IOException, ServiceException, NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            api.reportLocation(assistInfoList);
        } catch (MissingCredentialException e) {
            throw new IllegalStateException("Device credential should never be null here. ", e);
        } catch (InterruptedException | RequestException | HttpException | ResponseException | ApiException | IOException e) {
            throw e;
        } finally {
            api.release();
        }
    }

    public void reportOfflineBroadcastAdv(Context context, String advList) throws InterruptedException, RequestException, HttpException, ResponseException, ApiException, IOException, ServiceException, NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            api.broadcastTracking(advList);
        } catch (MissingCredentialException e) {
            throw new IllegalStateException("Device credential should never be null here. ", e);
        } catch (InterruptedException | RequestException | HttpException | ResponseException | ApiException | IOException e) {
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Reads the volatile snapshot without taking the monitor, so the value can trail mStatus until
     * the next sync.
     */
    public String getLastSessionUserId() {
        return this.mLastSessionUserId;
    }

    public boolean isLastStatusLocked() {
        // Locked means either a stored LOCK status, or an open session whose user differs from the
        // last logged-in account. The snapshot is read without the lock, so a session user id not
        // yet set is treated as not locked.
        String sessionUserId = this.mLastSessionUserId;
        // For example, an OPEN snapshot for session user u1 with no account signed in has a null
        // last logged-in id, so this returns true.
        return FindDeviceStatus.Status.isLockStatus(this.mLastStatus) || (FindDeviceStatus.Status.isOpenStatus(this.mLastStatus) && sessionUserId != null && !sessionUserId.equals(this.mLastLoginedUserId));
    }

    public boolean isLastStatusOpen() {
        return FindDeviceStatus.Status.isOpenStatus(this.mLastStatus);
    }

    /**
     * These public static forms let the nested credential handler inspect statuses that are not
     * mStatus.
     */
    public static String getSessionUserId(FindDeviceStatus status) {
        return getSessionUserIdFromStatus(status);
    }

    public static boolean isStatusOpen(FindDeviceStatus status) {
        return isOpenStatus(status);
    }

    public synchronized boolean fcsnIsOpen() {
        return fcsnIsOpenStatus(this.mStatus);
    }

    public synchronized boolean isOpen() {
        return isOpenStatus(this.mStatus);
    }

    /**
     * LOCKED status always counts as locked. An open session also counts as locked when its user
     * differs from the current account and the caller is the owner user. For example, an open
     * session for u1 with no account gives u1.equals(null), which is false, so the owner user sees
     * true and others see false.
     */
    public synchronized boolean isLocked(Context ctx) {
        if (isLockStatus(this.mStatus)) {
            return true;
        }
        if (!isOpenStatus(this.mStatus) || getSessionUserIdLocked(ctx).equals(AccountHelper.getAccountName(ctx))) {
            return false;
        }
        if (OwnerChecker.isOwner()) {
            return true;
        }
        return false;
    }

    /**
     * Identity, contact and token fields are filled only for an open status and are null
     * otherwise. isLocked is computed separately and can depend on the signed-in account.
     */
    public synchronized FindDeviceInfo getFindDeviceInfo(Context ctx) {
        FindDeviceInfo info;

        info = new FindDeviceInfo();
        info.isOpen = isOpen();
        info.isLocked = isLocked(ctx);
        info.sessionUserId = info.isOpen ? getSessionUserIdLocked(ctx) : null;
        info.displayId = info.isOpen ? this.mStatus.getExtraInfo().getDisplayId() : null;
        info.fid = info.isOpen ? this.mStatus.getExtraInfo().getFid() : null;
        info.email = info.isOpen ? this.mStatus.getExtraInfo().getEmail() : null;
        info.phone = info.isOpen ? this.mStatus.getExtraInfo().getPhone() : null;
        info.findToken = info.isOpen ? this.mStatus.getSession().getFindAuthToken() : null;
        return info;
    }

    /**
     * Both times come from one locked read; createdServerTime is -1 without a status.
     */
    public synchronized StatusTimeInfo getStatusTimeInfo() {
        StatusTimeInfo info;

        info = new StatusTimeInfo();
        info.recommendUpdateTime = getRecommendUpdateTime();
        info.createdServerTime = this.mStatus == null ? -1 : this.mStatus.getCreatedServerTime();
        return info;
    }

    /**
     * Requires a status with a session to be present.
     */
    public FindDeviceSecretKey getSkey() {
        return this.mStatus.getSession().getKey();
    }

    /**
     * Returns -1 without a status. The expire time wins when the refresh suggestion is -1 or a
     * positive expiry comes earlier. For example, suggestion 5000 with expire 3000 gives 3000, and
     * expire 0 gives 5000.
     */
    public synchronized long getRecommendUpdateTime() {
        if (this.mStatus == null) {
            return -1;
        }
        long recommendUpdateTime = this.mStatus.getExtraInfo().getRefreshSuggestion();
        long expireTime = this.mStatus.getSession().getExpireTime();
        if (recommendUpdateTime == -1 || (expireTime > 0 && expireTime < recommendUpdateTime)) {
            return expireTime;
        }
        return recommendUpdateTime;
    }

    public String getGpsProvider() {
        return this.mStatus.getExtraInfo().getGpsProvider();
    }

    /**
     * Reports the CLOSED tag when there is no status.
     */
    public synchronized String getStatusTag() {
        return tagForStatus(safeGetStatus(this.mStatus));
    }

    public static class StatusTimeInfo {
        public long createdServerTime;
        public long recommendUpdateTime;
    }

    /**
     * Same server round trip as the lock-message variant, keeping only the device info.
     */
    public FindDeviceInfo getFindDeviceInfoFromServer(Context ctx, boolean isBackground) throws ServiceException, InterruptedException, ResponseException, HttpException, RequestException, AuthException, ApiException, IOException, TzIdException {
        return getFindDeviceInfoWithLockMessageFromServer(ctx, isBackground).findDeviceInfo;
    }

    /**
     * Like update, this ignores an AuthException from the refresh, but it does no rebind or
     * wipe-command handling. A fetched status is applied and returned with its lock prompt and
     * phone. Otherwise the current local info is returned with an empty lock message.
     */
    public synchronized FindDeviceInfoWithLockMessage getFindDeviceInfoWithLockMessageFromServer(Context ctx, boolean isBackground) throws RequestException, HttpException, ResponseException, InterruptedException, ApiException, IOException, AuthException, ServiceException, TzIdException {
        FindDeviceStatusWithLockMessage statusWithLockMessage = null;
        try {
            updateDeviceCredential(ctx, isBackground);
        } catch (AuthException e) {
            Logger.debug("IGNORE update failure caused by AccountException. ", e);
        }
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            statusWithLockMessage = api.getFindDeviceStatusWithLock(safeGetCommandSeqs(this.mStatus), isBackground);
        } catch (MissingCredentialException e) {
            Logger.debug("NullDeviceCredentialException caught, clear status. ");
            changeStatusLocked(ctx, (FindDeviceStatus) null);
        } catch (ApiException e) {
            // An ApiException is ignored only when its response holds a JSON code equal to one of
            // the two listed values. In that case the local status is kept and no exception
            // reaches the caller.
            if (e.response == null) {
                throw e;
            }
            Object content = e.response.content;
            if (!(content instanceof JSONObject)) {
                throw e;
            }
            // A missing code reads as -1, which is rethrown.
            int code = ((JSONObject) content).optInt("code", -1);
            if (code != 86012 && code != 86006) {
                throw e;
            }
            Logger.debug("IGNORE signature error. ");
        } finally {
            api.release();
        }
        if (statusWithLockMessage != null) {
            changeStatusLocked(ctx, statusWithLockMessage.findDeviceStatus);
            return new FindDeviceInfoWithLockMessage(getFindDeviceInfo(ctx), new LockMessage(statusWithLockMessage.lockMessage.prompt, statusWithLockMessage.lockMessage.phone));
        }
        return new FindDeviceInfoWithLockMessage(getFindDeviceInfo(ctx), new LockMessage());
    }

    /**
     * Returns null on any failure, after logging it.
     */
    public List<FDeviceEntity> getDeviceDetailInfo(Context ctx, FDevice device, String scene) throws NotOwnerException, ServiceException, ResponseException, ApiException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException, CryptoException, JSONException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.getDeviceInfo(device, scene);
        } catch (Exception e) {
            Logger.info("getDeviceDetailInfo happen exception", e);
            return null;
        } finally {
            api.release();
        }
    }

    /**
     * Failures are logged and rethrown.
     */
    public DeviceListResult getDeviceList(Context ctx, String nextToken, String scene) throws NotOwnerException, ServiceException, ResponseException, ApiException, IOException, RequestException, InterruptedException, HttpException, MissingCredentialException, CryptoException, JSONException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.getDeviceList(nextToken, scene);
        } catch (Exception e) {
            Logger.info("getDeviceList happen exception", e);
            throw e;
        } finally {
            api.release();
        }
    }

    /**
     * Returns null on any failure, after logging it.
     */
    public synchronized DecryptThirdKeyResult decryptThirdKey(Context ctx, String tPublicKey, String iv, String encryptedThirdKey) throws NotOwnerException {
        OwnerChecker.requireOwnerUser();
        CloudApi api = CloudApi.create(ctx, DeviceTypeBasedFactory.getDeviceCredentialManager(ctx));
        try {
            return api.decryptThirdKey(tPublicKey, iv, encryptedThirdKey);
        } catch (Exception e) {
            Logger.info("sendCommandToOtherDevice happen exception", e);
            return null;
        } finally {
            api.release();
        }
    }

    /**
     * Current status, where null means closed. It is read and written under the instance monitor,
     * and the session transitions mutate this object in place.
     */
    private FindDeviceStatus mStatus;
    /**
     * The three snapshot fields are written only by syncLastStatusLocked and read without the
     * monitor. Each is volatile on its own, so a reader may mix values from two syncs.
     */
    private volatile String mLastLoginedUserId;
    private volatile String mLastSessionUserId;
    private volatile FindDeviceStatus.Status mLastStatus;

    /**
     * Guarded by the class monitor in get; for non-owner users it is replaced on every call.
     */
    private static FindDeviceStatusManagerInternal sInstance;
}
