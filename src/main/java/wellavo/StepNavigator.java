package wellavo;

/**
 * 对话框步骤导航器接口
 * 负责管理对话框流程中步骤之间的导航和生命周期
 */
public interface StepNavigator {
    /**
     * 请求显示指定步骤
     * @param stepName 步骤名称
     */
    void requestShowStep(String stepName);
    
    /**
     * 请求完成整个流程
     */
    void requestFinish();
    
    /**
     * 请求关闭对话框
     */
    void requestDismiss();
}
