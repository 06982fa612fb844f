// Stand-in for the miuix UI library class miuix.appcompat.app.AlertDialog (and its Builder), built on
// androidx.appcompat.app.AlertDialog. The Builder keeps the library's short method names that the
// code calls, and the androidx names where the code uses those.
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlertDialog extends androidx.appcompat.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The message view. */
    public TextView c() {
        return findViewById(android.R.id.message);
    }

    /** getButton. */
    public Button q(int whichButton) {
        return getButton(whichButton);
    }

    public static class Builder {
        final Context context;
        final int themeResId;
        CharSequence title;
        CharSequence message;
        int iconId;
        Drawable icon;
        View view;
        boolean cancelable = true;
        CharSequence positiveText;
        DialogInterface.OnClickListener positiveListener;
        CharSequence negativeText;
        DialogInterface.OnClickListener negativeListener;
        CharSequence neutralText;
        DialogInterface.OnClickListener neutralListener;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;
        DialogInterface.OnKeyListener onKeyListener;
        final List<CharSequence> extraTexts = new ArrayList<>();
        final List<DialogInterface.OnClickListener> extraListeners = new ArrayList<>();
        final List<Integer> extraWhich = new ArrayList<>();

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Context getContext() {
            return context;
        }

        /** Adds a button to the list under the message; a click reports which and closes the dialog. */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener, int which) {
            extraTexts.add(text);
            extraListeners.add(listener);
            extraWhich.add(which);
            return this;
        }

        /** A look flag of the library (m and w); the stand-in's look does not change with it. */
        public Builder m(boolean flag) {
            return this;
        }

        public Builder w(boolean flag) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder n(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder x(int iconId) {
            return setIcon(iconId);
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder E(int messageId) {
            return setMessage(messageId);
        }

        public Builder F(CharSequence message) {
            return setMessage(message);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder J(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, listener);
        }

        public Builder K(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            neutralText = context.getText(textId);
            neutralListener = listener;
            return this;
        }

        public Builder L(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(textId, listener);
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            onCancelListener = listener;
            return this;
        }

        public Builder O(DialogInterface.OnCancelListener listener) {
            return setOnCancelListener(listener);
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            onKeyListener = listener;
            return this;
        }

        public Builder T(DialogInterface.OnKeyListener listener) {
            return setOnKeyListener(listener);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder W(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public Builder X(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder f0(int titleId) {
            return setTitle(titleId);
        }

        public Builder g0(CharSequence title) {
            return setTitle(title);
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder k0(View view) {
            return setView(view);
        }

        AlertDialog newDialog() {
            return new AlertDialog(context, themeResId);
        }

        public AlertDialog create() {
            final AlertDialog dialog = newDialog();
            apply(dialog);
            return dialog;
        }

        void apply(final AlertDialog dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            } else if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            View content = view;
            if (!extraTexts.isEmpty()) {
                LinearLayout list = new LinearLayout(context);
                list.setOrientation(LinearLayout.VERTICAL);
                if (content != null) {
                    list.addView(content);
                }
                for (int i = 0; i < extraTexts.size(); i++) {
                    final DialogInterface.OnClickListener listener = extraListeners.get(i);
                    final int which = extraWhich.get(i);
                    Button button = new Button(context);
                    button.setText(extraTexts.get(i));
                    button.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    });
                    list.addView(button);
                }
                content = list;
            }
            if (content != null) {
                dialog.setView(content);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            dialog.setOnKeyListener(onKeyListener);
        }

        public AlertDialog f() {
            return create();
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public AlertDialog l0() {
            return show();
        }
    }
}
