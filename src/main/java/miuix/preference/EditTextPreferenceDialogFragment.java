/*
 * Shows an edit-text preference dialog built with the miuix alert builder instead of the appcompat
 * one. onCreateDialog hands the work to a PreferenceDialogDelegate. That delegate calls back into
 * this fragment through the anonymous view delegate to create and bind the view and to finish the
 * builder. The appcompat builder hook is closed off by throwing.
 */
package miuix.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import miuix.appcompat.app.AlertDialog;

public class EditTextPreferenceDialogFragment extends androidx.preference.EditTextPreferenceDialogFragmentCompat {
    /**
     * Must be initialised before dialogHelper below, since field initialisers run in order and the
     * helper keeps this reference.
     */
    public DialogViewDelegate viewDelegate = new DialogViewDelegate() {
        @Override
        public View createView(Context context) {
            View dialogView = EditTextPreferenceDialogFragment.this.onCreateDialogView(context);
            return dialogView;
        }

        @Override
        public void bindView(View dialogView) {
            EditTextPreferenceDialogFragment.this.onBindDialogView(dialogView);
        }

        @Override
        public void prepareBuilder(AlertDialog.AlertDialogBuilder builder) {
            EditTextPreferenceDialogFragment.this.prepareBuilder(builder);
        }

        @Override
        public boolean shouldAdjustSoftInput() {
            // Returning true makes the helper call adjustSoftInput on the created dialog for the
            // text field.
            return true;
        }
    };
    public PreferenceDialogDelegate dialogHelper = new PreferenceDialogDelegate(this.viewDelegate, this);

    public static EditTextPreferenceDialogFragment newInstance(String key) {
        EditTextPreferenceDialogFragment fragment = new EditTextPreferenceDialogFragment();
        Bundle b = new Bundle(1);
        // The base fragment finds its preference through this argument.
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public final void onPrepareDialogBuilder(androidx.appcompat.app.AlertDialog.Builder builder) {
        throw new UnsupportedOperationException("using miuix builder instead");
    }

    public void prepareBuilder(AlertDialog.AlertDialogBuilder builder) {
        super.onPrepareDialogBuilder(new DialogBuilder(getContext(), builder));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return this.dialogHelper.createDialog(savedInstanceState);
    }
}
