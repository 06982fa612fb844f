// Stand-in for the miuix UI library class miuix.appcompat.app.I_2 (the ProgressDialog of another
// library build), built on ProgressDialog.
package miuix.appcompat.app;

import android.content.Context;

public class I_2 extends ProgressDialog {

    public I_2(Context context) {
        super(context);
    }

    /** setMessage. */
    public void r(CharSequence message) {
        setMessage(message);
    }
}
