package wellavo;

import android.content.Context;
import android.view.View;

import miuix.appcompat.app.MultiStepDialog;

/**
 * 对话框步骤接口
 * 定义对话框流程中每个步骤的生命周期方法
 */
public interface DialogStep {
    /**
     * 获取步骤名称
     * @return 步骤ID字符串
     */
    String getStepName();
    
    /**
     * 对话框显示时的回调
     * @param dialog 对话框实例
     */
    default void onShow(MultiStepDialog dialog) {}
    
    /**
     * 对话框销毁时的回调
     */
    default void onDismiss() {}
    
    /**
     * 创建步骤视图
     * @param context 上下文
     * @param controller 控制器
     * @param navigator 导航器
     * @return 视图对象
     */
    View createView(Context context, StepController controller, StepNavigator navigator);
    
    /**
     * 获取日志标签
     * @return 标签字符串
     */
    default String getTag() {
        // Shared default log tag; none of the steps shown override it.
        return "DialogStep";
    }
}
