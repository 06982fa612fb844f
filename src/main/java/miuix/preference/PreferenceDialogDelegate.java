/*
 * Builds preference dialogs with the miuix alert builder on behalf of a preference dialog
 * fragment. createDialog reads the title, icon, button texts and message from the fragment's
 * preference. It then calls the view delegate to create, bind and finish the content, and may
 * finally set the window's soft-input mode.
 */
package miuix.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.preference.DialogPreference;

import miuix.appcompat.app.AlertDialog;

public class PreferenceDialogDelegate {
    public androidx.preference.PreferenceDialogFragmentCompat preferenceOwner;
    public DialogViewDelegate viewDelegate;

    public PreferenceDialogDelegate(DialogViewDelegate viewDelegate, androidx.preference.PreferenceDialogFragmentCompat preferenceOwner) {
        this.viewDelegate = viewDelegate;
        this.preferenceOwner = preferenceOwner;
    }

    public Dialog createDialog(Bundle savedInstanceState) {
        Context context = this.preferenceOwner.getContext();
        DialogPreference preference = this.preferenceOwner.getPreference();
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(context);
        // With no preference the builder is left untouched, so an empty dialog is still returned.
        if (preference == null) {
            Log.w("PreferenceDialogFragmentCompatDelegate", "Associated preference is null. Cannot create a valid dialog.");
        } else {
            DialogBuilder dialogBuilder = new DialogBuilder(context, builder);
            dialogBuilder.setTitle(preference.getDialogTitle());
            dialogBuilder.setIcon(preference.getDialogIcon());
            // The owner fragment is the click listener, so it learns which button closed the
            // dialog.
            dialogBuilder.setPositiveButton(preference.getPositiveButtonText(), this.preferenceOwner);
            dialogBuilder.setNegativeButton(preference.getNegativeButtonText(), this.preferenceOwner);
            View contentView = this.viewDelegate.createView(context);
            // The dialog message is used only when the delegate gives no view.
            if (contentView != null) {
                this.viewDelegate.bindView(contentView);
                dialogBuilder.setView(contentView);
            } else {
                dialogBuilder.setMessage(preference.getDialogMessage());
            }
            // Runs last so the fragment's own builder changes follow the defaults set above.
            this.viewDelegate.prepareBuilder(builder);
        }
        AlertDialog dialog = builder.create();
        if (this.viewDelegate.shouldAdjustSoftInput()) {
            adjustSoftInput(dialog);
        }
        return dialog;
    }

    public final void adjustSoftInput(Dialog dialog) {
        // keep the soft keyboard shown while the dialog is open
        dialog.getWindow().setSoftInputMode(5);
    }
}
