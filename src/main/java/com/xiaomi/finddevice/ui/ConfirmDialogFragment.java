/*
 * Base for confirm dialogs that pass their outcome to an optional ConfirmDialogListener.
 * Subclasses build the dialog and route button clicks to the listener. onStart adds the cancel
 * path, so a cancel of the dialog (such as a back press) also reaches onCancel through
 * dispatchCancel.
 */
package com.xiaomi.finddevice.ui;

import android.content.DialogInterface;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import miuix.appcompat.app.AlertDialog;

public abstract class ConfirmDialogFragment extends DialogFragment {

    public ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    @Nullable
    public ConfirmDialogListener getListener() {
        return listener;
    }

    /**
     * Runs from the dialog's cancel callback. When no listener has been set, the cancel reaches no
     * one.
     */
    public final void dispatchCancel(DialogInterface dialog) {
        ConfirmDialogListener listener = getListener();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast assumes every subclass builds a miuix AlertDialog. When getDialog returns null,
        // no cancel listener is set.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setOnCancelListener((dialogInterface) -> dispatchCancel(dialogInterface));
        }
    }
}
