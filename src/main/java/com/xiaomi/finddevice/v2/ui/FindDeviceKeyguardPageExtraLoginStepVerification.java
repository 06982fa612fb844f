/*
 * Runs the keyguard login step where the user enters a second-step verification code.
 * onViewCreated finds and wires the views. Each onSwitchInto stores the
 * NextVerificationLoginContext from switchArgs and resets the code field, the trust box and the
 * button. Tapping verify checks that a code was entered, disables the button and starts a step-2
 * login through the passport controller. Its callback either sends the returned AccountInfo to
 * "UNLOCK" with code 16, or maps the failure to a warning and enables the button again. onAbort
 * cancels a pending login.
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
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidStep2codeException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.common.util.TimeUtil;
import com.xiaomi.passport.uicontroller.MiPassportLoginFuture;
import com.xiaomi.passport.uicontroller.MiPassportUIController;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class FindDeviceKeyguardPageExtraLoginStepVerification extends FindDeviceKeyguardPageExtraLoginSteps {
    private PassportGroupEditText mViewEtVcode;

    private CheckBox mViewTrustDevice;

    private Button mViewVerifyButton;

    /**
     * Non-null only while a step-2 login is pending; cleared in its callback or in onAbort.
     */
    private MiPassportLoginFuture.Step2LoginFuture mVerifyFuture;

    /**
     * Set on each entry; supplies the user id, step-1 token and meta login data for the step-2
     * request.
     */
    private Step1LoginContext.NextVerificationLoginContext mMetaLoginData;
    /**
     * Both are snapshotted from the views at tap time, so edits made while the request runs do not
     * affect it.
     */
    private boolean mTrust;
    private String mVCode;

    public FindDeviceKeyguardPageExtraLoginStepVerification(FindDeviceKeyguard fatherKeyguard, Bundle args) {
        super(fatherKeyguard, args);
    }

    @Override
    protected void onCreateExtraContentView(ViewGroup svRoot, LayoutInflater inflater) {
        // Inflated with attachToRoot true into the base class's container, during onCreateView, so
        // the views exist before onViewCreated runs findViews.
        inflater.inflate(R.layout.find_device_keyguard_page_extra_login_step_verification, svRoot, true);
    }

    @Override
    protected void onViewCreated(View viewRoot) {
        // The base call sets up the back button and status view first; the private findViews below
        // is a separate method from the base's private one, because private methods are not
        // overridden.
        super.onViewCreated(viewRoot);
        findViews();
        registerViewListeners();
        initViews();
    }

    @Override
    protected void onSwitchInto(int switchFromPageCode, Object switchArgs) {
        super.onSwitchInto(switchFromPageCode, switchArgs);

        // switchArgs must be a NextVerificationLoginContext; any other type throws
        // ClassCastException here.
        mMetaLoginData = (Step1LoginContext.NextVerificationLoginContext) switchArgs;
        mViewEtVcode.setText(null);
        mViewTrustDevice.setChecked(false);
        // The button is re-enabled because a previous attempt may have left the page with it
        // disabled.
        mViewVerifyButton.setEnabled(true);
    }

    @Override
    protected void onAbort() {
        super.onAbort();
        if (mVerifyFuture != null) {
            mVerifyFuture.cancel(true);
            mVerifyFuture = null;
        }
    }

    private void findViews() {
        mViewEtVcode = (PassportGroupEditText) findViewById(R.id.et_vcode);
        mViewTrustDevice = (CheckBox) findViewById(R.id.passport_trust_device);
        mViewVerifyButton = (Button) findViewById(R.id.btn_verify);
    }

    private void registerViewListeners() {
        mViewVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performVerify();
            }
        });
    }

    private void initViews() {
        mViewEtVcode.setStyle(PassportGroupEditText.Style.SingleItem);
    }

    private void performVerify() {
        // An empty code shows a warning and sends no request.
        if (!preVerifyCheck()) {
            return;
        }

        mTrust = mViewTrustDevice.isChecked();
        mVCode = mViewEtVcode.getText().toString();

        setStatusMessage(getString(R.string.passport_checking_vcode), false);
        // Disabled so a second request cannot start while one is pending; every failure branch
        // below enables it again.
        mViewVerifyButton.setEnabled(false);

        Step2LoginParams step2LoginParams = new Step2LoginParams.Builder()
                .setUserId(mMetaLoginData.userId)
                .setServiceId("micloudfind")
                .setStep1Token(mMetaLoginData.step1Token)
                .setMetaLoginData(mMetaLoginData.metaLoginData)
                .setTrust(mTrust)
                .setStep2code(mVCode)
                .build();
        mVerifyFuture = MiPassportUIController.getForMiuiSystemAccountService(getApplicationContext()).loginByStep2(step2LoginParams, new MiPassportLoginFuture.Step2LoginUICallback() {
            @Override
            protected void call(MiPassportLoginFuture.Step2LoginFuture future) {
                // Cleared before handling the result so a later onAbort does not cancel a finished
                // future.
                mVerifyFuture = null;
                processVerifyResult(future);
            }
        });
    }

    private void processVerifyResult(MiPassportLoginFuture.Step2LoginFuture future) {
        try {
            AccountInfo accountInfo = future.get();
            // A successful step-2 login ends the step and hands the account to the unlock page.
            getKeyguard().switchToPage("UNLOCK", 16, new FindDeviceKeyguardPageUnlock.LoginResult(accountInfo));

        } catch (InterruptedException e) {
            mViewVerifyButton.setEnabled(true);
            setStatusMessage(getString(R.string.unlock_error_interrupted), true);

        } catch (ExecutionException e) {
            try {
                // Each rethrown cause maps to its own warning; for example, a wrong code raises
                // InvalidStep2codeException and shows unlock_error_wrong_vcode, while the button
                // is enabled for another try.
                future.interpretExecutionException(e);
            } catch (InvalidResponseException e1) {
                mViewVerifyButton.setEnabled(true);
                setStatusMessage(getString(R.string.unlock_error_server), true);
            } catch (IOException e1) {
                mViewVerifyButton.setEnabled(true);
                setStatusMessage(getString(R.string.unlock_error_network), true);
                // The network error and this page are passed to TimeUtil after the warning is
                // shown.
                TimeUtil.correctTimeIfNecessaryOnNetworkError(this, e1);
            } catch (InvalidCredentialException e1) {
                mViewVerifyButton.setEnabled(true);
                setStatusMessage(getString(R.string.unlock_bad_authentication), true);
            } catch (InvalidUserNameException e1) {
                mViewVerifyButton.setEnabled(true);
                setStatusMessage(getString(R.string.unlock_error_user_name), true);
            } catch (AccessDeniedException e1) {
                mViewVerifyButton.setEnabled(true);
                setStatusMessage(getString(R.string.unlock_access_denied), true);
            } catch (IllegalDeviceException e1) {
                mViewVerifyButton.setEnabled(true);
                setStatusMessage(getString(R.string.unlock_error_device_id), true);
            } catch (InvalidStep2codeException e1) {
                mViewVerifyButton.setEnabled(true);
                setStatusMessage(getString(R.string.unlock_error_wrong_vcode), true);
            } catch (RemoteException e1) {
                mViewVerifyButton.setEnabled(true);
                setStatusMessage(getString(R.string.unlock_error_rpc), true);
            }
        }
    }

    private boolean preVerifyCheck() {
        // TextUtils.isEmpty is true for null or zero length, so a code of only spaces still passes
        // this check.
        if (TextUtils.isEmpty(mViewEtVcode.getText())) {
            setStatusMessage(getString(R.string.passport_error_empty_vcode), true);
            return false;
        }

        return true;
    }
}
