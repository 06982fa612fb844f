/*
 * A transparent, edge-to-edge activity that runs one social-platform authorization and reports the
 * outcome through a binder callback. createIntent puts a platform key, a package name and the
 * SNSAuthResponse wrapper into extras. onCreate reads them back, builds an ActivityAuthHandler
 * through SnsAuthManager and calls authorize with this activity as the listener. Every lifecycle
 * step and each activity result is passed on to that handler. Each of the four listener methods
 * passes its result to the remote callback and then finishes the activity.
 */
package com.xiaomi.account.sns.master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import account.sns.SnsAuthManager;

import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthResponse;
import com.xiaomi.account.sns.lib.SNSAuthResult;

import xiaomi.sns.auth.ActivityAuthHandler;
import xiaomi.sns.auth.ISNSAuthResponse;
import xiaomi.sns.auth.SnsAuthListener;
import xiaomi.sns.auth.SnsPlatform;

public class SNSAuthProxyActivity extends Activity implements SnsAuthListener {

    public static final String TAG = "SNSAuthProxyActivity";

    public static final String SNS_TYPE_KEY = "sns_type_key";
    public static final String SID_KEY = "sid";
    public static final String AUTH_RESPONSE_KEY = "sns_auth_response";

    /**
     * Set in onCreate before any early return, so the lifecycle overrides below can call it even
     * when onCreate finishes early.
     */
    public ActivityAuthHandler helper;
    /**
     * Receiver for the outcome, taken from the AUTH_RESPONSE_KEY extra in onCreate.
     */
    public ISNSAuthResponse callback;

    public static Intent createIntent(Context packageContext, String callingPkg,
            SnsPlatform snsPlatform, SNSAuthResponse callback) {
        Intent intent = new Intent(packageContext, SNSAuthProxyActivity.class);
        intent.putExtra(SNS_TYPE_KEY, snsPlatform.nameForKey);
        // The caller's package name goes under the sid key; onCreate passes it as the second
        // argument to createAuthProvider.
        intent.putExtra(SID_KEY, callingPkg);
        // SNSAuthResponse is Parcelable, so the callback's binder travels inside the intent.
        intent.putExtra(AUTH_RESPONSE_KEY, callback);
        return intent;
    }

    @Override
    public void onSuccess(SNSAuthResult result) {
        try {
            // A RemoteException is only printed; the activity finishes whether or not delivery
            // succeeded.
            callback.onSuccess(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onFinish() {
        try {
            callback.onFinish();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onError(SNSAuthError error) {
        try {
            callback.onError(error);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onCancel() {
        try {
            callback.onCancel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gives the handler the results of any activity it started during authorize.
        helper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lays the window out behind transparent status and navigation bars.
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        final Intent intent = getIntent();
        // The handler is built before the callback is read, so onStart and later steps have a
        // helper even if onCreate stops early.
        helper = SnsAuthManager.createAuthProvider(this, intent.getStringExtra(SNS_TYPE_KEY),
                intent.getStringExtra(SID_KEY));
        helper.onCreate(this, savedInstanceState);

        try {
            // If the extra cannot be cast, there is no receiver to notify, so the failure is only
            // logged and the activity finishes.
            callback = ((SNSAuthResponse) intent.getParcelableExtra(AUTH_RESPONSE_KEY)).callback;
        } catch (ClassCastException e) {
            Log.i(TAG, Log.getStackTraceString(e));
            finish();
            return;
        }
        // Saved state means the activity is being recreated; the earlier authorize run is reported
        // as a cancel rather than started again.
        if (savedInstanceState != null) {
            onCancel();
            return;
        }

        helper.authorize(this, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window gains focus, a cancel goes to the remote callback and the activity
        // finishes, so a real outcome must arrive before this window regains focus.
        if (hasFocus) {
            onCancel();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations closes the proxy with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle step calls the superclass first, then passes the same step to helper.
        helper.onStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        helper.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        helper.onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helper.onDestroy(this);
    }
}
