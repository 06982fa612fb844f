/*
 * Shows the device-recognized screen of the multi-step dialog. createView stores the controller
 * and context and inflates the layout. onShow relies on both to fill in the message, button text
 * and device icon through the controller.
 */
package wellavo;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.finddevice.R;

import miuix.appcompat.app.MultiStepDialog;

/**
 * 设备已识别步骤
 * 显示设备已识别的界面，等待连接
 */
public class DeviceRecognizedStep implements DialogStep {
    public final StepId stepId;
    public StepController controller;
    public Context context;
    public View rootView;

    /**
     * 构造函数
     * @param stepId 步骤ID
     */
    public DeviceRecognizedStep(StepId stepId) {
        this.stepId = stepId;
    }

    /**
     * 获取步骤名称
     * @return 步骤ID字符串
     */
    @Override
    public String getStepName() {
        return stepId.getStepId();
    }

    /**
     * 对话框显示时的回调
     * 配置UI显示设备已识别信息
     * @param dialog 对话框实例
     */
    @Override
    public void onShow(MultiStepDialog dialog) {
        // A non-empty custom name is formatted into the custom template; otherwise the default
        // discovery message is shown.
        String iotCustomName = controller.getCustomName();
        if (!TextUtils.isEmpty(iotCustomName)) {
            controller.setMessage(context.getString(R.string.finddevice_iot_discover_xiaomi_iot_custom,iotCustomName));
        } else {
            controller.setMessage(context.getString(R.string.finddevice_iot_discover_xiaomi_tag));
        }
        controller.setAccountName("");
        controller.setButtonText(context.getString(R.string.finddevice_iot_connect));
        // The button text is set while the positive button itself stays hidden.
        controller.setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.GONE);

        // This layout uses image_view rather than icon_view. The view is registered with the
        // controller before the icon URL is loaded into it.
        ImageView iconView = (ImageView) rootView.findViewById(R.id.image_view);
        controller.setIconView(iconView);
        controller.loadIcon(iconView, controller.getIconUrl(), 0);
    }

    /**
     * 创建视图
     * @param context 上下文
     * @param controller 控制器
     * @param navigator 导航器
     * @return 根视图
     */
    @Override
    public View createView(Context context, StepController controller, StepNavigator navigator) {
        this.controller = controller;
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_flow_device_recognized, null);
        return rootView;
    }
}
