/*
 * Shows the enable-find prompt of the multi-step dialog. createView keeps the controller and
 * context and returns the inflated layout without storing it. onShow then sets the message, puts a
 * tip in the account-name field and sets the button text, while hiding the positive button.
 */
package wellavo;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.xiaomi.finddevice.R;

import miuix.appcompat.app.MultiStepDialog;

/**
 * 启用设备查找步骤
 * 显示启用设备查找功能的界面
 */
public class EnableDeviceFindStep implements DialogStep {
    public final StepId stepId;
    public StepController controller;
    public Context context;

    /**
     * 构造函数
     * @param stepId 步骤ID
     */
    public EnableDeviceFindStep(StepId stepId) {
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
     * 设置提示消息和按钮状态
     * @param dialog 对话框实例
     */
    @Override
    public void onShow(MultiStepDialog dialog) {
        controller.setMessage(context.getString(R.string.finddevice_iot_enable_find));
        // The account-name field carries the tip text here rather than an account name.
        controller.setAccountName(context.getString(R.string.finddevice_iot_enable_find_tip));
        controller.setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.GONE);
        // The text is set even though the previous line keeps the button hidden.
        controller.setButtonText(context.getString(R.string.finddevice_iot_continue));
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
        return LayoutInflater.from(context).inflate(R.layout.dialog_flow_enable_device_find, null);
    }
}
