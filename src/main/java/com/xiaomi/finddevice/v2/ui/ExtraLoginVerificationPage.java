/*
 * Keyguard page for the second login step. The user enters a verification code, may choose to
 * trust the device, and the page sends both with the step-one login context to LoginManager.
 * onViewReady wires the views, and onAction delivers the step-one context and resets the form. The
 * verify button validates the input and starts an asynchronous step-two login. Its callback clears
 * the pending future and passes it to handleLoginResult, which either notifies the unlock page
 * with the account info or re-enables the button and shows an error for the failure type.
 */
package com.xiaomi.finddevice.v2.ui;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.Step1LoginContext;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.finddevice.FindDeviceResources;

import app.device.common.TimeUtils;

import passport.CommandType;
import passport.LoginManager;

import keyguard.KeyguardWindow;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import exceptions.BadAuthenticationException;
import exceptions.DeviceIdException;
import exceptions.InvalidUserNameException;
import exceptions.WrongVerificationCodeException;

import request.AccessDeniedException;
import app.cloud.error.ServerErrorException;

public class ExtraLoginVerificationPage extends ExtraLoginStepPage {

    public static final String VERIFICATION_EXTRA = "EXTRA_UNLOCK_STEPS_VERIFICATION";
    public PassportGroupEditText vcodeEdit;
    public CheckBox trustDeviceCheck;
    public String vcode;
    public boolean trustDevice;
    public Button verifyButton;
    /**
     * The in-flight step-two login. It is non-null only while a request is pending, and is cleared
     * by the completion callback or by cancelPending.
     */
    public CommandType.LoginFuture loginFuture;
    /**
     * Step-one result set by onAction. It must be set before a submit, because submitVerification
     * reads its user id, step-one token and meta login data.
     */
    public Step1LoginContext.NextVerificationLoginContext loginContext;

    public ExtraLoginVerificationPage(KeyguardWindow keyguardWindow, Bundle args) {
        super(keyguardWindow, args);
    }

    public final void bindViews()
    {
        vcodeEdit = (PassportGroupEditText)findView(FindDeviceResources.Id.et_vcode);
        trustDeviceCheck = (CheckBox)findView(FindDeviceResources.Id.passport_trust_device);
        verifyButton = (Button)findView(FindDeviceResources.Id.btn_verify);
    }

    public final void configureViews()
    {
        vcodeEdit.setStyle(PassportGroupEditText.Style.SingleItem);
    }

    @Override
    public void cancelPending()
    {
        super.cancelPending();
        // Cancels the outstanding request with interruption and drops the reference, so a stale
        // future is not cancelled again later.
        if (loginFuture != null) {
            loginFuture.cancel(true);
            loginFuture = null;
        }
    }

    @Override
    public void inflateContent(ViewGroup viewgroup, LayoutInflater layoutinflater)
    {
        layoutinflater.inflate(FindDeviceResources.Layout.find_device_keyguard_page_extra_login_step_verification, viewgroup, true);
    }

