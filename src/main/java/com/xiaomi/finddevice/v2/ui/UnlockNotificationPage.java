/*
 * Shows a web page for an extra login step, waits for it to report an outcome and turns that
 * outcome into a LoginResult delivered to the keyguard window. onAction builds the web view with a
 * new end listener. A login end starts an account login whose future is tracked, and the login's
 * completion or a need-to-log-in-again signal finishes the page. Every outcome handler first
 * detaches the listener, since only one may exist at a time. cancelPending also cancels any
 * running login.
 */
package com.xiaomi.finddevice.v2.ui;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.Step1LoginContext;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.v2.ui.LoginFlow.LoginResult;
import com.xiaomi.passport.uicontroller.NotificationWebView;
import com.xiaomi.passport.uicontroller.NotificationWebViewClient;

import crypto2.ThreadGuard;

import app.proxy.Logger;

import app.uiadapter.AccountCallback;
import app.uiadapter.CommandType;
import app.uiadapter.CommandType.ResultFuture;

import keyguard.KeyguardWindow;

import java.util.concurrent.ExecutionException;

public class UnlockNotificationPage extends ExtraLoginStepPage {
    /**
     * Passes web view outcomes to the page only while not canceled. The web view can still hold
     * this object after the page has dropped it, so the flag turns late callbacks into no-ops.
     */
    public class NotificationEndListener implements NotificationWebViewClient.NotificationEndListener {
        /**
         * Set only by cancel and never reset; a canceled listener is replaced by a new instance
         * rather than reused.
         */
        public boolean canceled;

        public NotificationEndListener() {
        }

        public void cancel() {
            canceled = true;
        }

        @Override
        public void onNeedReLogin() {
            ThreadGuard.assertMainThread("Should run in main thread. ");

            if (canceled) {
                Logger.info("Canceled. ");
                return;
            }

            onNeedUnlockAgain();
        }

        @Override
        public void onLoginEnd(String userId, String passToken) {
            ThreadGuard.assertMainThread("Should run in main thread. ");

            if (canceled) {
                Logger.info("Canceled. ");
                return;
            }

            onLoginSuccess(userId, passToken);
        }

        @Override
        public void onAuthEnd(String redirectUrl) {
            ThreadGuard.assertMainThread("Should run in main thread. ");

            if (canceled) {
                Logger.info("Canceled. ");
                return;
            }

            onUrlRedirect(redirectUrl);
        }
    }

    public NotificationWebView webView;
    public NotificationEndListener endListener;
    /**
     * Set while an account login is running; cleared by its completion callback or by
     * cancelPending.
     */
    public ResultFuture pendingFuture;

    public static final String unlockStepsExtra = "EXTRA_UNLOCK_STEPS_NOTIFICATION";

    public UnlockNotificationPage(KeyguardWindow window, Bundle args) {
        super(window, args);
    }

    @Override
    public void cancelPending() {
        super.cancelPending();
        cancelEndListener();

        if (pendingFuture != null) {
            // true allows the cancel to interrupt a login that is still running.
            pendingFuture.cancel(true);
            pendingFuture = null;
        }
    }

    /**
     * Marks the listener canceled and releases the field, which is what lets createEndListener
     * succeed again.
     */
    public final void cancelEndListener() {
        if (endListener != null) {
            endListener.cancel();
            endListener = null;
        }
    }

    /**
     * Throws while a listener is still held, so cancelEndListener must run before onAction builds
     * another web view. Every outcome handler and cancelPending do this.
     */
    public final NotificationWebViewClient.NotificationEndListener createEndListener() {
        if (endListener != null) {
            throw new IllegalStateException("Aleady a NotificationEndListener here. ");
        }
        endListener = new NotificationEndListener();
        return endListener;
    }

    /**
     * A redirect outcome is not expected on this page: the listener is detached and the call
     * throws.
     */
    public final void onUrlRedirect(String redirectUrl) {
        cancelEndListener();
        throw new IllegalStateException("Never reach here. ");
    }

    public final void onLoginSuccess(String userId, String passToken) {
        cancelEndListener();
        startUnlock(userId, passToken);
    }

    public final void onNeedUnlockAgain() {
        cancelEndListener();

        finishWithResult(new LoginResult(
                getString(FindDeviceResources.StringRes.passport_notification_need_unlock_again)));
    }

    /**
     * Builds the account from the user id and pass token reported by the web view plus a fixed
     * service id, then starts the login. The page finishes only from the callback.
     */
    public final void startUnlock(String userId, String passToken) {
        showStatus(getString(FindDeviceResources.StringRes.passport_notification_processing), false);
        final AccountInfo accountInfo = new AccountInfo.Builder()
                .userId(userId).passToken(passToken).serviceId("micloudfind").build();
        pendingFuture = AccountCallback.getInstance(getApplicationContext()).login(accountInfo,
                new CommandType.FutureCallback() {
                    @Override
                    public void onFinished(ResultFuture result) {
                        // Cleared first, so a cancelPending after completion finds no future left
                        // to cancel.
                        pendingFuture = null;
                        handleLoginFuture(result, accountInfo);
                    }
                });
    }

    /**
     * Success delivers the account. An interruption, or a RemoteException rethrown from an
     * execution failure, delivers an error string instead.
     */
    public final void handleLoginFuture(ResultFuture result, AccountInfo info) {
        try {
            result.get();
            finishWithResult(new LoginResult(info));
        } catch (InterruptedException e) {
            finishWithResult(new LoginResult(getString(
                    FindDeviceResources.StringRes.unlock_error_interrupted)));
        } catch (ExecutionException e) {
            try {
                result.rethrow(e);
            } catch (RemoteException e2) {
                finishWithResult(new LoginResult(getString(
                        FindDeviceResources.StringRes.unlock_error_rpc)));
            }
        }
    }

    /**
     * Every outcome, account or error text, is delivered under the same key and code.
     */
    public final void finishWithResult(LoginResult result) {
        getKeyguardWindow().deliverResult("UNLOCK",
                16,
                result);
    }

    @Override
    public boolean handleKeyDown(KeyEvent event) {
        // Back steps through the web page history first and falls through to the base page
        // handling only when no history remains.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.handleKeyDown(event);
        }
    }

    @Override
    public void onAction(int command, Object params) {
        super.onAction(command, params);

        // params must be a Step1LoginContext.NextNotificationLoginContext, or the cast fails. The
        // end listener is created here, so this must not run again while a listener is still live.
        final Step1LoginContext.NextNotificationLoginContext situation = (Step1LoginContext.NextNotificationLoginContext) params;
        final NotificationWebView.ExternalParams config = new NotificationWebView.ExternalParams(
                situation.notificationUrl, true);
        webView = new NotificationWebView.Builder()
                .setContext(this)
                .setExternalParams(config)
                .setNotificationEndListener(createEndListener())
                .build();
        setContent(webView);

        webView.loadNotificationUrl();
        showStatus(null, false);
    }
}
