/*
 * Shows a keyguard page that asks for the locked account's password, and a captcha when the server
 * asks for one. It signs in on a background executor, then either binds the account and unlocks
 * the find-device status, or saves the account and closes that status. onViewReady looks up, wires
 * and sets up the views, and the login button starts a chain: startLogin, LoginTask,
 * handleLoginOutcome, handleExtraLoginSteps, handleLoginResult, then BindAccountTask and
 * UnlockDeviceTask, or LockDeviceTask. Each AsyncTask writes its outcome into page fields in
 * doInBackground, and its onPostExecute passes them to a handler on the UI thread. Extra
 * verification or notification steps run on other pages and come back through onAction, while
 * closing, leaving or pressing back shows the MESSAGE page instead of dismissing this one.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import request.CaptchaClient;
import request.AccountException;
import request.AuthException;
import request.NetworkException;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step1LoginContext;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;

import account.service.AccountRequests;
import account.service.AppContextHolder;

import utils.AccountStore;
import app.bluetooth.DimensionUtils;
import app.bluetooth.NotificationSender;

import common.AccountHelper;
import app.device.common.TextDirectionUtil;
import app.device.common.TimeUtils;

import miui.cloud.common.XDeviceInfo;
import app.proxy.Logger;

import uiadapter.UiAdapter;
import uiadapter.UiAdapterCalls;

import finddevice.FindExecutor;

import keyguard.KeyguardPage;
import keyguard.KeyguardWindow;

import brivator.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import miui.cloud.finddevice.FindDeviceStatusManager;

import login.BadAuthenticationException;
import account.error.InvalidResponseException;
import login.LoginStepException;
import login.UserNameException;
import login.WrongCaptchaException;

/**
 * 账号解锁界面
 */
public class FindDeviceUnlockPage extends KeyguardPage {

    public static final String ACTION_UNLOCK = "UNLOCK";
    // Login to extra steps,request code is 16
    public static final int REQUEST_EXTRA_STEPS = 16;
    // mask_start
    public static final int MASK_KEEP_START = 2;
    // mask_end
    public static final int MASK_KEEP_END = 3;
    /**
     * Account identifiers that readArguments reads from the keys key_user_id, key_email and
     * key_phone. userId is masked for the prompt and sent as the login user, and phone takes
     * priority over email as the prompt suffix.
     */
    public String userId;
    public String email;
    public String phone;
    public View backButton;
    public TextView promptView;

    public PassportGroupEditText passwordInput;
    public ImageView showPasswordButton;
    public View loginButton;
    public TextView statusView;
    public View captchaGroup;
    public PassportGroupEditText captchaCodeInput;
    public ImageView captchaImage;
    public TextView unlockHelp;

    /**
     * Running captcha image load. refreshCaptcha cancels and replaces it on each refresh, and it
     * is cleared in its own onPostExecute or by onReset.
     */
    public CaptchaLoadTask captchaTask;

    /**
     * Value of the ick cookie from the last captcha response, sent with the next login as the
     * captcha id.
     */
    public String captchaIck;
    /**
     * Captcha path that LoginTask takes from BadAuthenticationException or WrongCaptchaException.
     * While it is non-null, the captcha group is shown and validateInput requires a captcha code.
     */
    public String captchaUrl;

    /**
     * Handles of the running background tasks. Each is set when its task starts, nulled in that
     * task's onPostExecute and cancelled by onReset.
     */
    public LoginTask loginTask;
    /**
     * Copied from the views in startLogin on the UI thread, so LoginTask can read them on its
     * background thread without touching views. captchaCode is null when the field is empty.
     */
    public String password;
    public String captchaCode;
    public LockDeviceTask lockTask;
    public UnlockDeviceTask unlockTask;
    public BindAccountTask bindTask;

    /**
     * Written by LoginTask.doInBackground and read by handleLoginOutcome. loginOk is true with
     * loginContext on success or when extra steps are needed, and false with loginError otherwise.
     */
    public boolean loginOk;
    public String loginError;
    public Step1LoginContext loginContext;
    /**
     * Sticky flag: once startLogin finds no account on the device it stays true and is not checked
     * again.
     */
    public boolean accountMissing;

