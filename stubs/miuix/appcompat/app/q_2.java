// Stand-in for the miuix UI library class miuix.appcompat.app.q_2 (an AlertDialog of another library
// build, with its Builder a_2), built on AlertDialog.
package miuix.appcompat.app;

import android.content.Context;

public class q_2 extends AlertDialog {

    public q_2(Context context) {
        super(context);
    }

    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context) {
            super(context);
        }

        /** setTitle. */
        @Override
        public a_2 g0(CharSequence title) {
            setTitle(title);
            return this;
        }
    }
}
