/*
 * A dialog step shown once finding has been turned on. createView inflates the success layout and
 * keeps the controller and context, which onShow needs, so createView must run first. onShow fills
 * in the shared dialog: the line text, the "done" label on the negative button, the positive
 * button, the icon, a title for one model string, and the lost-notice container. onDismiss hides
 * the positive button again, because the buttons belong to the shared dialog and stay as this step
 * left them.
 */
package wellavo;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.finddevice.FindDeviceResources;

import miuix.appcompat.app.MultiStepDialog;

import app.bluetooth.FeatureFlags;

/**
 * 开启查找成功弹框
 */
public class EnableSuccessStep implements DialogStep {

    /**
     * Key returned by getStepName; the controller's step map and the navigator's step requests use
     * this value.
     */
    public final StepId stepId;
    public View dialogView;
    public StepController controller;
    public Context context;

    public EnableSuccessStep(StepId stepId) {
        this.stepId = stepId;
    }

    @Override
    public View createView(Context context, StepController controller, StepNavigator navigator) {
        this.controller = controller;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated without a parent; the controller adds it to its content frame after
        // createView returns.
        dialogView = inflater.inflate(FindDeviceResources.Layout.dialog_flow_enable_success, null);
        return dialogView;
    }

    @Override
    public void onDismiss() {
        controller.setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.GONE);
    }

    @Override
    public String getStepName() {
        return stepId.getStepId();
    }

    @Override
    public void onShow(MultiStepDialog dailog) {
        // 设置按钮文本和可见性
        controller.setAccountName(context.getString(FindDeviceResources.StringRes.finddevice_iot_added_to_find));
        // setButtonText labels the negative button and also swaps the loading indicator for the
        // buttons.
        controller.setButtonText(context.getString(FindDeviceResources.StringRes.finddevice_iot_done));

        // Earlier steps may have hidden this button. onDismiss hides it again when the step
        // leaves.
        controller.setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.VISIBLE);
        controller.setIconView(dialogView.findViewById(FindDeviceResources.Id.icon_view));

        // getIconUrl returns "" rather than null when data is missing, so this equals call cannot
        // throw on null.
        String url = controller.getIconUrl();
        // Only this one model string gets the precise-find description as title; other models keep
        // the layout's text.
        if(url.equals("miwls.fitting.p99ucn")){
            // title
            TextView title = dialogView.findViewById(FindDeviceResources.Id.ic_location_text);
            title.setText(context.getString(FindDeviceResources.StringRes.finddevice_iot_success_msg_precise_find_desc));
        }
        View lostNoticeContainer = dialogView.findViewById(FindDeviceResources.Id.iot_lost_notice_container);
        // 根据 FeatureFlags 控制丢失提醒容器的可见性
        if (FeatureFlags.INSTANCE.isLostNoticeEnabled()) {
            lostNoticeContainer.setVisibility(View.VISIBLE);
        } else {
            lostNoticeContainer.setVisibility(View.GONE);
        }
    }

}