    /**
     * Shared outcome of UnlockDeviceTask and LockDeviceTask, read by handleUnlockResult and
     * handleLockResult.
     */
    public boolean statusOk;
    public String statusError;
    /**
     * Outcome of BindAccountTask, read by handleBindResult. True lets unlocking start, and false
     * shows bindError.
     */
    public boolean unlockOk;
    public String bindError;

    public FindDeviceUnlockPage(KeyguardWindow guard, Bundle state) {
        super(guard, state);
    }

    /**
     * Must run before bindListeners and initViews, which dereference these fields; onViewReady
     * keeps that order.
     */
    private void findViews() {
        backButton = findView(FindDeviceResources.Id.back);
        // A scale of -1 mirrors the back arrow horizontally in right-to-left layouts, so it points
        // in the reading direction.
        backButton.setScaleX(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? 1.0f : -1.0f);
        promptView = (TextView) findView(FindDeviceResources.Id.prompt);

        /**密码输入框*/
        passwordInput = (PassportGroupEditText) findView(FindDeviceResources.Id.password_input);
        // Starts the password hidden. togglePasswordVisibility treats a null transformation method
        // as the shown state.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        showPasswordButton = (ImageView) findView(FindDeviceResources.Id.show_password_img);
        loginButton = findView(FindDeviceResources.Id.login_button);
        statusView = (TextView) findView(FindDeviceResources.Id.status_view);
        captchaGroup = findView(FindDeviceResources.Id.captcha_group);
        captchaCodeInput = (PassportGroupEditText) findView(FindDeviceResources.Id.captcha_code_input);
        captchaImage = (ImageView) findView(FindDeviceResources.Id.captcha_image);
        unlockHelp = (TextView) findView(FindDeviceResources.Id.unlock_help);


    }

