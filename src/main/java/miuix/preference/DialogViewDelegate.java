/*
 * Lets a fragment supply and bind the dialog's content view, finish the builder, and ask for
 * keyboard adjustment.
 */
package miuix.preference;

import android.content.Context;
import android.view.View;

import miuix.appcompat.app.AlertDialog;

public interface DialogViewDelegate {
    void bindView(View view);

    View createView(Context context);

    void prepareBuilder(AlertDialog.AlertDialogBuilder alertDialogBuilder);

    boolean shouldAdjustSoftInput();
}
