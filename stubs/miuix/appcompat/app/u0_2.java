// Stand-in for the miuix UI library class miuix.appcompat.app.u0_2 (a dialog of the library), built on
// AlertDialog.
package miuix.appcompat.app;

import android.content.Context;

public class u0_2 extends AlertDialog {

    public u0_2(Context context) {
        super(context);
    }
}
