/*
 * Shows a full-screen system-alert overlay whose button stops the running noise service, but only
 * once the device is unlocked. onCreate inflates the layout into the root view supplied by the
 * superclass, then looks up the button, attaches its click handler and adjusts the layout. The
 * root is padded for side display cutouts and the navigation bar. On the first layout pass the
 * dialog is positioned and its width capped; on the next pass it is made visible.
 */
package com.xiaomi.finddevice.v2.command;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.common.util.MiuiBuild;
import com.xiaomi.finddevice.v2.ui.PowerfulKeyguard;
import com.xiaomi.finddevice.v2.utils.NavBarUtils;
import app.bluetooth.DimensionUtils;

public class StopNoisingWindow extends PowerfulKeyguard {
    private TextView mStopButton;

    public StopNoisingWindow(Context context, Bundle extras) {
        super(context, extras);
    }

    @Override
    protected void onCreate(Bundle extras, Configuration configuration) {
        // The superclass receives null rather than the given configuration.
        super.onCreate(extras, null);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.find_device_stop_noising, getRootView(), false));

        // findViews must run first, because registerViewListeners dereferences mStopButton, which
        // stays null until then.
        findViews();
        registerViewListeners();
        initViews();
    }

    private void findViews() {
        mStopButton = (TextView) findViewById(R.id.stop_noising_button);
    }

    private void registerViewListeners() {
        mStopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyguardManager km = (KeyguardManager) StopNoisingWindow.this
                        .getSystemService(Context.KEYGUARD_SERVICE);
                // While the keyguard is locked the click is ignored, so the noise can only be
                // stopped after unlocking.
                if (km.isKeyguardLocked()) {
                    return;
                }

                NoiseService.stopNoiseService(StopNoisingWindow.this);
            }
        });
    }

    private void initViews() {
        // Cutout queries exist only from API 29 (Q); on older releases both insets fall back to 0.
        DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? getSystemService(WindowManager.class).getDefaultDisplay().getCutout() : null;
        int cutoutLeft;
        int cutoutRight;
        if (cutout != null) {
            // Example: a left cutout 80 px wide on a root with 16 px left padding gives a left
            // padding of 96 px.
            cutoutLeft = cutout.getBoundingRectLeft().width();
            cutoutRight = cutout.getBoundingRectRight().width();
        } else {
            cutoutLeft = 0;
            cutoutRight = 0;
        }
        final View root = findViewById(R.id.root);
        // The navigation bar height is added to the bottom padding so the bottom-aligned dialog
        // sits above the bar.
        root.setPadding(root.getPaddingLeft() + cutoutLeft, root.getPaddingTop(),
                root.getPaddingRight() + cutoutRight,
                root.getPaddingBottom() + NavBarUtils.getNavBarHeight(getApplicationContext()));

        // The dialog's real width is known only after layout, so positioning and width capping
        // wait for a global layout pass.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final View dialog = root.findViewById(R.id.dialog);
                RelativeLayout.LayoutParams dialogLayoutParams =
                        (RelativeLayout.LayoutParams) dialog.getLayoutParams();
                if (MiuiBuild.IS_TABLET) {
                    dialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    dialogLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    dialogLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                // Example: at density 2.0, 360 dp is 720 px, so a dialog measured at 1080 px is
                // narrowed to 720 px, while a 600 px dialog keeps its width.
                int maxWidth = (int) DimensionUtils.dpToPx(getApplicationContext(), 360.0F);
                if (dialog.getWidth() > maxWidth) {
                    dialogLayoutParams.width = maxWidth;
                }
                dialog.setLayoutParams(dialogLayoutParams);

                // Removing the listener makes this run once; setLayoutParams triggers another
                // layout, which would otherwise call it again.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // This fires on the layout pass caused by setLayoutParams, so the dialog is
                // revealed only at its final position and width.
                root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        dialog.setVisibility(View.VISIBLE);
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }});
           }
        });
    }

    @Override
    protected WindowManager.LayoutParams buildWindowLayoutParams() {
        WindowManager.LayoutParams params = super.buildWindowLayoutParams();
        // The window is a full-screen system alert anchored to the bottom, and it keeps the flags
        // set by the superclass.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.flags |= 0x8c000000;
        // SCREEN_ORIENTATION_BEHIND takes the orientation of whatever is shown beneath this
        // window.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        return params;
    }

    @Override
    protected ViewGroup buildRootView() {
        ViewGroup root = super.buildRootView();
        // The root fills the screen, so this colour dims everything around the dialog.
        root.setBackgroundColor(getResources().getColor(R.color.stop_noising_window_dim_bg_color));
        return root;
    }
}
