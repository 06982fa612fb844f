// Stand-in for the miuix UI library's AlertDialog of another library build, named NoticeDialog here
// by its use: the notice that the account association step shows, made by its Builder (that build's
// AlertDialog builder). Built on AlertDialog.
package miuix.appcompat.app;

import android.content.Context;

public class NoticeDialog extends AlertDialog {

    public NoticeDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }
    }
}
