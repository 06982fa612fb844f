/*
 * Shows a full-screen, dimmed system-alert window with a stop-noise button, built on
 * PowerfulKeyguard. The constructor reads the operator and source device name from the bundle.
 * onCreate inflates the layout, then runs findViews, setupListeners and setupLayout; the last two
 * use the views the first one found. setupLayout fills in the message and pads the root for
 * display cutouts or the navigation bar. After layout it positions and width-caps the dialog, then
 * makes it visible. Tapping stop while the device is locked does nothing; otherwise NoiseBusiness
 * stops the noise and reports.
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

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;

import com.xiaomi.finddevice.v2.ui.PowerfulKeyguard;
import com.xiaomi.finddevice.v2.utils.DeviceUtils;
import com.xiaomi.finddevice.v2.utils.NavBarUtils;

import app.device.common.RegionConfig;
import app.bluetooth.DimensionUtils;

public class StopNoiseWindow extends PowerfulKeyguard {
    public TextView titleView;
    public TextView contentView;
    public TextView stopButton;
    public String operator;
    public String sourceDeviceName;

    public final void findViews() {
        stopButton = (TextView) findViewById(FindDeviceResources.Id.stop_noising_button);
        titleView = (TextView) findViewById(FindDeviceResources.Id.stop_noising_title);
        contentView = (TextView) findViewById(FindDeviceResources.Id.stop_noising_content);
    }

    public StopNoiseWindow(Context ctx, Bundle data) {
        super(ctx, data);

        // A null bundle leaves both strings null, so the layout's own content text is kept.
        if (data != null) {
            operator = data.getString("operator");
            sourceDeviceName = data.getString("source_device_name");
        }
    }

    public final void setupLayout() {
        int padding_bottom = 0;
        WindowManager wm = getSystemService(WindowManager.class);
        int cutoutLeft = 0;
        int cutoutRight = 0;
        // Cutout insets are read only on Android 10 and later; older releases keep both widths at
        // 0 and take the non-cutout path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayCutout cutout = wm.getDefaultDisplay().getCutout();
            if (cutout != null) {
                cutoutLeft = cutout.getBoundingRectLeft().width();
                cutoutRight = cutout.getBoundingRectRight().width();
            }
        }
        // A null operator skips setting text. A device name selects the with-device string, and
        // tablets use the pad variants.
        if(operator != null) {
            String contentText = "";
            if (sourceDeviceName != null) {
                if (RegionConfig.isTablet) {
                    contentText = getString(FindDeviceResources.StringRes.stop_noising_content_with_device_pad, operator, sourceDeviceName);
                } else {
                    contentText = getString(FindDeviceResources.StringRes.stop_noising_content_with_device, operator, sourceDeviceName);
                }
            } else {
                if (RegionConfig.isTablet) {
                    contentText = getString(FindDeviceResources.StringRes.stop_noising_content_without_device_pad, operator);
                } else {
                    contentText = getString(FindDeviceResources.StringRes.stop_noising_content_without_device, operator);
                }
            }
            contentView.setText(contentText);
        }
        View gap_view = findViewById(FindDeviceResources.Id.root);
        // A cutout on either side switches to the out-of-screen button style, hides the title and
        // uses a fixed bottom padding from resources instead of the navigation bar height.
        if (cutoutLeft > 0 || cutoutRight > 0) {
            stopButton.setBackgroundResource(FindDeviceResources.Drawable2.highlight_btn_bg_out_screen);
            hideTitle();

            padding_bottom = (int) getResources().getDimension(FindDeviceResources.Dimen.stop_noising_window_padding_bottom);
        } else {
            stopButton.setBackgroundResource(FindDeviceResources.Drawable2.highlight_btn_bg);
            // Adds the navigation bar height to the existing bottom padding so the bar does not
            // overlap the content.
            padding_bottom = gap_view.getPaddingBottom() + NavBarUtils.getNavBarHeight(getApplicationContext());
        }
        // Side padding grows by each cutout width; for example, a left padding of 16 px with an 80
        // px cutout becomes 96 px.
        gap_view.setPadding(gap_view.getPaddingLeft() + cutoutLeft, gap_view.getPaddingTop(),
                gap_view.getPaddingRight() + cutoutRight, padding_bottom);
        // The dialog's measured width is known only after a layout pass, so positioning and width
        // capping wait for the first global layout.
        gap_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = gap_view.findViewById(FindDeviceResources.Id.dialog);
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Tablets center the dialog, flip devices align it to the bottom, and other phones
                // center it horizontally at the bottom.
                if (RegionConfig.isTablet) {
                    lps.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    if (DeviceUtils.isFlipDevice()) {
                        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    } else {
                        lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                }

                // Caps the dialog at 360 dp, converted to pixels for this display; narrower
                // dialogs keep their width.
                int max_width = (int) DimensionUtils.dpToPx(StopNoiseWindow.this.getApplicationContext(), 360);
                if (view.getWidth() > max_width) {
                    lps.width = max_width;
                }

                view.setLayoutParams(lps);

                // This listener runs only once. A second one-shot listener makes the dialog
                // visible after the pass that applies the new params.
                gap_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                gap_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.setVisibility(View.VISIBLE);
                        gap_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        });
    }

    public final void setupListeners() {
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // Taps are ignored while the keyguard is locked, so the noise can be stopped from
                // this window only after unlocking.
                if (keyguardManager.isKeyguardLocked()) {
                    return;
                }
                NoiseBusiness.getInstance(StopNoiseWindow.this).stopPhoneNoiseAndReport();
            }
        });
    }

    public final void hideTitle() {
        titleView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // dpToPx of 0 is 0, so the content loses its top margin and moves up into the title's
        // place.
        params.topMargin = (int) DimensionUtils.dpToPx(this, 0);
        contentView.setLayoutParams(params);
    }

    @Override
    public ViewGroup buildRootView() {
        ViewGroup rootView = super.buildRootView();
        // Dims everything behind the dialog with a color from resources.
        rootView.setBackgroundColor(getResources().getColor(FindDeviceResources.Color2.stop_noising_window_dim_bg_color));
        return rootView;
    }

    @Override
    public WindowManager.LayoutParams buildWindowLayoutParams() {
        WindowManager.LayoutParams params = super.buildWindowLayoutParams();
        // Makes a full-screen system alert window anchored to the bottom, with translucent status
        // and navigation bars.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Clears any not-touchable flag from the base params so the window receives taps on the
        // stop button.
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Orientation follows the activity behind the window.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        return params;
    }

    @Override
    public void onCreate(Bundle args, Configuration config) {
        // The content is inflated into the root view when the window is shown, then views,
        // listeners and layout are set up in that order.
        super.onCreate(args, null);
        // The root view supplies only layout parameters here (attachToRoot is false); the inflated
        // view is then set as the content.
        setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(FindDeviceResources.Layout.find_device_stop_noising, getRootView(), false));
        findViews();
        setupListeners();
        setupLayout();
    }
}
