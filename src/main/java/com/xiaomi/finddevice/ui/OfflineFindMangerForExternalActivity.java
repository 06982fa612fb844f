/*
 * Opens the find-device status page or one of three dialogs for another component, chosen by the
 * intent action, and reports the outcome as an activity result. The status action opens
 * FindDeviceStatusActivity at once. The two guide actions build dialogs whose title, message and
 * button labels come from the intent extras, and the account action shows a dialog with fixed
 * resource text. Positive buttons lead to the status page, whose return finishes this activity
 * with RESULT_OK and the returned data. Negative buttons finish the activity directly, and a
 * missing or unknown action finishes it with RESULT_CANCELED.
 */
package com.xiaomi.finddevice.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.proxy.Logger;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.ui.findstatuspage.FindDeviceStatusActivity;

import miuix.appcompat.app.AlertDialog;

public class OfflineFindMangerForExternalActivity extends AppCompatActivity {
    public static final String ACTION_ACCOUNT_NOT_SUPPORT_FIND = "com.xiaomi.finddevice.ACCOUNT_NOT_SUPPORT_FIND";
    public static final String ACTION_OPEN_FIND_GUIDE = "com.xiaomi.finddevice.OPEN_FIND_GUIDE";
    public static final String ACTION_OPEN_FIND_STATUS = "com.xiaomi.finddevice.OPEN_FIND_STATUS";
    public static final String ACTION_OPEN_OFFLINE_FIND_GUIDE = "com.xiaomi.finddevice.OPEN_OFFLINE_FIND_GUIDE";
    public static final String EXTRA_DIALOG_MESSAGE = "dialogMessage";
    public static final String EXTRA_DIALOG_TITLE = "dialogTitle";
    public static final String EXTRA_NEGATIVE_BUTTON = "dialogNegativeButton";
    public static final String EXTRA_POSITIVE_BUTTON = "dialogPositiveButton";
    public static final int REQUEST_FIND_STATUS = 1;
    public static final String LOG_TAG = "OfflineFindMangerForExternalActivity_Log";

    public final void showAccountNotSupportDialog() {
        // The texts come from resources, not extras. The dialog is not cancelable, so its single
        // negative button is the only way out, and that button finishes the activity.
        new AlertDialog.Builder(this).setTitle(FindDeviceResources.StringRes.account_not_support_find_dialog_title).setMessage(FindDeviceResources.StringRes.account_not_support_find_dialog_message).setNegativeButton(FindDeviceResources.StringRes.account_not_support_find_dialog_negative_button, (dialog, which) -> onAccountNotSupportDismiss(dialog, which)).setCancelable(false).create().show();
    }

    public final void showFindGuideDialog(Intent intent) {
        // Both guide dialogs finish with RESULT_CANCELED when handed no intent, since all their
        // texts are read from its extras.
        if (intent == null) {
            Logger.warn(LOG_TAG, "Intent is null, finishing activity.");
            setResult(0);
            finish();
            return;
        }
        // Extras that are missing read as null and are passed to the builder unchanged.
        String title = intent.getStringExtra(EXTRA_DIALOG_TITLE);
        String message = intent.getStringExtra(EXTRA_DIALOG_MESSAGE);
        String positive = intent.getStringExtra(EXTRA_POSITIVE_BUTTON);
        String negative = intent.getStringExtra(EXTRA_NEGATIVE_BUTTON);
        new AlertDialog.Builder(this).setIcon(FindDeviceResources.Drawable2.application).setTitle(title).setMessage(message).setPositiveButton(positive, (dialog, which) -> onFindGuidePositive(dialog, which)).setNegativeButton(negative, (dialog, which) -> onFindGuideNegative(dialog, which)).setCancelable(false).create().show();
    }

    public final void showOfflineFindGuideDialog(Intent intent) {
        if (intent == null) {
            Logger.warn(LOG_TAG, "Intent is null, finishing activity.");
            setResult(0);
            finish();
            return;
        }
        String title = intent.getStringExtra(EXTRA_DIALOG_TITLE);
        String message = intent.getStringExtra(EXTRA_DIALOG_MESSAGE);
        String positive = intent.getStringExtra(EXTRA_POSITIVE_BUTTON);
        String negative = intent.getStringExtra(EXTRA_NEGATIVE_BUTTON);
        // The message goes into the tv_message view of a custom layout rather than through
        // setMessage. Inflating with a null parent leaves the view unattached until the dialog
        // takes it through setView.
        View view = LayoutInflater.from(this).inflate(FindDeviceResources.Layout.dialog_go_open_offline_find_guide, null);
        TextView txvMessage = (TextView) view.findViewById(FindDeviceResources.Id.tv_message);
        txvMessage.setText(message);
        new AlertDialog.Builder(this).setView(view).setTitle(title).setPositiveButton(positive, (dialog, which) -> onOfflineGuidePositive(dialog, which)).setNegativeButton(negative, (dialog, which) -> onOfflineGuideNegative(dialog, which)).setCancelable(false).create().show();
    }

    /**
     * None of the negative handlers calls setResult, so the caller receives the activity's default
     * result, RESULT_CANCELED.
     */
    public final void onAccountNotSupportDismiss(DialogInterface dialog, int which) {
        finish();
    }

    public final void onFindGuidePositive(DialogInterface dialog, int which) {
        openFindStatusPage();
    }

    public final void onFindGuideNegative(DialogInterface dialog, int which) {
        finish();
    }

    public final void onOfflineGuidePositive(DialogInterface dialog, int which) {
        openFindStatusPage();
    }

    public final void onOfflineGuideNegative(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Request code 1 matches REQUEST_FIND_STATUS. Unlike the equivalent call in
     * OfflineFindManageActivity, this intent carries no internal_jump extra.
     */
    public final void openFindStatusPage() {
        startActivityForResult(new Intent(this, FindDeviceStatusActivity.class), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(LOG_TAG, "onActivityResult called. Request code: " + requestCode + ", Result code: " + resultCode);
        switch (requestCode) {
            case 1:
                // Reports OK with the status page's data whatever resultCode it returned.
                setResult(RESULT_OK, data);
                finish();
                return;
            default:
                setResult(0);
                finish();
                return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        Logger.info(LOG_TAG, "onCreate called. Action: " + action);
        // The action is checked before the switch because switching on a null String throws
        // NullPointerException.
        if (action == null) {
            Logger.warn(LOG_TAG, "Intent action is null, finishing activity.");
            setResult(0);
            finish();
            return;
        }
        switch (action) {
            // The status action skips any dialog, and the activity stays open until
            // onActivityResult finishes it.
            case ACTION_OPEN_FIND_STATUS:
                openFindStatusPage();
                return;
            case ACTION_OPEN_FIND_GUIDE:
                showFindGuideDialog(getIntent());
                return;
            case ACTION_ACCOUNT_NOT_SUPPORT_FIND:
                showAccountNotSupportDialog();
                return;
            case ACTION_OPEN_OFFLINE_FIND_GUIDE:
                showOfflineFindGuideDialog(getIntent());
                return;
            default:
                Logger.warn(LOG_TAG, "Unknown action, finishing activity.");
                setResult(0);
                finish();
                return;
        }
    }
}