    private void initViews() {
        // Scroll to see the help
        unlockHelp.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Check whether the user is unlocked credential storage
        UserManager um = (UserManager) getSystemService(Context.USER_SERVICE);
        // isUserUnlocked reports whether credential-protected storage is available. The
        // application context is handed to AppContextHolder only in that case.
        if (um.isUserUnlocked()) {
            AppContextHolder.setContext(Application.getCurrent());
        }

        // Safe to call here because findViews has already set promptView.
        updatePromptText();

        // The grouped field styles pair up: the password alone is SingleItem, and refreshCaptcha
        // switches it to FirstItem above the captcha field's LastItem.
        passwordInput.setStyle(PassportGroupEditText.Style.SingleItem);
        showPasswordButton.setImageResource(FindDeviceResources.Drawable2.passport_password_not_show_find);
        showPasswordButton.setContentDescription(getString(FindDeviceResources.StringRes.talkback_show_pwd));
        captchaCodeInput.setStyle(PassportGroupEditText.Style.LastItem);

        // Caps the login button at the width dpToPx returns for 360, once, before its first draw.
        // If the cap comes out as 1080 px, a 1200 px button is narrowed to 1080 and a 900 px one
        // is left alone. The listener removes itself, so later layout passes keep the narrowed
        // width.
        loginButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int maxWidth = (int) DimensionUtils.dpToPx(getApplicationContext(), 360);
                if (loginButton.getWidth() > maxWidth) {
                    ViewGroup.LayoutParams lp = loginButton.getLayoutParams();
                    lp.width = maxWidth;
                    loginButton.setLayoutParams(lp);
                }

                loginButton.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    private void bindListeners() {
        // Clears any error on both fields so it is not still shown if the page comes back, then
        // switches to the MESSAGE page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空
                passwordInput.setError(null);// 取消错误显示
                captchaCodeInput.setError(null);
                getGuard().showPage("MESSAGE");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second login cannot start while one is running. Failed validation
                // and the failure branches of the result handlers are what enable it again.
                loginButton.setEnabled(false);
                hideKeyboard();
                startLogin();
            }
        });
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                refreshCaptcha();
            }
        });
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
    }

    /**
     * One status line serves both progress and errors. Null or empty text hides it and restores
     * the normal colour, and other text is shown in the warning colour when isError is set. If
     * statusView has not been looked up, the call logs and returns.
     */
    private void showStatus(String status, boolean isError) {
        if (statusView == null) {
            Logger.error("mViewStatus == null");
            return;
        }

        if (TextUtils.isEmpty(status)) {
            statusView.setVisibility(View.GONE);
            statusView.setText(null);
            statusView.setTextColor(getResources().getColor(FindDeviceResources.Color2.activity_text_color));
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(status);
            statusView.setTextColor(isError ? getResources().getColor(FindDeviceResources.Color2.text_color_warn)
                    : getResources().getColor(FindDeviceResources.Color2.activity_text_color));
        }
    }

    /**
     * A null transformation method means the password is currently shown, so the toggle hides it,
     * and the reverse. The cursor position is saved and put back because swapping the
     * transformation can move it. Example: shown text with the cursor at 4 becomes masked with the
     * cursor still at 4, and the icon is updated with the new state (!visible).
     */
    public final void togglePasswordVisibility() {
        boolean visible = (passwordInput.getTransformationMethod() == null);
        int selStart = passwordInput.getSelectionStart();
        passwordInput.setTransformationMethod(visible ? PasswordTransformationMethod.getInstance() : null);
        passwordInput.setSelection(selStart);
        updatePasswordVisibility(!visible);
    }

    /**
     * onLeave and the back key also switch to MESSAGE, so this page is not dismissed by those
     * routes.
     */
    @Override
    public void onClosed() {
        // Do not close this page!
        getGuard().showPage("MESSAGE");
    }

    /**
     * Runs after a failed login and when the captcha image is tapped. With no captchaUrl, the
     * group is hidden and the old code and image are dropped. Otherwise any load still in flight
     * is cancelled before a new CaptchaLoadTask starts, and since a cancelled AsyncTask skips
     * onPostExecute, only the latest image reaches showCaptcha.
     */
    public final void refreshCaptcha() {
        captchaGroup.setVisibility(captchaUrl != null ? View.VISIBLE : View.GONE);
        if (captchaUrl == null) {
            captchaGroup.setVisibility(View.GONE);
            captchaCodeInput.setText(null);
            captchaImage.setImageBitmap(null);
            passwordInput.setStyle(PassportGroupEditText.Style.SingleItem);
        } else {
            captchaGroup.setVisibility(View.VISIBLE);
            passwordInput.setStyle(PassportGroupEditText.Style.FirstItem);

            if (captchaTask != null) {
                captchaTask.cancel(true);
            }
            captchaTask = new CaptchaLoadTask();
            captchaTask.executeOnExecutor(FindExecutor.getForeground());
        }
    }

    /**
     * A missing key yields null, which updatePromptText treats as empty for phone and email.
     */
    public final void readArguments(Bundle args) {
        userId = args.getString("key_user_id");
        email = args.getString("key_email");
        phone = args.getString("key_phone");
    }

    /**
     * Masks userId with NetworkUtils.mask using MASK_KEEP_START, MASK_KEEP_END and '*', and wraps
     * it with wrapLtr. It then appends the phone sentence if phone is non-empty, else the email
     * sentence if email is non-empty, else nothing, and puts the result into the phone_locked
     * template.
     */
    public final void updatePromptText() {
        //用户账号中间字符脱敏部分保留
        String accountMask = TextDirectionUtil.wrapLtr(NetworkUtils.mask(userId, MASK_KEEP_START, MASK_KEEP_END, '*'));
        if (!TextUtils.isEmpty(phone)) {
            accountMask = String.format("%s%s", accountMask, String.format(getString(FindDeviceResources.StringRes.phone_locked_account_phone), TextDirectionUtil.wrapLtr(phone)));
        } else if (!TextUtils.isEmpty(email)) {
            accountMask = String.format("%s%s", accountMask, String.format(getString(FindDeviceResources.StringRes.phone_locked_account_email), TextDirectionUtil.wrapLtr(email)));
        }
        //锁定通知模板
        promptView.setText(String.format(getString(FindDeviceResources.StringRes.phone_locked), accountMask));
    }

    /**
     * Uses the password field's window token, which every field in this page's window shares.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    /**
     * The argument order (context, then accountInfo) must match the args[0] and args[1] casts in
     * BindAccountTask.doInBackground.
     */
    public final void startBindAccount(AccountInfo accountInfo) {
        //添加或更新帐号
        showStatus(getString(FindDeviceResources.StringRes.adding_or_updating_account), false);

        bindTask = new BindAccountTask();
        bindTask.executeOnExecutor(FindExecutor.getForeground(), getApplicationContext(), accountInfo);
    }

    /**
     * Only reads the arguments. The prompt text is built from them by initViews and onDataUpdated.
     */
    @Override
    public void onPrepare(Bundle bundle) {
        super.onPrepare(bundle);
        readArguments(bundle);
    }


    /**
     * Used when no account is on the device after a successful login; the result comes back
     * through handleLockResult.
     */
    public final void startLockDevice() {
        showStatus(getString(FindDeviceResources.StringRes.unlocking), false);

        lockTask = new LockDeviceTask();
        lockTask.executeOnExecutor(FindExecutor.getForeground(), getApplicationContext());
    }

    /**
     * Show and hide are plain fades of the page view's alpha to 1 and to 0.
     */
    @Override
    public ViewPropertyAnimator createShowAnimator(View view) {
        return view.animate().alpha(1.0f);
    }

    /**
     * Reached from handleBindResult after a successful bind; the result comes back through
     * handleUnlockResult.
     */
    public final void startUnlockDevice() {
        showStatus(getString(FindDeviceResources.StringRes.unlocking), false);

        unlockTask = new UnlockDeviceTask();
        unlockTask.executeOnExecutor(FindExecutor.getForeground(), getApplicationContext());
    }

    @Override
    public ViewPropertyAnimator createHideAnimator(View view) {
        return view.animate().alpha(0.0f);
    }

    /**
     * Dispatches on the login context's next step. NONE already carries account info and goes
     * straight to handleLoginResult. VERIFICATION and NOTIFICATION open their own pages with
     * REQUEST_EXTRA_STEPS, whose LoginResult returns through onAction. Any other step leaves only
     * the status message, with the login button still disabled.
     */
    public final void handleExtraLoginSteps(Step1LoginContext context) {
        // Do with the extra steps
        showStatus(getString(FindDeviceResources.StringRes.doing_extra_login_steps), false);

        if (context.getNextStep() == Step1LoginContext.NextStep.NONE) {
            // Each cast relies on getLoginContext returning the context type that matches the step
            // just checked.
            Step1LoginContext.NextNoneLoginContext ctx = (Step1LoginContext.NextNoneLoginContext) context.getLoginContext();
            handleLoginResult(new LoginResult(ctx.accountInfo));
        } else if (context.getNextStep() == Step1LoginContext.NextStep.VERIFICATION) {
            Step1LoginContext.NextVerificationLoginContext ctx = (Step1LoginContext.NextVerificationLoginContext) context.getLoginContext();
            getGuard().showPageWithArg("EXTRA_UNLOCK_STEPS_VERIFICATION", REQUEST_EXTRA_STEPS, ctx);
        } else if (context.getNextStep() == Step1LoginContext.NextStep.NOTIFICATION) {
            Step1LoginContext.NextNotificationLoginContext ctx = (Step1LoginContext.NextNotificationLoginContext) context.getLoginContext();
            getGuard().showPageWithArg("EXTRA_UNLOCK_STEPS_NOTIFICATION", REQUEST_EXTRA_STEPS, ctx);
        }
    }

    @Override
    public View createView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(FindDeviceResources.Layout.find_device_keyguard_page_unlock, container, false);
    }

    public final void startLogin() {
        // Checks for an account on the device only while the flag is still false.
        if (!accountMissing) {
            accountMissing = !AccountHelper.hasAccount(this);
        }
        //验证账号密码
        showStatus(getString(FindDeviceResources.StringRes.verifing_account), false);

        // On invalid input the progress status is cleared and the button enabled again here,
        // because no task will run to do it.
        if (!validateInput()) {
            showStatus(null, false);
            loginButton.setEnabled(true);
            return;
        }

        // LoginTask reads these fields rather than the views, so they must be set before the task
        // starts.
        password = passwordInput.getText().toString();
        CharSequence cc = captchaCodeInput.getText();
        captchaCode = TextUtils.isEmpty(cc) ? null : cc.toString();

        loginTask = new LoginTask();
        loginTask.executeOnExecutor(FindExecutor.getForeground(), getApplicationContext());
    }


    @Override
    public void onReset() {
        // Cancel tasks that are still running
        super.onReset();
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask skips
        // onPostExecute, so none of these result handlers will run afterwards. Nulling the fields
        // lets later starts create fresh tasks.
        if (captchaTask != null) {
            captchaTask.cancel(true);
            captchaTask = null;
        }

        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }

        if (unlockTask != null) {
            unlockTask.cancel(true);
            unlockTask = null;
        }

        if (lockTask != null) {
            lockTask.cancel(true);
            lockTask = null;
        }

        if (bindTask != null) {
            bindTask.cancel(true);
            bindTask = null;
        }
    }

    /**
     * Clears old errors, then reports only the first problem: an empty password, or an empty
     * captcha code while a captcha is required (captchaUrl non-null). Example: password filled,
     * captchaUrl set and captcha empty gives false, with a red error on the captcha field.
     */
    public final boolean validateInput() {
        passwordInput.setError(null);
        captchaCodeInput.setError(null);

        if (TextUtils.isEmpty(passwordInput.getText())) {
            SpannableString token = new SpannableString(getString(FindDeviceResources.StringRes.stop_on_empty_password));
            token.setSpan(new ForegroundColorSpan(Color.RED), 0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordInput.setError(token);
            return false;
        } else if (captchaUrl != null && TextUtils.isEmpty(captchaCodeInput.getText())) {
            SpannableString token = new SpannableString(getString(FindDeviceResources.StringRes.stop_on_empty_captcha));
            token.setSpan(new ForegroundColorSpan(Color.RED), 0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            captchaCodeInput.setError(token);
            return false;
        }

        return true;
    }

    /**
     * Reads unlockOk and bindError as set by BindAccountTask. Failure shows login_failed with the
     * bind error and enables the button again.
     */
    public final void handleBindResult() {
        if (!unlockOk) {
            //登录失败
            showStatus(String.format(getString(FindDeviceResources.StringRes.login_failed), bindError), true);
            loginButton.setEnabled(true);
        } else {
            // Unlock the device
            startUnlockDevice();
        }
    }

    @Override
    public boolean handleKeyDown(KeyEvent event) {
        // Handle back key
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            getGuard().showPage("MESSAGE");
            return true;
        }

        return super.handleKeyDown(event);
    }

    /**
     * A successful lock adds nothing here. LockDeviceTask has already cleared the stored account
     * info before this runs.
     */
    public final void handleLockResult() {
        if (!statusOk) {
            showStatus(String.format(getString(FindDeviceResources.StringRes.change_find_device_status_failed), statusError), true);
            loginButton.setEnabled(true);
        }
    }

    /**
     * Success posts a notification through NotificationSender and leaves the login button
     * disabled. Failure shows the status error and enables it again.
     */
    public final void handleUnlockResult() {
        if (statusOk) {
            NotificationSender.send(this);
        } else {
            showStatus(String.format(getString(FindDeviceResources.StringRes.change_find_device_status_failed), statusError), true);
            loginButton.setEnabled(true);
        }
    }

    /**
     * Called for a direct login (the NONE step) and for results coming back from the extra-step
     * pages. A non-null accountInfo means success, and whether the device already holds an account
     * picks the path: if it does, bind then unlock; if not, save the account locally and run
     * LockDeviceTask.
     */
    public final void handleLoginResult(LoginResult loginResult) {
        if (loginResult.accountInfo != null) {
            if (AccountHelper.hasAccount(getApplicationContext())) {
                Logger.info("account login , unlock");
                startBindAccount(loginResult.accountInfo);
            } else {
                Logger.info("account not login ，unbind");
                saveAccount(loginResult.accountInfo);
                startLockDevice();
            }
        } else {
            //登录失败
            showStatus(String.format(getString(FindDeviceResources.StringRes.login_failed), loginResult.errorMessage), true);
            loginButton.setEnabled(true);
        }
    }

    /**
     * 切换验证码
     */
    public final void showCaptcha(Pair<Bitmap, String> data) {
        // Clears the typed code so an answer to the previous image is not sent. A failed load
        // passes (null, null), which clears both the image and captchaIck.
        captchaCodeInput.setText(null);
        captchaImage.setImageBitmap(data.first);
        captchaIck = data.second;
    }

    public final void handleLoginOutcome() {
        if (loginOk) {
            // On failure, refreshCaptcha runs before the button is enabled, so a captchaUrl just
            // set by LoginTask shows a fresh image and validateInput then requires a code.
            handleExtraLoginSteps(loginContext);
        } else {
            showStatus(String.format(getString(FindDeviceResources.StringRes.verify_password_failed), loginError), true);
            refreshCaptcha();
            loginButton.setEnabled(true);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();

        // Do not close this page!
        getGuard().showPage("MESSAGE");
    }

    @Override
    public void onDataUpdated(Bundle data) {
        super.onDataUpdated(data);
        // Unlike onPrepare, this also rebuilds the prompt, because the views already exist when
        // data is updated.
        readArguments(data);
        updatePromptText();
    }

    @Override
    public void onAction(int action, Object data) {
        // The cast assumes the extra-step pages pass a LoginResult with REQUEST_EXTRA_STEPS. Other
        // actions are ignored.
        if (action == REQUEST_EXTRA_STEPS) {
            handleLoginResult((LoginResult) data);
        }
    }

    /**
     * The icon and its spoken description name the available action: while the text is shown, the
     * description offers hiding it, and the reverse.
     */
    public final void updatePasswordVisibility(boolean visible) {
        showPasswordButton.setImageResource(visible ? FindDeviceResources.Drawable2.passport_password_show_find
                : FindDeviceResources.Drawable2.passport_password_not_show_find);
        showPasswordButton.setContentDescription(getString (visible ? FindDeviceResources.StringRes.talkback_hide_pwd : FindDeviceResources.StringRes.talkback_show_pwd));
    }

    @Override
    public void onViewReady(View pageView) {
        super.onViewReady(pageView);

        // Order matters: listeners and setup both use the views that findViews assigns.
        findViews();
        bindListeners();
        initViews();
    }

    public class CaptchaLoadTask extends AsyncTask<Void, Void, Pair<Bitmap, String>> {

        @Override
        public Pair<Bitmap, String> doInBackground(Void... args) {
            // captchaUrl is a path appended to AccountRequests.baseUrl and is read from the page
            // field when the task runs.
            String imageUrl = AccountRequests.baseUrl + captchaUrl;
            Logger.debug("captch image url: " + imageUrl);
            CaptchaClient.CaptchaResponse resp = null;
            try {
                resp = CaptchaClient.fetch(imageUrl, null, null);
            } catch (IOException e) {
                Logger.error("Failed to get the captcha image. ", e);
            } catch (AccountException e) {
                Logger.error("Failed to get the captcha image. ", e);
            } catch (AuthException e) {
                Logger.error("Failed to get the captcha image. ", e);
            }

            // Any of the three fetch failures is logged and turned into (null, null).
            if (resp == null) {
                return Pair.create(null, null);
            }

            try {
                // decodeStream returns null for data it cannot decode. The finally block closes
                // the response even if decoding or reading the cookie throws.
                Bitmap bitmap = BitmapFactory.decodeStream(resp.openStream());
                String ick = resp.getCookie("ick");
                Logger.debug("ick: " + ick + ", bitmap: " + (bitmap == null ? "null" : bitmap.getByteCount()));
                return Pair.create(bitmap, ick);
            } finally {
                resp.close();
            }
        }

        @Override
        public void onPostExecute(Pair<Bitmap, String> data) {
            // Cleared before showing, so a later refreshCaptcha does not try to cancel a finished
            // task.
            captchaTask = null;
            showCaptcha(data);
        }
    }


    /**
     * 登录任务
     */
    public class LoginTask extends AsyncTask<Context, Void, Void> {

        @Override
        public Void doInBackground(Context... args) {
            // args[0] is the application context that startLogin passes.
            Context context = args[0];
            // Passes true for the second argument of XDeviceInfo.syncGet; the device id is sent
            // as part of the login.
            String deviceId = XDeviceInfo.syncGet(context, true).deviceId;
            try {
                // Built from the fields copied in startLogin plus captchaIck from the last captcha
                // load. A null captchaCode or captchaIck is passed through unchanged.
                AccountInfo accountInfo = AccountRequests.login(new PasswordLoginParams.Builder()
                        // 用户名
                        .setUserId(userId)
                        //serviceId
                        .setServiceId("micloudfind")
                        // deviceId
                        .setDeviceId(deviceId)
                        // 密码
                        .setPassword(password)
                        // 验证码
                        .setCaptCode(captchaCode)
                        // 验证码id
                        .setCaptIck(captchaIck)
                        .setHashedEnvFactors(null)
                        .setReturnStsUrl(true)
                        .setNeedProcessNotification(true)
                        .build());

                loginOk = true;
                // A direct success is wrapped in a Step1LoginContext, so handleExtraLoginSteps
                // handles it the same way as the extra-step cases.
                loginContext = new Step1LoginContext(accountInfo);
            } catch (NetworkException e) {
                loginOk = false;
                loginError = getString(FindDeviceResources.StringRes.unlock_error_server);
            } catch (BadAuthenticationException e) {
                loginOk = false;
                loginError = getString(FindDeviceResources.StringRes.unlock_bad_authentication);
                // The path from the exception drives the retry: refreshCaptcha in
                // handleLoginOutcome shows a new image, or hides the group if the path is null.
                captchaUrl = e.getCaptchaUrl();
            } catch (UserNameException e) {
                loginOk = false;
                loginError = getString(FindDeviceResources.StringRes.unlock_error_user_name);
            } catch (LoginStepException e) {
                // Extra steps required
                loginOk = true;
                // The exception carries what handleExtraLoginSteps needs, so this case counts as
                // loginOk.
                loginContext = new Step1LoginContext(e);
            } catch (WrongCaptchaException e) {
                loginOk = false;
                loginError = getString(FindDeviceResources.StringRes.unlock_wrong_captcha);
                captchaUrl = e.getCaptchaUrl();
            } catch (IOException e) {
                loginOk = false;
                loginError = getString(FindDeviceResources.StringRes.unlock_error_network);
                // Besides setting the network message, the exception is passed to
                // TimeUtils.handleSslTimeError with the context.
                TimeUtils.handleSslTimeError(context, e);
            } catch (AccountException e) {
                loginOk = false;
                loginError = getString(FindDeviceResources.StringRes.unlock_access_denied);
            } catch (AuthException e) {
                loginOk = false;
                loginError = getString(FindDeviceResources.StringRes.unlock_error_server);
            } catch (InvalidResponseException e) {
                // Extra steps required
                loginOk = true;
                loginContext = new Step1LoginContext(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Cleared before the handler runs, so onReset does not cancel a task that has already
            // finished.
            loginTask = null;
            handleLoginOutcome();
        }

    }

    /**发送解锁***/
    public class UnlockDeviceTask extends AsyncTask<Context, Void, Void> {

        @Override
        public Void doInBackground(Context... args) {
            Context context = args[0];
            // The manager is released in finally on every path, including each failure.
            FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(context);
            try {
                manager.unlock();
                statusOk = true;
            } catch (InterruptedException e) {
                Logger.error(e);
                statusOk = false;
                statusError = getString(FindDeviceResources.StringRes.unlock_error_interrupted);
            } catch (RemoteException e) {
                Logger.error(e);
                statusOk = false;
                statusError = getString(FindDeviceResources.StringRes.unlock_error_rpc);
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                statusOk = false;
                // errno -100 maps to the interrupted message and -8 to the network message; every
                // other code gets the unknown message.
                switch (e.errno) {
                    case -100:
                        statusError = getString(FindDeviceResources.StringRes.unlock_error_interrupted);
                        break;
                    case -8:
                        statusError = getString(FindDeviceResources.StringRes.unlock_error_network);
                        break;
                    default:
                        statusError = getString(FindDeviceResources.StringRes.unlock_error_unknown);
                        break;
                }
            } finally {
                manager.release();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            unlockTask = null;
            handleUnlockResult();
        }
    }

    /**
     * 用户绑定任务
     */
    public class BindAccountTask extends AsyncTask<Object, Void, Void> {

        @Override
        public Void doInBackground(Object... args) {
            // The argument positions follow the executeOnExecutor call in startBindAccount.
            Context context = (Context) args[0];
            AccountInfo accountInfo = (AccountInfo) args[1];

            UiAdapter adapter = UiAdapter.get(context);
            // get() is awaited here. Its InterruptedException and ExecutionException become the
            // interrupted and unknown messages.
            UiAdapterCalls.UiAdapterResult result = adapter.bindAccount(accountInfo, null);
            try {
                result.get();
                unlockOk = true;
            } catch (InterruptedException e) {
                unlockOk = false;
                bindError = getString(FindDeviceResources.StringRes.unlock_error_interrupted);
            } catch (ExecutionException e) {
                unlockOk = false;
                bindError = getString(FindDeviceResources.StringRes.unlock_error_unknown);
                try {
                    // On an ExecutionException the failure is passed on to fail; if fail itself
                    // throws RemoteException, bindError becomes the RPC error instead.
                    result.fail(e);
                } catch (RemoteException e1) {
                    Logger.error(e1);
                    unlockOk = false;
                    bindError = getString(FindDeviceResources.StringRes.unlock_error_rpc);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Cleared before handleBindResult, which may go on to start UnlockDeviceTask.
            bindTask = null;
            handleBindResult();
        }
    }

    public class LockDeviceTask extends AsyncTask<Context, Void, Void> {

        @Override
        public Void doInBackground(Context... args) {
            Context context = args[0];
            FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(context);
            try {
                // close() is the status call here, where UnlockDeviceTask calls unlock(). The
                // outcome reaches handleLockResult through statusOk and statusError.
                manager.close();
                statusOk = true;
            } catch (InterruptedException e) {
                Logger.error(e);
                statusOk = false;
                statusError = getString(FindDeviceResources.StringRes.unlock_error_interrupted);
            } catch (RemoteException e) {
                Logger.error(e);
                statusOk = false;
                statusError = getString(FindDeviceResources.StringRes.unlock_error_rpc);
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                statusOk = false;
                // Same errno mapping as UnlockDeviceTask, plus -7, which shows the exception's own
                // message.
                switch (e.errno) {
                    case -100:
                        statusError = getString(FindDeviceResources.StringRes.unlock_error_interrupted);
                        break;
                    case -8:
                        statusError = getString(FindDeviceResources.StringRes.unlock_error_network);
                        break;
                    case -7:
                        statusError = e.getMessage();
                        break;
                    default:
                        statusError = getString(FindDeviceResources.StringRes.unlock_error_unknown);
                        break;
                }
            } finally {
                manager.release();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Clears lockTask so the page no longer holds the finished task.
            lockTask = null;
            // Clears the stored account info before handleLockResult runs, whatever statusOk is.
            AccountStore.clearAccountInfo(getApplicationContext());
            handleLockResult();
        }
    }

    /**
     * Writes only when nothing is stored yet, so an existing stored account is kept. The four
     * AccountInfo values are copied into AccountStore.AccountInfo2 in the order shown.
     */
    public final void saveAccount(AccountInfo accountInfo) {
        if (AccountStore.getAccountInfo(getApplicationContext()) == null) {
            AccountStore.AccountInfo2 accountInfo2 = new AccountStore.AccountInfo2(
                    accountInfo.e,
                    accountInfo.i,
                    accountInfo.a,
                    accountInfo.d);
            AccountStore.saveAccountInfo(getApplicationContext(), accountInfo2);
        }
    }

    /**
     * 账号登录结果
     */
    public static class LoginResult {
        /**
         * Each constructor sets exactly one of the two fields. handleLoginResult tests accountInfo
         * for null to tell success from failure.
         */
        public AccountInfo accountInfo;
        public String errorMessage;

        public LoginResult(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
            this.errorMessage = null;
        }

        public LoginResult(String errorMessage) {
            this.accountInfo = null;
            this.errorMessage = errorMessage;
        }
    }
}
