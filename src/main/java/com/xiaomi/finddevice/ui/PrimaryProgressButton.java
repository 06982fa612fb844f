/*
 * A compound button that inflates its own layout holding a label and a progress bar. It forwards
 * text, colour, enabled state and loading state to those children. Every constructor calls
 * initViews, so the child fields are set before any setter can run.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xiaomi.finddevice.FindDeviceResources;

import miuix.androidbasewidget.widget.ProgressBar;

public class PrimaryProgressButton extends LinearLayout {
    public LinearLayout rootView;
    public TextView labelView;
    public ProgressBar progressBar;

    public PrimaryProgressButton(Context context) {
        super(context);
        initViews();
    }

    public PrimaryProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PrimaryProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // lookups below search them.
        LayoutInflater.from(getContext()).inflate(FindDeviceResources.Layout.view_primary_progress_button, this, true);
        this.rootView = findViewById(FindDeviceResources.Id.rootView);
        this.labelView = findViewById(FindDeviceResources.Id.textView);
        this.progressBar = findViewById(FindDeviceResources.Id.progressBar);
    }

    public void setText(String value) {
        this.labelView.setText(value);
    }

    public void setText(int resId) {
        this.labelView.setText(resId);
    }

    public void setTextColor(int color) {
        this.labelView.setTextColor(color);
    }

    /**
     * The enabled state is also pushed to the label, progress bar and inner root, because the
     * super call changes only this outer view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.labelView.setEnabled(enabled);
        this.progressBar.setEnabled(enabled);
        this.rootView.setEnabled(enabled);
    }

    public void setLoadingStatus(boolean isLoading) {
        // GONE is used rather than INVISIBLE, so the bar takes no space when not loading. The
        // label stays visible in both states.
        this.progressBar.setVisibility(isLoading ? VISIBLE : GONE);
    }
}
