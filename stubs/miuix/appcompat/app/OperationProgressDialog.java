// Stand-in for the miuix UI library's ProgressDialog of another library build, named
// OperationProgressDialog here by its use: the progress dialog shown while an open or close
// operation runs, with that build's short method name for setMessage. Built on ProgressDialog.
package miuix.appcompat.app;

import android.content.Context;

public class OperationProgressDialog extends ProgressDialog {

    public OperationProgressDialog(Context context) {
        super(context);
    }

    /** setMessage. */
    public void r(CharSequence message) {
        setMessage(message);
    }
}
