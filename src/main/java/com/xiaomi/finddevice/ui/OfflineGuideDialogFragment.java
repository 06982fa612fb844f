/*
 * Builds an alert dialog on the ConfirmDialogFragment base. Its positive button calls the
 * listener's onConfirm and its negative button calls onCancel, and each call is skipped when
 * getListener returns null. Button labels are resolved with getString. Unlike
 * EnableOfflineDialogFragment, no cancelable flag is set on the builder.
 */
package com.xiaomi.finddevice.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.finddevice.R;

import miuix.appcompat.app.AlertDialog;

public class OfflineGuideDialogFragment extends ConfirmDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.enable_offline_guid_title);
        builder.setMessage(R.string.enable_offline_guid_sub_title);
        builder.setPositiveButton(getString(R.string.enable_offline_guid_confirm), this::onConfirmClicked);
        builder.setNegativeButton(getString(R.string.enable_offline_guid_cancel), this::onCancelClicked);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * The listener is looked up when the button is clicked, so a listener set after the dialog is
     * built is still reached.
     */
    public final void onConfirmClicked(DialogInterface dialog, int which) {
        ConfirmDialogListener listener = getListener();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * This mirrors the confirm path with the same null check, and it only ever reaches onCancel.
     */
    public final void onCancelClicked(DialogInterface dialog, int which) {
        ConfirmDialogListener listener = getListener();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
