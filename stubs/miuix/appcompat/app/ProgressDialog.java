// Stand-in for the miuix UI library class miuix.appcompat.app.ProgressDialog, built on AlertDialog
// (android.app.AlertDialog): a message beside a spinning android.widget.ProgressBar, or a horizontal bar.
package miuix.appcompat.app;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends AlertDialog {
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    private int progressStyle = STYLE_SPINNER;
    private CharSequence progressMessage;
    private TextView messageView;
    private ProgressBar progressBar;
    private int max = 100;
    private int progress;

    public ProgressDialog(Context context) {
        super(context);
    }

    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    @Override
    public void setMessage(CharSequence message) {
        progressMessage = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setMax(int max) {
        this.max = max;
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ProgressBar bar = progressStyle == STYLE_HORIZONTAL
                ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                : new ProgressBar(context);
        bar.setIndeterminate(progressStyle != STYLE_HORIZONTAL);
        bar.setMax(max);
        bar.setProgress(progress);
        progressBar = bar;
        layout.addView(bar);
        messageView = new TextView(context);
        messageView.setPadding(pad / 2, 0, 0, 0);
        messageView.setText(progressMessage);
        layout.addView(messageView);
        setView(layout);
        super.onCreate(savedInstanceState);
    }
}
