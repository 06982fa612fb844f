// Stand-in for a miuix UI library dialog class, named MultiStepDialog here by its use: the dialog
// that the multi-step dialog controller shows its steps in. An AlertDialog whose buttons can stay
// open on click and can be shown or hidden, and a text line of its own above its view, built on
// AlertDialog (android.app.AlertDialog).
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MultiStepDialog extends AlertDialog {
    private final SparseArray<DialogInterface.OnClickListener> keepOpenListeners = new SparseArray<>();
    private boolean buttonsVisible = true;

    public MultiStepDialog(Context context) {
        super(context);
    }

    private TextView lineView;

    /** Sets the view; it comes under a text line of the dialog's own (getLineView()), hidden until set. */
    public void setCustomView(View view) {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        lineView = new TextView(getContext());
        lineView.setVisibility(View.GONE);
        panel.addView(lineView);
        panel.addView(view);
        setView(panel);
    }

    /** The dialog's text line above its view (the message view is getMessageView()). */
    public TextView getLineView() {
        return lineView;
    }

    /** Sets a button; with dismissOnClick false a click runs the listener, the dialog stays open. */
    public void setButton(int whichButton, CharSequence text, boolean dismissOnClick, DialogInterface.OnClickListener listener) {
        if (dismissOnClick) {
            setButton(whichButton, text, listener);
        } else {
            setButton(whichButton, text, (DialogInterface.OnClickListener) null);
            keepOpenListeners.put(whichButton, listener);
        }
    }

    /** The listener told when the dialog is cancelled. */
    public void setCancelListener(final DialogInterface.OnClickListener listener) {
        setOnCancelListener(dialog -> listener.onClick(dialog, 0));
    }

    /** Shows or hides the buttons. */
    public void setButtonsVisible(boolean visible) {
        buttonsVisible = visible;
        applyButtonsVisible();
    }

    /** The library's in-dialog loading row; the stand-in has none to show. */
    public void setLoadingVisible(boolean visible) {
    }

    private void applyButtonsVisible() {
        int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
        for (int w : which) {
            Button b = getButton(w);
            if (b != null && b.getText() != null && b.getText().length() > 0) {
                b.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < keepOpenListeners.size(); i++) {
            final int which = keepOpenListeners.keyAt(i);
            final DialogInterface.OnClickListener listener = keepOpenListeners.valueAt(i);
            Button button = getButton(which);
            if (button != null) {
                button.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(this, which);
                    }
                });
            }
        }
        applyButtonsVisible();
    }
}