    public final void bindListeners()
    {
        verifyButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                submitVerification();
            }
        });
    }

    public final void submitVerification()
    {
        // validateInput already shows its own error status, so this only stops here.
        if (!validateInput())
            return;
        trustDevice = trustDeviceCheck.isChecked();
        vcode = vcodeEdit.getText().toString();
        // The status is shown as non-error while checking. The button is disabled so repeated taps
        // cannot start parallel requests; only the failure branches of handleLoginResult re-enable
        // it.
        showStatus(getString(FindDeviceResources.StringRes.passport_checking_vcode), false);
        verifyButton.setEnabled(false);
        // The service id is fixed, while the trust flag and code are the values captured just
        // above.
        Step2LoginParams loginParams = (new Step2LoginParams.Builder()).setUserId(loginContext.userId).setServiceId("micloudfind").setStep1Token(loginContext.step1Token).setMetaLoginData(loginContext.metaLoginData).setTrust(trustDevice).setStep2code(vcode).build();
        loginFuture = LoginManager.getInstance(getApplicationContext()).loginStep2(loginParams, new CommandType.LoginCallback() {

            @Override
            public void onLoginFinished(CommandType.LoginFuture future)
            {
                // Cleared before handling the result, so a later cancelPending does not cancel an
                // already finished future.
                loginFuture = null;
                handleLoginResult(future);
            }
        });
    }

    public final boolean validateInput()
    {
        if (TextUtils.isEmpty(vcodeEdit.getText()))
        {
            showStatus(getString(FindDeviceResources.StringRes.passport_error_empty_vcode), true);
            return false;
        }
        return true;
    }

    public final void handleLoginResult(CommandType.LoginFuture loginfuture)
    {
        try
        {
            // Returns the account info on success, or throws ExecutionException wrapping the
            // step-two failure.
            AccountInfo accountinfo = loginfuture.get();
            // On success the UNLOCK page receives action 16 with the account wrapped in a
            // LoginResult. The verify button stays disabled here.
            getGuard().notifyPage("UNLOCK", 16, new FindDeviceUnlockPage.LoginResult(accountinfo));
        }
        catch(InterruptedException interruptedexception) {
            verifyButton.setEnabled(true);
            showStatus(getString(FindDeviceResources.StringRes.unlock_error_interrupted), true);
        }
        catch(ExecutionException executionexception) {
             // Each typed failure below re-enables the verify button so the user can retry, and
             // shows a message specific to that failure.
             try {
                 // Rethrows the cause of the failure as its typed exception
                 loginfuture.rethrowCause(executionexception);
             }
             catch(ServerErrorException e)
             {
                 verifyButton.setEnabled(true);
                 showStatus(getString(FindDeviceResources.StringRes.unlock_error_server), true);
             }
             catch(IOException ioexception)
             {
                 verifyButton.setEnabled(true);
                 showStatus(getString(FindDeviceResources.StringRes.unlock_error_network), true);
                 // Network failures are also passed, with this page, to
                 // TimeUtils.handleSslTimeError in addition to the network message.
                 TimeUtils.handleSslTimeError(this, ioexception);
             }
             catch(BadAuthenticationException e)
             {
                 verifyButton.setEnabled(true);
                 showStatus(getString(FindDeviceResources.StringRes.unlock_bad_authentication), true);
             }
             catch(InvalidUserNameException e)
             {
                 verifyButton.setEnabled(true);
                 showStatus(getString(FindDeviceResources.StringRes.unlock_error_user_name), true);
             }
             catch(AccessDeniedException e)
             {
                 verifyButton.setEnabled(true);
                 showStatus(getString(FindDeviceResources.StringRes.unlock_access_denied), true);
             }
             catch(DeviceIdException e)
             {
                 verifyButton.setEnabled(true);
                 showStatus(getString(FindDeviceResources.StringRes.unlock_error_device_id), true);
             }
             catch(WrongVerificationCodeException e)
             {
                 // The entered code is left in the field, so the user can correct it rather than
                 // retype it.
                 verifyButton.setEnabled(true);
                 showStatus(getString(FindDeviceResources.StringRes.unlock_error_wrong_vcode), true);
             }
             catch(RemoteException remoteException)
             {
                 verifyButton.setEnabled(true);
                 showStatus(getString(FindDeviceResources.StringRes.unlock_error_rpc), true);
             }
        }
    }

    @Override
    public void onAction(int i, Object obj)
    {
        super.onAction(i, obj);
        // obj must be a NextVerificationLoginContext, or the cast throws ClassCastException. The
        // form is then reset to an empty code, an unchecked trust box and an enabled button for
        // the new attempt.
        loginContext = (Step1LoginContext.NextVerificationLoginContext) obj;
        vcodeEdit.setText(null);
        trustDeviceCheck.setChecked(false);
        verifyButton.setEnabled(true);
    }

    @Override
    public void onViewReady(View view)
    {
        super.onViewReady(view);
        // Views must be bound first, since bindListeners and configureViews both use the fields
        // that bindViews fills.
        bindViews();
        bindListeners();
        configureViews();
    }
}
