// Stand-in for a dialog class of the miuix UI library, named DetailDialog here by its use: the
// dialog a device detail view keeps and dismisses when it is detached (the other device detail
// view keeps an AlertDialog in that field). Built on AlertDialog.
package miuix.appcompat.app;

import android.content.Context;

public class DetailDialog extends AlertDialog {

    public DetailDialog(Context context) {
        super(context);
    }
}
