/*
 * Runs a keyguard login step that shows a notification web page and turns its outcome into a
 * result for the "UNLOCK" page. onSwitchInto builds a NotificationWebView from the context's URL
 * and gives it a cancelable listener. When the page reports a finished login, the user id and pass
 * token are stored through the passport controller, and the outcome of that call is sent to
 * "UNLOCK" with code 16. A re-login request sends a message there instead. onAbort cancels both
 * the listener and any pending account future, so later listener callbacks only log.
 */
package com.xiaomi.finddevice.v2.ui;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.Step1LoginContext;
import com.xiaomi.finddevice.R;
import crypto2.ThreadGuard;
import com.xiaomi.passport.uicontroller.MiPassportLoginFuture;
import com.xiaomi.passport.uicontroller.MiPassportUIController;
import com.xiaomi.passport.uicontroller.NotificationWebView;
import com.xiaomi.passport.uicontroller.NotificationWebViewClient;

import java.util.concurrent.ExecutionException;

import miui.cloud.common.XLogger;

public class FindDeviceKeyguardPageExtraLoginStepNotification extends FindDeviceKeyguardPageExtraLoginSteps {
    /**
     * Non-null only while an add-or-update account call is pending; cleared in its callback or in
     * onAbort.
     */
    private MiPassportLoginFuture.AddOrUpdateAccountFuture mAddOrUpdateAccountInfoFuture;

    private NotificationWebView mNotificationWebView;
    /**
     * The listener currently held by the web view; while it is non-null, makeNotificationListener
     * throws instead of creating a second one.
     */
    private CancelableNotificationEndListener mNotificationEndListener;

    public FindDeviceKeyguardPageExtraLoginStepNotification(FindDeviceKeyguard fatherKeyguard, Bundle args) {
        super(fatherKeyguard, args);
    }

    @Override
    protected void onSwitchInto(int switchFromPageCode, Object switchArgs) {
        super.onSwitchInto(switchFromPageCode, switchArgs);

        // switchArgs must be a NextNotificationLoginContext; any other type throws
        // ClassCastException here.
        final Step1LoginContext.NextNotificationLoginContext contextData = (Step1LoginContext.NextNotificationLoginContext) switchArgs;

        NotificationWebView.ExternalParams externalParams = new NotificationWebView.ExternalParams(contextData.notificationUrl, true);
        // Entering again without an abort or end callback in between throws from
        // makeNotificationListener, because the previous listener is still set.
        mNotificationWebView = new NotificationWebView.Builder()
                .setContext(this)
                .setExternalParams(externalParams)
                .setNotificationEndListener(makeNotificationListener())
                .build();
        // setExtraContentView empties the container first, so a web view from an earlier entry is
        // replaced, not stacked.
        setExtraContentView(mNotificationWebView);
        mNotificationWebView.loadNotificationUrl();

        setStatusMessage(null, false);
    }

