/*
 * Drives third-party sign-in and unbinding for the passport account. Both login entry points hand
 * authentication to the SNS auth manager through startSnsLogin and pass the launching activity's
 * intent extras. When auth succeeds, each runs a background AsyncTask2 that exchanges the auth
 * result with the server and then reports success or failure to the caller. loginWithSns ends by
 * opening a login-result screen and finishing the activity, while loginWithSnsCallback hands the
 * resulting AccountInfo to a listener. checkSnsUsable submits an availability check to the shared
 * executor, and unbindSns deletes the server token before clearing the four locally stored SNS
 * fields.
 */
package app.sns2;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import passport.error.NoAccountException;
import passport.error.SnsOperationException;

import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerWrapper;

import passport.callback.LoginCallback;
import passport.callback.SnsLoginListener;
import passport.callback.UnbindCallback;

import xiaomi.sns.auth.AuthResultType;
import xiaomi.sns.auth.SnsAuthListener;
import xiaomi.sns.auth.SnsPlatform;

import account.sns.SnsAuthManager;

import app.accountlogin.ExecutorProvider;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardPageUnlock.LoginResult;

import app.passport.intent.PassportIntents;

import app.uiadapter.CallbackFuture;
import app.uiadapter.UiRequests;
import app.uiadapter.UiRequests.CheckCallback;
import app.uiadapter.UiRequests.CheckSession;

import util.locale.LocaleUtils;

import java.util.Locale;

import app.snsdata.SnsUserDataKeys;

import passport.sns.SnsAuthHelper;

import ui.AsyncTask2;
import ui.AsyncTask2.AsyncTaskCallback;
import ui.AsyncTask2.ErrorCallback;
import ui.AsyncTask2.SuccessCallback;

import app.cloud.CloudClient;

import app.snsapi.SnsServerApi;

public class SnsLoginController {


    public static final String TAG = "PassportSNSController";


    /**
     * Shared entry for both login flows; extras may be null when the activity has no intent.
     */
    public static void startSnsLogin(Context activity, String sid, SnsPlatform snsPlatform, SnsAuthListener callback, Bundle extras) {
        SnsAuthManager.launchAuth(activity, sid, snsPlatform, callback, extras);
    }


