// Stand-in for the miuix UI library class miuix.appcompat.app.p_2 (the AlertDialog of another library
// build, made by the builder k_2), built on AlertDialog.
package miuix.appcompat.app;

import android.content.Context;

public class p_2 extends AlertDialog {

    public p_2(Context context) {
        super(context);
    }
}