    @Override
    protected void onAbort() {
        super.onAbort();
        // The listener is canceled first so that a late web page callback cannot start a new
        // account task after the abort.
        cancelNotificationEndListener();
        if (mAddOrUpdateAccountInfoFuture != null) {
            mAddOrUpdateAccountInfoFuture.cancel(true);
            mAddOrUpdateAccountInfoFuture = null;
        }
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first walks the web page history; only when there is none does the base class
            // handle it, which aborts the step.
            if (mNotificationWebView.canGoBack()) {
                mNotificationWebView.goBack();
                return true;
            }
        }
        return super.onKeyEvent(event);
    }

    private void onLoginEnd(String userId, String passToken) {
        // Cancelling drops any further callbacks from the same web view, so the account task is
        // started once.
        cancelNotificationEndListener();
        performLoginEndTask(userId, passToken);
    }

    private void onAuthEnd(String authResult) {
        cancelNotificationEndListener();
        // The auth-end callback is not expected in this login flow; the listener is canceled and
        // then an IllegalStateException is thrown.
        throw new IllegalStateException("Never reach here. ");
    }

    private void onNeedReLogin() {
        cancelNotificationEndListener();
        switchToUnlockPageWithResult(new FindDeviceKeyguardPageUnlock.LoginResult(getString(R.string.passport_notification_need_unlock_again)));
    }

    /**
     * The second argument goes into the passToken field, and the account is tagged with service id
     * "micloudfind".
     */
    private void performLoginEndTask(String userId, String servicetoken) {
        setStatusMessage(getString(R.string.passport_notification_processing), false);

        final AccountInfo accountInfo = new AccountInfo.Builder()
                .userId(userId)
                .passToken(servicetoken)
                .serviceId("micloudfind")
                .build();

        // The callback clears the field before handling the result, so a later onAbort does not
        // cancel a future that has already finished.
        mAddOrUpdateAccountInfoFuture = MiPassportUIController.getForMiuiSystemAccountService(getApplicationContext()).addOrUpdateAccountManager(accountInfo, new MiPassportLoginFuture.AddOrUpdateUICallback() {
            @Override
            protected void call(MiPassportLoginFuture.AddOrUpdateAccountFuture future) {
                mAddOrUpdateAccountInfoFuture = null;
                processLoginEndTaskResult(future, accountInfo);
            }
        });
    }

    private void processLoginEndTaskResult(MiPassportLoginFuture.AddOrUpdateAccountFuture future, AccountInfo accountInfo) {
        try {
            // On success the AccountInfo built here is sent, not a value from the future; failures
            // surface as ExecutionException.
            future.get();
            switchToUnlockPageWithResult(new FindDeviceKeyguardPageUnlock.LoginResult(accountInfo));

        } catch (InterruptedException e) {
            switchToUnlockPageWithResult(new FindDeviceKeyguardPageUnlock.LoginResult(getString(R.string.unlock_error_interrupted)));

        } catch (ExecutionException e) {
            try {
                // interpretExecutionException rethrows the underlying cause; only a
                // RemoteException from it is turned into an unlock-page message here.
                future.interpretExecutionException(e);
            } catch (RemoteException e2) {
                switchToUnlockPageWithResult(new FindDeviceKeyguardPageUnlock.LoginResult(getString(R.string.unlock_error_rpc)));
            }
        }
    }

    private void switchToUnlockPageWithResult(FindDeviceKeyguardPageUnlock.LoginResult result) {
        // Code 16 travels with the result and names this kind of page as the source of the switch.
        getKeyguard().switchToPage("UNLOCK", 16, result);
    }

    private NotificationWebViewClient.NotificationEndListener makeNotificationListener() {
        if (mNotificationEndListener != null) {
            throw new IllegalStateException("Aleady a NotificationEndListener here. ");
        }
        mNotificationEndListener = new CancelableNotificationEndListener();
        return mNotificationEndListener;
    }

    private void cancelNotificationEndListener() {
        if (mNotificationEndListener != null) {
            mNotificationEndListener.cancel();
            mNotificationEndListener = null;
        }
    }

    /**
     * Wraps the three web view callbacks behind a cancel flag. Each asserts the main thread, then
     * forwards to the page unless canceled. A web view still holding an old listener therefore
     * cannot reach the page after cancel.
     */
    private class CancelableNotificationEndListener implements NotificationWebViewClient.NotificationEndListener {
        /**
         * Once set by cancel it is never reset; a new listener is created for each entry instead.
         */
        private boolean mCanceled;

        @Override
        public void onLoginEnd(String userId, String passToken) {
            ThreadGuard.assertMainThread("Should run in main thread. ");
            if (mCanceled) {
                XLogger.log("Canceled. ");
                return;
            }
            FindDeviceKeyguardPageExtraLoginStepNotification.this.onLoginEnd(userId, passToken);
        }

        @Override
        public void onAuthEnd(String authResult) {
            ThreadGuard.assertMainThread("Should run in main thread. ");
            if (mCanceled) {
                XLogger.log("Canceled. ");
                return;
            }
            FindDeviceKeyguardPageExtraLoginStepNotification.this.onAuthEnd(authResult);
        }

        @Override
        public void onNeedReLogin() {
            ThreadGuard.assertMainThread("Should run in main thread. ");
            if (mCanceled) {
                XLogger.log("Canceled. ");
                return;
            }
            FindDeviceKeyguardPageExtraLoginStepNotification.this.onNeedReLogin();
        }

        public void cancel() {
            mCanceled = true;
        }
    }
}
