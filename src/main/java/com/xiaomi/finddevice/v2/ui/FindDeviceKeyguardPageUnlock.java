/*
 * Runs the lock-screen page where the user re-enters the account password to lift the find-device
 * lock. A login click starts a chain of AsyncTasks on FindExecutor's background executor: password
 * check through XMPassport, any extra login step on another keyguard page, adding or updating the
 * system account, and finally FindDeviceStatusManager.unlock. Each task writes its outcome into
 * fields of this page, and its onPostExecute calls the matching process…Result method on the main
 * thread. That method either starts the next stage or shows an error and re-enables the login
 * button. A captcha URL from a failed check makes the page fetch and show a captcha, and the back
 * key, back arrow, screen-off and refreshForOutScreen all return to the "MESSAGE" page.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.Step1LoginContext;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.finddevice.R;
import finddevice.FindExecutor;
import com.xiaomi.finddevice.common.util.AccountHelper;
import com.xiaomi.finddevice.common.util.BidirectionTextUtil;
import com.xiaomi.finddevice.common.util.TimeUtil;
import com.xiaomi.finddevice.v2.utils.FindDeviceKeyguardController;
import app.bluetooth.DimensionUtils;
import com.xiaomi.passport.uicontroller.MiPassportLoginFuture;
import com.xiaomi.passport.uicontroller.MiPassportUIController;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import miui.cloud.common.XDeviceInfo;
import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.cloud.util.SysHelper;

public class FindDeviceKeyguardPageUnlock extends FindDeviceKeyguardPage {

    /**
     * Read from the page arguments by updateData; mUserId is both the login name sent to
     * XMPassport and, masked, part of the prompt text.
     */
    private String mUserId;
    private String mEmail;
    private String mPhone;

    private View mViewBack;
    private TextView mViewPrompt;
    private PassportGroupEditText mViewPassword;
    private ImageView mViewShowPassword;
    private View mViewLogin;
    private TextView mViewStatus;
    private View mViewCaptGroup;
    private PassportGroupEditText mViewCaptInput;
    private ImageView mViewCaptImg;
    private TextView mViewUnlockHelpContent;

    /**
     * Results of the verification stage, written on the background thread and read in
     * processVerifyAccountResult after onPostExecute; mPassword, mCaptCode and mCaptIck are the
     * inputs the task sends.
     */
    private VerifyAccountTask mVerifyAccountTask;
    /**
     * Set only from a verification failure that carries a captcha URL; while non-null it shows the
     * captcha group, makes preUnlockCheck require a code, and forms the image request path.
     */
    private String mVerifyAccountCaptUrl;
    private String mPassword;
    private String mCaptCode;
    private String mCaptIck;
    private boolean mVerifyAccountSuccess;
    private Step1LoginContext mStep1LoginContext;
    private String mVerifyAccountErrorMessage;

    private UpdateCaptchaTask mUpdateCaptchaTask;
    private AddOrUpdateAccountTask mAddOrUpdateAccountTask;
    private String mAddOrUpdateAccountErrorMessage;
    private boolean mAddOrUpdateAccountSuccess;

    private ChangeFindDeviceStatusToUnlockTask mChangeFindDeviceStatusToUnlockTask;
    private boolean mChangeStatusSuccess;
    private String mChangeStatusErrorMessage;
    /**
     * Latches to true the first time a login attempt finds no account logged in; later attempts do
     * not recompute it.
     */
    private boolean mNeedShowSyncDataSettings;

    public FindDeviceKeyguardPageUnlock(FindDeviceKeyguard keyguard, Bundle args) {
        super(keyguard, args);
    }

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);
        // Only the data is stored here; the prompt is drawn later by initViews, once the views
        // exist.
        updateData(args);
    }

    @Override
    protected void onSwitchInto(int id, Object data) {
        // Id 16 is the same id performLogin passes when it switches to an extra-step page, so the
        // data coming back here is that page's LoginResult.
        switch (id) {
            case 16:
                LoginResult result = (LoginResult) data;
                processLoginResult(result);
                break;
        }
    }

    @Override
    protected void onSetData(Bundle data) {
        super.onSetData(data);
        updateData(data);
        // Unlike onCreate, the view already exists here, so the prompt is redrawn right away with
        // the new user data.
        updatePromptView();
    }

    @Override
    protected void onScreenOff() {
        super.onScreenOff();
        final FindDeviceKeyguard keyguard = getKeyguard();
        // Turning the screen off always drops this page and shows the message page instead.
        keyguard.switchToPage("MESSAGE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) on an AsyncTask means its onPostExecute is not called, so none of the
        // process…Result methods runs against a destroyed page.
        if (mUpdateCaptchaTask != null) {
            mUpdateCaptchaTask.cancel(true);
            mUpdateCaptchaTask = null;
        }

        if (mVerifyAccountTask != null) {
            mVerifyAccountTask.cancel(true);
            mVerifyAccountTask = null;
        }

        if (mChangeFindDeviceStatusToUnlockTask != null) {
            mChangeFindDeviceStatusToUnlockTask.cancel(true);
            mChangeFindDeviceStatusToUnlockTask = null;
        }

        if (mAddOrUpdateAccountTask != null) {
            mAddOrUpdateAccountTask.cancel(true);
            mAddOrUpdateAccountTask = null;
        }
    }

    @Override
    protected View onCreateView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(R.layout.find_device_keyguard_page_unlock, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        // Order matters: the listener and init steps dereference the fields that findViews
        // assigns.
        findViews();
        registerViewListeners();
        initViews();
    }

    @Override
    protected ViewPropertyAnimator onCreateEnterAnimation(View view) {
        // Enter and leave are plain fades of the page's alpha to 1 and to 0.
        return view.animate()
                .alpha(1.0f);
    }

    @Override
    protected ViewPropertyAnimator onCreateLeaveAnimation(View view) {
        return view.animate()
                .alpha(0.0f);
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // Only the BACK key's ACTION_DOWN is consumed; its ACTION_UP and every other key go to the
        // base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    final FindDeviceKeyguard keyguard = getKeyguard();
                    keyguard.switchToPage("MESSAGE");
                    return true;
                }
            }
        }
        return super.onKeyEvent(event);
    }

    private void findViews() {
        mViewBack = findViewById(R.id.back);
        // Mirror the back arrow for right-to-left layouts
        if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            mViewBack.setScaleX(1f);
        } else {
            mViewBack.setScaleX(-1f);
        }
        mViewPrompt = (TextView) findViewById(R.id.prompt);
        mViewPassword = (PassportGroupEditText) findViewById(R.id.password_input);
        mViewShowPassword = (ImageView) findViewById(R.id.show_password_img);
        mViewLogin = findViewById(R.id.login_button);
        mViewStatus = (TextView) findViewById(R.id.status_view);
        mViewCaptGroup = findViewById(R.id.captcha_group);
        mViewCaptInput = (PassportGroupEditText) findViewById(R.id.captcha_code_input);
        mViewCaptImg = (ImageView) findViewById(R.id.captcha_image);
        mViewUnlockHelpContent = (TextView) findViewById(R.id.unlock_help);
    }

    private void registerViewListeners() {
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors are cleared before leaving, so a later visit does not show stale field
                // errors.
                mViewPassword.setError(null);
                mViewCaptInput.setError(null);

                final FindDeviceKeyguard keyguard = getKeyguard();
                keyguard.switchToPage("MESSAGE");
            }
        });

        mViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button blocks a second verification while one chain runs; the
                // failure branches re-enable it, while success and the extra-step pages leave it
                // disabled.
                mViewLogin.setEnabled(false);

                hideSoftInput();

                performVerifyAccount();
            }
        });

        mViewCaptImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches a new captcha image, or hides the captcha group if there is no captcha
                // URL.
                updateCaptInfo();
            }
        });

        mViewShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
    }

    private void initViews() {
        // Lets a long help text scroll inside its own TextView.
        mViewUnlockHelpContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        updatePromptView();
        // SingleItem while no captcha is shown; updateCaptInfo switches the password field to
        // FirstItem above the LastItem captcha input so both look grouped.
        mViewPassword.setStyle(PassportGroupEditText.Style.SingleItem);
        // Starts with the "not shown" icon and its talkback text, matching a hidden password.
        mViewShowPassword.setImageResource(R.drawable.passport_password_not_show);
        mViewShowPassword.setContentDescription(getString(R.string.talkback_show_pwd));
        mViewCaptInput.setStyle(PassportGroupEditText.Style.LastItem);

        // Limit the login button to a width of at most 360dp.
        mViewLogin.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Example: at a density of 3.0, 360dp is 1080 px, so a button laid out 1200 px
                // wide is set to 1080 px, while an 800 px one is left alone.
                int maxWidthLimit = (int) DimensionUtils.dpToPx(getApplicationContext(), 360.0f);
                int realWidth= mViewLogin.getWidth();
                if (realWidth > maxWidthLimit) {
                    ViewGroup.LayoutParams lp = mViewLogin.getLayoutParams();
                    lp.width= maxWidthLimit;
                    mViewLogin.setLayoutParams(lp);
                }
                // Removing the listener makes the check run only on the first pre-draw; returning
                // true lets that draw go ahead.
                mViewLogin.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void updateData(Bundle data) {
        // Bundle.getString gives null for a missing key; updatePromptView tests phone and email
        // with isEmpty, so missing ones are skipped.
        mUserId = data.getString("key_user_id");
        mEmail = data.getString("key_email");
        mPhone = data.getString("key_phone");
    }

    private void updatePromptView() {
        // The id goes through SysHelper.maskMiddle with 2, 3 and '*'; markLTR keeps the id, phone
        // and email reading left to right inside right-to-left text.
        String tips = BidirectionTextUtil.markLTR(SysHelper.maskMiddle(mUserId, 2, 3, '*'));
        // Phone wins over email: with both set, only the phone text is appended to the prompt.
        if (!TextUtils.isEmpty(mPhone)) {
            tips = String.format("%s%s", tips,
                    String.format(getString(R.string.phone_locked_account_phone),
                            BidirectionTextUtil.markLTR(mPhone)));
        } else if (!TextUtils.isEmpty(mEmail)) {
            tips = String.format("%s%s", tips,
                    String.format(getString(R.string.phone_locked_account_email),
                            BidirectionTextUtil.markLTR(mEmail)));
        }
        mViewPrompt.setText(String.format(getString(R.string.phone_locked), tips));
    }

    private void hideSoftInput() {
        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The password field's window token serves both fields, since they share the page's
        // window.
        manager.hideSoftInputFromWindow(mViewPassword.getWindowToken(), 0);
    }

    private void performVerifyAccount() {
        if (!mNeedShowSyncDataSettings) {
            mNeedShowSyncDataSettings = !AccountHelper.hasXiaomiAccountLogined(this);
        }

        // The "verifying" status appears before validation and is cleared again if validation
        // fails.
        setStatusMessage(getString(R.string.verifing_account), false);

        if (preUnlockCheck()) {
            // Inputs are copied to fields on the main thread because the background task reads
            // these fields, not the views; an empty captcha becomes null rather than "".
            mPassword = mViewPassword.getText().toString();
            CharSequence code = mViewCaptInput.getText();
            mCaptCode = TextUtils.isEmpty(code) ? null : code.toString();

            mVerifyAccountTask = new VerifyAccountTask();
            // The application context arrives in doInBackground as contexts[0].
            mVerifyAccountTask.executeOnExecutor(FindExecutor.getBackground(),
                    getApplicationContext());
        } else {
            setStatusMessage(null, false);
            mViewLogin.setEnabled(true);
        }
    }

    private void processVerifyAccountResult() {
        // Success also covers the verification and notification exceptions, which leave a
        // Step1LoginContext naming the next step.
        if (mVerifyAccountSuccess) {
            performLogin(mStep1LoginContext);
        } else {
            setStatusMessage(String.format(getString(R.string.verify_password_failed),
                    mVerifyAccountErrorMessage), true);
            // After a failure, a captcha URL from this attempt brings a fresh image for the next
            // try; without one the captcha group is hidden and cleared.
            updateCaptInfo();
            mViewLogin.setEnabled(true);
        }
    }

    private void performLogin(final Step1LoginContext context) {
        setStatusMessage(getString(R.string.doing_extra_login_steps), false);

        // With no next step the account info is already present and goes straight to
        // processLoginResult; each cast below matches the next step just tested.
        if (context.getNextStep() == Step1LoginContext.NextStep.NONE) {
            Step1LoginContext.NextNoneLoginContext actualContext =
                    (Step1LoginContext.NextNoneLoginContext) context.getLoginContext();

            processLoginResult(new LoginResult(actualContext.accountInfo));
        } else {
            if (context.getNextStep() == Step1LoginContext.NextStep.VERIFICATION) {
                Step1LoginContext.NextVerificationLoginContext actualContext =
                        (Step1LoginContext.NextVerificationLoginContext) context.getLoginContext();

                final FindDeviceKeyguard keyguard = getKeyguard();
                // The extra-step page gets the login context and later returns a LoginResult
                // through onSwitchInto with id 16.
                keyguard.switchToPage("EXTRA_UNLOCK_STEPS_VERIFICATION", 16, actualContext);
            } else if (context.getNextStep() == Step1LoginContext.NextStep.NOTIFICATION) {
                Step1LoginContext.NextNotificationLoginContext actualContext =
                        (Step1LoginContext.NextNotificationLoginContext) context.getLoginContext();

                final FindDeviceKeyguard keyguard = getKeyguard();
                keyguard.switchToPage("EXTRA_UNLOCK_STEPS_NOTIFICATION", 16, actualContext);
            }
        }
    }

    /**
     * Reached either directly from performLogin or from an extra-step page; a non-null accountInfo
     * moves on to adding the account, otherwise the error text is shown.
     */
    private void processLoginResult(LoginResult result) {
        if (result.accountInfo != null) {
            performAddOrUpdateAccount(result.accountInfo);
        } else {
            setStatusMessage(String.format(getString(R.string.login_failed),
                    result.errorMessage), true);
            mViewLogin.setEnabled(true);
        }
    }

    private void performAddOrUpdateAccount(AccountInfo accountInfo) {
        setStatusMessage(getString(R.string.adding_or_updating_account), false);

        // Arguments go in as params[0] context and params[1] account info; their order must match
        // the casts in doInBackground.
        mAddOrUpdateAccountTask = new AddOrUpdateAccountTask();
        mAddOrUpdateAccountTask.executeOnExecutor(FindExecutor.getBackground(),
                getApplicationContext(), accountInfo);
    }

    private void processAddOrUpdateAccountResult() {
        if (!mAddOrUpdateAccountSuccess) {
            setStatusMessage(String.format(getString(R.string.login_failed),
                    mAddOrUpdateAccountErrorMessage), true);
            mViewLogin.setEnabled(true);
        } else {
            performChangeFindDeviceStatusToUnlock();
        }
    }

    private void performChangeFindDeviceStatusToUnlock() {
        setStatusMessage(getString(R.string.unlocking), false);

        mChangeFindDeviceStatusToUnlockTask = new ChangeFindDeviceStatusToUnlockTask();
        mChangeFindDeviceStatusToUnlockTask.executeOnExecutor(FindExecutor.getBackground(),
                getApplicationContext());
    }

    private void processChangeFindDeviceStatusToUnlockResult() {
        if (mChangeStatusSuccess) {
            // The keyguard is lifted only after the status change reports success, and the login
            // button stays disabled.
            FindDeviceKeyguardController.unlock(this);
        } else {
            setStatusMessage(String.format(getString(R.string.change_find_device_status_failed),
                    mChangeStatusErrorMessage), true);
            mViewLogin.setEnabled(true);
        }
    }

    private void updateCaptInfo() {
        mViewCaptGroup.setVisibility(mVerifyAccountCaptUrl != null ? View.VISIBLE : View.GONE);
        // With no captcha URL the group is hidden, any typed code and image are cleared, and the
        // password field returns to its standalone style.
        if (mVerifyAccountCaptUrl == null) {
            mViewCaptGroup.setVisibility(View.GONE);
            mViewCaptInput.setText(null);
            mViewCaptImg.setImageBitmap(null);
            mViewPassword.setStyle(PassportGroupEditText.Style.SingleItem);
        } else {
            mViewCaptGroup.setVisibility(View.VISIBLE);
            mViewPassword.setStyle(PassportGroupEditText.Style.FirstItem);

            // Cancelling an earlier fetch keeps its late result from replacing the newer image,
            // since a cancelled task skips onPostExecute.
            if (mUpdateCaptchaTask != null) {
                mUpdateCaptchaTask.cancel(true);
            }
            mUpdateCaptchaTask = new UpdateCaptchaTask();
            mUpdateCaptchaTask.executeOnExecutor(FindExecutor.getBackground());
        }
    }

    /**
     * After a failed fetch both pair values are null, which clears the image and the stored ick;
     * the typed code is cleared because it belonged to the previous image.
     */
    private void processUpdateCaptInfoResult(Pair<Bitmap, String> data) {
        mViewCaptInput.setText(null);
        mViewCaptImg.setImageBitmap(data.first);
        mCaptIck = data.second;
    }

    /**
     * Old errors are cleared first, then the checks return at the first failure, so at most one
     * field shows an error; the captcha is required only while a captcha URL is set.
     */
    private boolean preUnlockCheck() {
        mViewPassword.setError(null);
        mViewCaptInput.setError(null);
        if (TextUtils.isEmpty(mViewPassword.getText())) {
            SpannableString error = new SpannableString(getString(R.string.stop_on_empty_password));
            error.setSpan(new ForegroundColorSpan(Color.RED), 0, error.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mViewPassword.setError(error);
            return false;
        }
        if (mVerifyAccountCaptUrl != null && TextUtils.isEmpty(mViewCaptInput.getText())) {
            SpannableString error = new SpannableString(getString(R.string.stop_on_empty_captcha));
            error.setSpan(new ForegroundColorSpan(Color.RED), 0, error.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mViewCaptInput.setError(error);
            return false;
        }
        return true;
    }

    private void togglePasswordVisibility() {
        // The result is the new state. Example: CLASS_TEXT|VARIATION_PASSWORD is 0x81, 0x81 & ~0x1
        // is 0x80, which is not 0x90, so visible is true and the type becomes 0x91; on the next
        // tap 0x91 & ~0x1 is 0x90, so visible becomes false.
        boolean visible = !((mViewPassword.getInputType() & ~InputType.TYPE_CLASS_TEXT)
                == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // setInputType can move the cursor, so the caret position is saved and put back
        // afterwards.
        int selectionStart = mViewPassword.getSelectionStart();
        mViewPassword.setInputType(InputType.TYPE_CLASS_TEXT
                | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        mViewPassword.setSelection(selectionStart);
        setViewShowPassword(visible);
    }

    private void setViewShowPassword(boolean visible) {
        mViewShowPassword.setImageResource(visible ? R.drawable.passport_password_show : R.drawable.passport_password_not_show);
        mViewShowPassword.setContentDescription(getString(visible ? R.string.talkback_hide_pwd : R.string.talkback_show_pwd));
    }

    /**
     * Guards against calls made before findViews has assigned the status view.
     */
    private void setStatusMessage(String msg, boolean isError) {
        if (mViewStatus == null) {
            XLogger.log("mViewStatus == null");
            return;
        }
        // An empty or null message hides the status and resets its colour; otherwise the warn
        // colour is used only when isError is set.
        if (TextUtils.isEmpty(msg)) {
            mViewStatus.setVisibility(View.GONE);
            mViewStatus.setText(null);
            mViewStatus.setTextColor(getResources().getColor(R.color.activity_text_color));
        } else {
            mViewStatus.setVisibility(View.VISIBLE);
            mViewStatus.setText(msg);
            mViewStatus.setTextColor(isError ? getResources().getColor(R.color.text_color_warn) :
                    getResources().getColor(R.color.activity_text_color));
        }
    }

    @Override
    protected void refreshForOutScreen() {
        // Like screen-off, this sends the keyguard back to the message page.
        final FindDeviceKeyguard keyguard = getKeyguard();
        keyguard.switchToPage("MESSAGE");
    }

    /**
     * Carries the outcome of a login stage; the constructor used decides which field is set, and
     * processLoginResult branches on accountInfo being non-null.
     */
    public static class LoginResult {

        public AccountInfo accountInfo;
        public String errorMessage;

        public LoginResult(AccountInfo ai) {
            accountInfo = ai;
            errorMessage = null;
        }

        public LoginResult(String em) {
            accountInfo = null;
            errorMessage = em;
        }
    }

    /**
     * Runs the password login off the main thread and stores its outcome in the outer fields; each
     * caught exception sets the success flag and, for failures, a user-facing message.
     */
    private class VerifyAccountTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... contexts) {
            Context context = contexts[0];
            // The device id sent with the login comes from this device info lookup.
            XDeviceInfo deviceInfo = XDeviceInfo.syncGet(context, true);

            try {
                // Password, captcha code and ick were copied on the main thread before the task
                // started, so the views are never read here.
                AccountInfo accountInfo = XMPassport.loginByPassword(mUserId,
                        "micloudfind", deviceInfo.deviceId, mPassword, mCaptCode, mCaptIck,
                        null, true);
                mVerifyAccountSuccess = true;
                mStep1LoginContext = new Step1LoginContext(accountInfo);
            } catch (InvalidResponseException e) {
                mVerifyAccountSuccess = false;
                mVerifyAccountErrorMessage = getString(R.string.unlock_error_server);
            } catch (InvalidCredentialException e) {
                mVerifyAccountSuccess = false;
                mVerifyAccountErrorMessage = getString(R.string.unlock_bad_authentication);
                // A rejected password may come with a captcha URL, which makes the next attempt
                // show a captcha.
                mVerifyAccountCaptUrl = e.getCaptchaUrl();
            } catch (InvalidUserNameException e) {
                mVerifyAccountSuccess = false;
                mVerifyAccountErrorMessage = getString(R.string.unlock_error_user_name);
            } catch (NeedVerificationException e) {
                // Counted as success: the Step1LoginContext built from the exception leads
                // performLogin to the verification page.
                mVerifyAccountSuccess = true;
                mStep1LoginContext = new Step1LoginContext(e);
            } catch (NeedCaptchaException e) {
                mVerifyAccountSuccess = false;
                mVerifyAccountErrorMessage = getString(R.string.unlock_wrong_captcha);
                mVerifyAccountCaptUrl = e.getCaptchaUrl();
            } catch (IOException e) {
                mVerifyAccountSuccess = false;
                mVerifyAccountErrorMessage = getString(R.string.unlock_error_network);
                // Besides the network message, the IOException is handed to TimeUtil, which may
                // correct the device time.
                TimeUtil.correctTimeIfNecessaryOnNetworkError(context, e);
            } catch (AccessDeniedException e) {
                mVerifyAccountSuccess = false;
                mVerifyAccountErrorMessage = getString(R.string.unlock_access_denied);
            } catch (AuthenticationFailureException e) {
                mVerifyAccountSuccess = false;
                mVerifyAccountErrorMessage = getString(R.string.unlock_error_server);
            } catch (NeedNotificationException e) {
                mVerifyAccountSuccess = true;
                mStep1LoginContext = new Step1LoginContext(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The reference is dropped first, so onDestroy does not cancel a task that has already
            // finished.
            mVerifyAccountTask = null;
            processVerifyAccountResult();
        }
    }

    /**
     * Fetches the captcha image and the "ick" response header, which the next login attempt sends
     * as mCaptIck.
     */
    private class UpdateCaptchaTask extends AsyncTask<Void, Void, Pair<Bitmap, String>> {

        @Override
        protected Pair<Bitmap, String> doInBackground(Void... voids) {
            SimpleRequest.StreamContent content = null;
            // The captcha URL held in the field is a path appended to XMPassport.ACCOUNT_DOMAIN.
            String url = XMPassport.ACCOUNT_DOMAIN + mVerifyAccountCaptUrl;
            XLogger.logi("captch image url: " + url);
            try {
                content = SimpleRequest.getAsStream(url, null, null);
            } catch (IOException e) {
                XLogger.log("Failed to get the captcha image. ", e);
            } catch (AccessDeniedException e) {
                XLogger.log("Failed to get the captcha image. ", e);
            } catch (AuthenticationFailureException e) {
                XLogger.log("Failed to get the captcha image. ", e);
            }
            // Any of the three fetch failures leaves content null, and the (null, null) pair
            // clears the image and the ick.
            if (content == null) {
                return Pair.create(null, null);
            }
            try {
                // BitmapFactory.decodeStream returns null for data it cannot decode, so the pair
                // may hold a null bitmap next to a valid ick.
                Bitmap bitmap = BitmapFactory.decodeStream(content.getStream());
                String ick = content.getHeader("ick");
                XLogger.logi("ick: " + ick + ", bitmap: " + (bitmap == null ? "null" : "" + bitmap.getByteCount()));
                return Pair.create(bitmap, ick);
            } finally {
                // The stream is closed on every path after a fetch, even if decoding throws.
                content.closeStream();
            }
        }

        @Override
        protected void onPostExecute(Pair<Bitmap, String> data) {
            mUpdateCaptchaTask = null;
            processUpdateCaptInfoResult(data);
        }
    }

    /**
     * Adds or updates the system account from the verified AccountInfo, waiting on the future in
     * the background.
     */
    private class AddOrUpdateAccountTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            Context context = (Context) params[0];
            AccountInfo accountInfo = (AccountInfo) params[1];

            MiPassportLoginFuture.AddOrUpdateAccountFuture future = MiPassportUIController
                    .getForMiuiSystemAccountService(context)
                    .addOrUpdateAccountManager(accountInfo, null);
            try {
                // get blocks this background thread until the account operation finishes.
                future.get();
                mAddOrUpdateAccountSuccess = true;
            } catch (InterruptedException e) {
                mAddOrUpdateAccountSuccess = false;
                mAddOrUpdateAccountErrorMessage = getString(R.string.unlock_error_interrupted);
            } catch (ExecutionException e) {
                mAddOrUpdateAccountSuccess = false;
                // The generic message is set first, so it stands whenever interpreting the failure
                // does not throw a RemoteException.
                mAddOrUpdateAccountErrorMessage = getString(R.string.unlock_error_unknown);
                try {
                    // A RemoteException raised while interpreting the failure is reported as an
                    // RPC error instead.
                    future.interpretExecutionException(e);
                } catch (RemoteException e1) {
                    XLogger.log(e1);
                    mAddOrUpdateAccountSuccess = false;
                    mAddOrUpdateAccountErrorMessage = getString(R.string.unlock_error_rpc);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clears the reference before the result is handled, as the other tasks do.
            mAddOrUpdateAccountTask = null;
            processAddOrUpdateAccountResult();
        }
    }

    /**
     * Asks FindDeviceStatusManager to change the find-device status to unlocked and records the
     * result for processChangeFindDeviceStatusToUnlockResult.
     */
    private class ChangeFindDeviceStatusToUnlockTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... contexts) {
            final FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(contexts[0]);
            try {
                manager.unlock();
                mChangeStatusSuccess = true;
            } catch (InterruptedException e) {
                XLogger.log(e);
                mChangeStatusSuccess = false;
                mChangeStatusErrorMessage = getString(R.string.unlock_error_interrupted);
            } catch (RemoteException e) {
                XLogger.log(e);
                mChangeStatusSuccess = false;
                mChangeStatusErrorMessage = getString(R.string.unlock_error_rpc);
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                mChangeStatusSuccess = false;
                // errno -100 shares the interrupted message, -8 the network message, and any other
                // value the unknown message.
                if (e.errno == -100) {
                    mChangeStatusErrorMessage = getString(R.string.unlock_error_interrupted);
                } else if (e.errno == -8) {
                    mChangeStatusErrorMessage = getString(R.string.unlock_error_network);
                } else {
                    mChangeStatusErrorMessage = getString(R.string.unlock_error_unknown);
                }
            } finally {
                // Each obtain is paired with a release on every path, including the failure paths.
                manager.release();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clears the reference, then either lifts the keyguard or shows the status-change
            // error.
            mChangeFindDeviceStatusToUnlockTask = null;
            processChangeFindDeviceStatusToUnlockResult();
        }
    }
}
