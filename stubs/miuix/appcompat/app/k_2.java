// Stand-in for the miuix UI library class miuix.appcompat.app.k_2 (the AlertDialog builder of another
// library build, making p_2), built on AlertDialog.Builder.
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class k_2 extends AlertDialog.Builder {

    public k_2(Context context) {
        super(context);
    }

    /** setTitle. */
    public k_2 w(int titleId) {
        setTitle(titleId);
        return this;
    }

    /** setMessage. */
    public k_2 j(int messageId) {
        setMessage(messageId);
        return this;
    }

    public k_2 k(CharSequence message) {
        setMessage(message);
        return this;
    }

    /** setPositiveButton. */
    public k_2 s(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    /** setNegativeButton. */
    public k_2 m(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
        return this;
    }

    /** A look option of the library called before create; the stand-in's look does not change. */
    public k_2 d() {
        return this;
    }

    @Override
    AlertDialog newDialog() {
        return new p_2(context);
    }

    /** create. */
    public p_2 a() {
        return (p_2) create();
    }
}
