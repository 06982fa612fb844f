// Stand-in for the miuix UI library's AlertDialog of another library build, named ConfirmDialog
// here by its use: the confirm dialog that ConfirmDialogBuilder makes. Built on AlertDialog.
package miuix.appcompat.app;

import android.content.Context;

public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
