/*
 * Carries the result of one share-switch update back to FindFamilyMemberDetailView. Each outcome
 * is posted through the switch view so it runs on the UI thread, and the progress dialog shown for
 * that request is dismissed. Success redraws the location text and reports the resulting text as
 * page_status; failure shows a toast and flips the switch back to its state before the tap.
 */
package com.xiaomi.finddevice.ui;

import android.widget.Toast;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness;

import java.util.HashMap;
import java.util.Map;

import miuix.appcompat.app.ProgressDialog;

import app.stat.StatTracker;

public class ShareUpdateCallback implements SharedMemberBusiness.UpdateCallback {

    public final FindFamilyMemberDetailView detailView;
    public final ProgressDialog progressDialog;
    /**
     * The checked state the user chose; on failure the switch is set to its opposite.
     */
    public final boolean isChecked;

    public ShareUpdateCallback(FindFamilyMemberDetailView detailView, ProgressDialog progressDialog, boolean isChecked) {
        this.detailView = detailView;
        this.progressDialog = progressDialog;
        this.isChecked = isChecked;
    }

    @Override
    public void onSuccess() {
        FindFamilyMemberDetailView.getShareSwitch(detailView).post(() -> onUpdateSucceeded(progressDialog));
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
        FindFamilyMemberDetailView.getShareSwitch(detailView).post(() -> onUpdateFailed(progressDialog, isChecked));
    }

    public final void onUpdateSucceeded(ProgressDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // Redraws the location text, which depends on the switch state, before reading it for the
        // exposure event.
        FindFamilyMemberDetailView.updateLocationFor(detailView, detailView.familyInfo.getAddress(), detailView.familyInfo.getInfoTime());

        CharSequence text = (FindFamilyMemberDetailView.getLocationText(detailView) != null && FindFamilyMemberDetailView.getLocationText(detailView).getText() != null) ? FindFamilyMemberDetailView.getLocationText(detailView).getText() : "";
        Map<String, Object> params = new HashMap<>();
        params.put("page_status", text.toString());
        StatTracker.getInstance().trackExpose("expose_detail_page", params);
    }

    public final void onUpdateFailed(ProgressDialog dialog, boolean isChecked) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(FindFamilyMemberDetailView.getViewContext(detailView), R.string.update_share_location_failed, Toast.LENGTH_LONG).show();
        // The listener is removed around the revert so setting the switch back does not start
        // another update request, then the view's own listener is restored.
        FindFamilyMemberDetailView.getShareSwitch(detailView).setOnCheckedChangeListener(null);
        FindFamilyMemberDetailView.getShareSwitch(detailView).setChecked(!isChecked);
        FindFamilyMemberDetailView.getShareSwitch(detailView).setOnCheckedChangeListener(FindFamilyMemberDetailView.getSwitchCheckedListener(detailView));
    }
}
