// Stand-in for the miuix UI library's ProgressDialog of another library build, named
// OperationProgressDialog here by its use: the progress dialog shown while an open or close
// operation runs. Built on ProgressDialog.
package miuix.appcompat.app;

import android.content.Context;

public class OperationProgressDialog extends ProgressDialog {

    public OperationProgressDialog(Context context) {
        super(context);
    }
}
