// Stand-in for the miuix UI library's AlertDialog builder of another library build, named
// ConfirmDialogBuilder here by its use: it builds the confirm dialogs (ConfirmDialog) of the open
// and close flows. Built on AlertDialog.Builder.
package miuix.appcompat.app;

import android.content.Context;

public class ConfirmDialogBuilder extends AlertDialog.Builder {

    public ConfirmDialogBuilder(Context context) {
        super(context);
    }

    /** A look option of the library called before create; the stand-in's look does not change. */
    public ConfirmDialogBuilder d() {
        return this;
    }

    @Override
    AlertDialog newDialog() {
        return new ConfirmDialog(context);
    }

    @Override
    public ConfirmDialog create() {
        return (ConfirmDialog) super.create();
    }
}
