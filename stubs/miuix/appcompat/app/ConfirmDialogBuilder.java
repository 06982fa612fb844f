// Stand-in for the miuix UI library's AlertDialog builder of another library build, named
// ConfirmDialogBuilder here by its use: it builds the confirm dialogs (ConfirmDialog) of the open
// and close flows, with that build's short method names. Built on AlertDialog.Builder.
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialogBuilder extends AlertDialog.Builder {

    public ConfirmDialogBuilder(Context context) {
        super(context);
    }

    /** setTitle. */
    public ConfirmDialogBuilder w(int titleId) {
        setTitle(titleId);
        return this;
    }

    /** setMessage. */
    public ConfirmDialogBuilder j(int messageId) {
        setMessage(messageId);
        return this;
    }

    public ConfirmDialogBuilder k(CharSequence message) {
        setMessage(message);
        return this;
    }

    /** setPositiveButton. */
    public ConfirmDialogBuilder s(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    /** setNegativeButton. */
    public ConfirmDialogBuilder m(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
        return this;
    }

    /** A look option of the library called before create; the stand-in's look does not change. */
    public ConfirmDialogBuilder d() {
        return this;
    }

    @Override
    AlertDialog newDialog() {
        return new ConfirmDialog(context);
    }

    /** create. */
    public ConfirmDialog a() {
        return (ConfirmDialog) create();
    }
}
