/*
 * Lists each step of the dialog flow with its string id. Steps return that id from getStepName,
 * and fromId maps the string back to its constant.
 */
package wellavo;

/**
 * 步骤ID枚举
 * 定义对话框流程中所有可能的步骤标识
 */
public enum StepId {
    /**
     * 关联账号步骤
     */
    STEP_ASSOCIATE_ACCOUNT("step_associate_account"),
    /**
     * 设置名称步骤
     */
    STEP_SET_NAME("step_set_name"),
    /**
     * 启用离线查找步骤
     */
    STEP_ENABLE_OFFLINE_FIND("step_enable_offline_find"),
    /**
     * 启用设备查找步骤
     */
    STEP_ENABLE_DEVICE_FINDING("step_enable_device_finding"),
    /**
     * 启用设备查找功能步骤
     */
    STEP_ENABLE_DEVICE_FIND("step_enable_device_find"),
    /**
     * 启用IoT设备查找步骤
     */
    STEP_ENABLE_IOT_DEVICE_FIND("step_enable_iot_device_find"),
    /**
     * 启用成功步骤
     */
    STEP_ENABLE_SUCCESS("step_enable_success"),
    /**
     * 启用失败步骤
     */
    STEP_ENABLE_FAILED("step_enable_failed"),
    /**
     * 锁屏验证失败步骤
     */
    STEP_LOCK_SCREEN_VERIFY_FAILED("step_lock_screen_verify_failed"),
    /**
     * 搜索设备步骤
     */
    STEP_SEARCHING_DEVICE("step_searching_device"),
    /**
     * 设备未找到步骤
     */
    STEP_DEVICE_NOT_FOUND("step_device_not_found"),
    /**
     * 设备已识别步骤
     */
    STEP_DEVICE_RECOGNIZED("step_device_recognized"),
    /**
     * 帮助连接步骤
     */
    STEP_HELP_CONNECT("step_help_connect");

    /**
     * Each constant's string is distinct, so fromId matches at most one constant.
     */
    public final String stepId;

    /**
     * 构造方法
     * @param stepId 步骤ID字符串
     */
    StepId(String stepId) {
        this.stepId = stepId;
    }

    /**
     * 获取所有步骤ID
     * @return 步骤ID数组
     */
    public static StepId[] getAllSteps() {
        // Returns a new array on each call holding all thirteen constants in declaration order,
        // which is the same content as values().
        return new StepId[]{
                STEP_ASSOCIATE_ACCOUNT,
                STEP_SET_NAME,
                STEP_ENABLE_OFFLINE_FIND,
                STEP_ENABLE_DEVICE_FINDING,
                STEP_ENABLE_DEVICE_FIND,
                STEP_ENABLE_IOT_DEVICE_FIND,
                STEP_ENABLE_SUCCESS,
                STEP_ENABLE_FAILED,
                STEP_LOCK_SCREEN_VERIFY_FAILED,
                STEP_SEARCHING_DEVICE,
                STEP_DEVICE_NOT_FOUND,
                STEP_DEVICE_RECOGNIZED,
                STEP_HELP_CONNECT
        };
    }

    /**
     * 根据字符串ID查找对应的StepId
     * @param id 步骤ID字符串
     * @return StepId枚举值，未找到返回null
     */
    public static StepId fromId(String id) {
        // A linear scan over values(). Example: fromId("step_enable_failed") returns
        // STEP_ENABLE_FAILED. A null or unknown id matches nothing and returns null, because
        // equals is called on the constant's string and not on the argument.
        for (StepId step : values()) {
            if (step.stepId.equals(id)) {
                return step;
            }
        }
        return null;
    }

    /**
     * 获取步骤ID字符串
     * @return 步骤ID字符串
     */
    public String getStepId() {
        return stepId;
    }
}
