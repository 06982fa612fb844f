/*
 * A help panel about connecting an iPhone that inflates its own layout and fills two summary
 * texts. It holds the device it is shown for and hands that device back through
 * OnBackClickListener when the close button is pressed. Callers set the device and listener after
 * construction; the click reads both at the moment it happens.
 */
package com.xiaomi.finddevice.ui.devicelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.protocol.FDevice;

import androidx.annotation.Nullable;

public class IphoneConnectHelpView extends LinearLayout {
    public FDevice device;
    public OnBackClickListener listener;

    public IphoneConnectHelpView(Context context) {
        super(context);
        initViews();
    }

    public IphoneConnectHelpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IphoneConnectHelpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public IphoneConnectHelpView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public final void initViews() {
        // Attaches the inflated layout to this view, so the close button and text views below can
        // be found on this view.
        LayoutInflater.from(getContext()).inflate(FindDeviceResources.Layout.view_connect_iphone_help, this, true);
        findViewById(FindDeviceResources.Id.close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the close click does nothing.
                if (IphoneConnectHelpView.this.listener != null) {
                    IphoneConnectHelpView.this.listener.onBackClick(IphoneConnectHelpView.this.device);
                }
            }
        });

        TextView iphoneConnectHelpText = findViewById(FindDeviceResources.Id.iphone_connect_help_text);
        // The integers 1 to 4 fill the format placeholders of each summary string.
        iphoneConnectHelpText.setText(getContext().getString(FindDeviceResources.StringRes.iphone_setting_summary, 1, 2, 3, 4));
        TextView xiaomiConnectHelpText = findViewById(FindDeviceResources.Id.xiaomi_connect_help_text);
        xiaomiConnectHelpText.setText(getContext().getString(FindDeviceResources.StringRes.xiaomi_setting_summary, 1, 2, 3, 4));
    }

    public FDevice getDevice() {
        return device;
    }

    public void setDevice(FDevice device) {
        this.device = device;
    }

    public void setListener(OnBackClickListener listener) {
        this.listener = listener;
    }

    public interface OnBackClickListener {
        void onBackClick(FDevice device);
    }
}
