/*
 * A button view that holds a text label and a progress indicator, inflated from
 * view_progress_button into itself. Every constructor calls initViews, so the child views are
 * found before any setter can run. setEnabled also passes the state to the inner root layout.
 * setLoadingStatus only shows or hides the progress bar and does not disable the button; callers
 * disable it themselves.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xiaomi.finddevice.R;

import miuix.androidbasewidget.widget.ProgressBar;

public class ProgressButton extends LinearLayout {

    public ProgressBar progressBar;
    public TextView label;
    public LinearLayout rootLayout;

    public ProgressButton(Context context) {
        super(context);
        initViews();
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public final void initViews() {
        // attachToRoot is true, so the inflated children become children of this LinearLayout, and
        // the findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_progress_button, this, true);
        rootLayout = findViewById(R.id.rootView);
        label = findViewById(R.id.textView);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner root layout gets the same enabled state, so it follows when this view is
        // enabled or disabled.
        rootLayout.setEnabled(enabled);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setText(int resId) {
        label.setText(resId);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setLoadingStatus(boolean isLoading) {
        // GONE rather than INVISIBLE, so the progress bar takes no space while not loading.
        progressBar.setVisibility(isLoading ? VISIBLE : GONE);
    }
}