    /**
     * Needs a signed-in account: on auth success the listener fails with NoAccountException before
     * any exchange. Otherwise it builds an AccountInfo from the account name, the stored encrypted
     * user id and the pass token.
     */
    public static void loginWithSns(final Activity activity, String sid, SnsPlatform snsPlatform, final LoginCallback callback) {
        // Read now on the calling thread so its extras can be forwarded to the auth launch.
        Intent intent = activity.getIntent();
        startSnsLogin(activity, sid, snsPlatform, new SnsAuthListener() {

            @Override
            public void onSuccess(SNSAuthResult result) {
                AccountManagerWrapper accountManager = AccountManagerWrapper.get(activity);
                Account account = accountManager.getAccount();
                if (account == null) {
                    callback.onLoginError(new NoAccountException());
                    return;
                }

                // Built on the callback thread and captured by both the background task and the
                // success handler, which each read it.
                final AccountInfo info = new AccountInfo.Builder()
                        .userId(account.name)
                        .encryptedUserId(accountManager.getUserData(account, "encrypted_user_id"))
                        .passToken(accountManager.getPassToken(account)).build();

                new AsyncTask2<>(new AsyncTaskCallback<LoginResult>() {
                    @Override
                    public LoginResult run() throws Throwable {
                        // The platform's configured result type picks the exchange: token-type
                        // platforms go through loginByToken and every other type goes through
                        // loginByCode.
                        if (result.config.platform.authResultType == AuthResultType.TOKEN) {
                            return SnsAuthHelper.loginByToken(result, info);
                        } else {
                            return SnsAuthHelper.loginByCode(result, info);
                        }
                    }
                }, new SuccessCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // Here result is the LoginResult from the background task, shadowing the
                        // SNS auth result. The new screen gets the user id and a true flag, and
                        // this activity is then finished.
                        Intent intent = PassportIntents.buildLoginResultIntent(activity, info.getUserId(), true, result);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Throwable error) {
                        // Exchange failures reach the caller as login errors, separate from
                        // onAuthFailed, which covers only the SNS auth step.
                        callback.onLoginError(error);
                    }
                }).execute();
            }

            @Override
            public void onError(SNSAuthError error) {
                // The SNSAuthError details are dropped; the caller only learns that auth failed.
                callback.onAuthFailed();
            }

            public void onAuthStart() {
                callback.onAuthStart();
            }

            // Nothing is done here; success, error and cancel already report the outcome.
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
                callback.onAuthCancelled();
            }
        }, intent == null ? null : intent.getExtras());
    }

    /**
     * Both arguments are checked before any work. The request uses the string resource named by
     * the platform's app-id field and the default locale, and the wrapper only forwards each
     * outcome to checkCallback.
     */
    public static CallbackFuture<Boolean> checkSnsUsable(Context context, SnsPlatform platform, CheckCallback checkCallback) {
        if (checkCallback == null)
            throw new IllegalArgumentException("should implements check app is can use sns login callback");
        if (platform == null)
            throw new IllegalArgumentException(platform + "must not be null");
        CallbackFuture<Boolean> callbackFuture = UiRequests.checkSnsAvailable("passport", context.getString(platform.appIdStringResourceId),
                LocaleUtils.getLocaleString(Locale.getDefault()), new CheckCallback() {
                    @Override
                    public void onServerError(CheckSession session, PassThroughErrorInfo errorInfo) {
                        checkCallback.onServerError(session, errorInfo);
                    }

                    @Override
                    public void onFailed(CheckSession session, String message) {
                        checkCallback.onFailed(session, message);
                    }

                    @Override
                    public void onSuccess(boolean usable) {
                        checkCallback.onSuccess(usable);
                    }
                }
        );
        // The future is both submitted and returned, so the caller holds a handle to the running
        // check while results still arrive through checkCallback.
        ExecutorProvider.getExecutor().submit(callbackFuture);
        return callbackFuture;
    }


    /**
     * Login with third-party account.
     *
     * @param sid
     *            service id
     * @param snsPlatform
     *            QQ, Weibo, Weixin
     * @param listener
     *            {@link SnsLoginListener#onLoginSuccess(AccountInfo)} will be called if
     *            login succeeded, {@link SnsLoginListener#onAuthFailed()} sns login failed,
     * @see SnsLoginController#unbindSns(Context, SnsPlatform,
     *      UnbindCallback)
     */
    public static void loginWithSnsCallback(Activity activity, String sid,
                                            SnsPlatform snsPlatform, SnsLoginListener listener) {
        // The listener keeps only the Application context and the sid for the background exchange.
        Application application = activity.getApplication();
        Intent intent = activity.getIntent();
        startSnsLogin(activity, sid, snsPlatform, new SnsLoginCallback(application, sid, listener)
                , intent == null ? null : intent.getExtras());
    }

    /**
     * For an unbound sns just return a false. You can check whether the sns has
     * bound or not by{@link SnsBindChecker#isSnsBound(Context, SnsPlatform)} before calling
     * this
     *
     * @return task
     * @see SnsLoginController#loginWithSns(Activity, String, SnsPlatform, LoginCallback)
     */
    public static AsyncTask2<Boolean> unbindSns(final Context context,
                                         final SnsPlatform snsPlatform, final UnbindCallback callback) {
        // All work, including the bind check and the server delete, runs inside run(). The two
        // callbacks map its Boolean result, or any thrown error, onto the UnbindCallback.
        AsyncTask2<Boolean> task = new AsyncTask2<>(new AsyncTaskCallback<Boolean>() {
            @Override
            public Boolean run() throws Throwable {
                AccountManagerWrapper accountManager = AccountManagerWrapper.get(context);
                Account account = accountManager.getAccount();
                // Thrown inside run(), so a missing account reaches onUnbindError, not onNotBound.
                if (account == null) throw new NoAccountException();
                CloudClient cloudClient = CloudClient.getInstance(context, SnsConstants.PASSPORT_API);
                // Returns false, reported as onNotBound, when not bound. A failed bind lookup
                // throws and reaches onUnbindError.
                if (!SnsBindChecker.isSnsBound(context, snsPlatform)) return false;
                // A false from the server becomes an error. Local data is cleared only after the
                // server delete succeeds, so a failed delete leaves the local fields untouched.
                if (!SnsServerApi.deleteAccessToken(cloudClient,
                        snsPlatform.snsNameInServer)) {

                    throw new SnsOperationException("delete failed");
                }

                //clean local sns user info
                SnsUserDataKeys snsUserDataKeys = new SnsUserDataKeys(snsPlatform);
                // Each of the four keys derived from the platform is set to null, removing the
                // cached id, name, icon and token.
                accountManager.setUserData(account, snsUserDataKeys.snsIdKey, null);
                accountManager.setUserData(account, snsUserDataKeys.snsNameKey, null);
                accountManager.setUserData(account, snsUserDataKeys.snsIconKey, null);
                accountManager.setUserData(account, snsUserDataKeys.snsTokenKey, null);
                return true;
            }
        }, new SuccessCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    callback.onUnbindSuccess();
                } else {
                    callback.onNotBound();
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                callback.onUnbindError(error);
            }
        });
        // The task is already started when it is returned; the handle lets the caller keep track
        // of it.
        task.execute();
        return task;
    }

    /**
     * Auth listener for loginWithSnsCallback. It holds the Application and sid that the background
     * exchange needs and forwards each auth outcome to the SnsLoginListener.
     */
    private static class SnsLoginCallback implements SnsAuthListener {
        final Application application;
        final String sid;
        final SnsLoginListener listener;

        SnsLoginCallback(Application application, String sid, SnsLoginListener listener) {
            this.application = application;
            this.sid = sid;
            this.listener = listener;
        }

        @Override
        public void onSuccess(SNSAuthResult result) {
            // The task receives this listener so it can read application and sid when it runs.
            new AsyncTask2<>(new SnsAccountInfoTask(this, result), new SuccessCallback<AccountInfo>() {

                @Override
                public void onSuccess(AccountInfo result) {
                    // A null AccountInfo is turned into a login failure, so onLoginSuccess never
                    // receives null.
                    if (result != null) {
                        listener.onLoginSuccess(result);
                    } else {
                        listener.onLoginFailed(new SnsOperationException("login failed, null account info"));
                    }
                }
            }, new AsyncTask2.ErrorCallback() {

                @Override
                public void onError(Throwable error) {
                    listener.onLoginFailed(error);
                }
            }).execute();
        }

        @Override
        public void onError(SNSAuthError error) {
            listener.onAuthFailed();
        }

        public void onAuthStart() {
            listener.onAuthStart();
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {
            listener.onAuthCancelled();
        }

        /**
         * Background body for the account-info exchange. It is a static class that takes the
         * callback explicitly and reads only its Application and sid.
         */
        private static class SnsAccountInfoTask implements AsyncTaskCallback<AccountInfo> {

            final SnsLoginCallback callback;
            final SNSAuthResult result;

            SnsAccountInfoTask(SnsLoginCallback callback, SNSAuthResult result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public AccountInfo run() throws Throwable {
                return SnsAuthHelper.loginForAccountInfo(callback.application, result, callback.sid);
            }

        }

    }
}
