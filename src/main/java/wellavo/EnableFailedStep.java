/*
 * Shows the failure screen when enabling the device did not succeed. createView stores the context
 * and controller and inflates the root view. onShow fills in the message, hides the positive
 * button, writes the reset instructions into find_view and loads the device icon.
 */
package wellavo;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.finddevice.R;

import miuix.appcompat.app.MultiStepDialog;

/**
 * 启用失败步骤
 * 显示启用设备功能失败的界面，提供重置指导
 */
public class EnableFailedStep implements DialogStep {
    public final StepId stepId;
    public StepController controller;
    public Context context;
    public View rootView;

    /**
     * 构造函数
     * @param stepId 步骤ID
     */
    public EnableFailedStep(StepId stepId) {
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
     * 显示启用失败的提示信息和重置步骤
     * @param dialog 对话框实例
     */
    @Override
    public void onShow(MultiStepDialog dialog) {
        controller.setMessage(context.getString(R.string.finddevice_iot_enable_tag_failed));
        controller.setAccountName("");
        controller.setButtonText(context.getString(R.string.i_know));
        controller.setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.GONE);

        // Assumes the layout contains a TextView with id find_view; the cast and setText depend on
        // it.
        TextView resetDesc = (TextView) rootView.findViewById(R.id.find_view);
        // The five integers are substituted in order into the placeholders of the reset
        // description template.
        resetDesc.setText(context.getString(R.string.finddevice_iot_reset_tag_desc_new, 
                1, 15, 2, 3, 15));

        ImageView iconView = (ImageView) rootView.findViewById(R.id.icon_view);
        // Unlike DeviceRecognizedStep, this step does not call setIconView; the icon is only
        // loaded.
        controller.loadIcon(iconView, controller.getIconUrl(), 2);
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
        this.context = context;
        this.controller = controller;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_flow_enable_failed, null);
        return rootView;
    }
}
