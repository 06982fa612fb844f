/*
 * Builds a two-button alert dialog on the ConfirmDialogFragment base and routes its clicks to the
 * listener returned by getListener. The positive button calls onConfirm and the negative one calls
 * onCancel. The dialog is marked cancelable on the builder.
 */
package com.xiaomi.finddevice.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.finddevice.R;

import miuix.appcompat.app.AlertDialog;

public class EnableOfflineDialogFragment extends ConfirmDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.enable_offline_title);
        builder.setMessage(R.string.enable_offline_message);
        builder.setPositiveButton(R.string.enable_offline_confirm, this::onConfirmClicked);
        builder.setNegativeButton(R.string.enable_offline_cancel, this::onCancelClicked);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * The listener is fetched when the button is clicked, not when the dialog is built. If there
     * is no listener, the click calls nothing.
     */
    private void onConfirmClicked(DialogInterface dialog, int which) {
        ConfirmDialogListener listener = getListener();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * This uses the same null check as the confirm path, and it only ever reaches onCancel.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        ConfirmDialogListener listener = getListener();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
