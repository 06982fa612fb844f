package wellavo;

import android.bluetooth.le.ScanResult;
import android.view.View;
import android.widget.Button;

import com.xiaomi.finddevice.protocol.IotItemInfo;

/**
 * 对话框步骤控制器接口
 * 提供对话框步骤之间的交互和数据共享功能
 */
public interface StepController {
    /**
     * 空闲状态
     */
    int STATE_IDLE = 0;
    /**
     * 连接中状态
     */
    int STATE_CONNECTING = 1;
    /**
     * 设备已识别状态
     */
    int STATE_RECOGNIZED = 2;
    /**
     * 绑定中状态
     */
    int STATE_BINDING = 3;
    /**
     * 成功状态
     */
    int STATE_SUCCESS = 4;
    /**
     * 失败状态
     */
    int STATE_FAILED = 5;

    /**
     * 成功结果
     */
    int RESULT_SUCCESS = 1;
    /**
     * 失败结果
     */
    int RESULT_FAILED = 2;
    /**
     * 取消结果
     */
    int RESULT_CANCELLED = 3;
    /**
     * 账号限制结果
     */
    int RESULT_ACCOUNT_LIMIT = 4;
    /**
     * 超时结果
     */
    int RESULT_TIMEOUT = 5;
    /**
     * 查询失败结果
     */
    int RESULT_QUERY_FAILED = 6;
    /**
     * 结果代码7
     */
    int RESULT_CODE_7 = 7;
    /**
     * 结果代码8
     */
    int RESULT_CODE_8 = 8;
    /**
     * 结果代码9
     */
    int RESULT_CODE_9 = 9;

    /**
     * 数据Intent的键
     */
    String KEY_DATA_INTENT = "data_intent";
    /**
     * 扫描到的设备的键
     */
    String KEY_SCANNED_DEVICE = "scanned_device";
    /**
     * 绑定设备结果的键
     */
    String KEY_BIND_DEVICE_RESULT = "bind_device_result";

    /**
     * P99中国版型号
     */
    String MODEL_P99CN = "miwls.fitting.p99cn";
    /**
     * P99国际版型号
     */
    String MODEL_P99UCN = "miwls.fitting.p99ucn";

    /**
     * 设置标题
     * @param title 标题文本
     */
    void setTitle(String title);
    
    /**
     * 设置副标题
     * @param subtitle 副标题文本
     */
    void setSubtitle(String subtitle);
    
    /**
     * 设置消息内容
     * @param message 消息文本
     */
    void setMessage(String message);
    
    /**
     * 设置账号名称
     * @param accountName 账号名称
     */
    void setAccountName(String accountName);
    
    /**
     * 设置按钮可见性
     * @param buttonId 按钮ID
     * @param visibility 可见性状态
     */
    void setButtonVisibility(int buttonId, int visibility);
    
    /**
     * 设置按钮文本
     * @param text 按钮文本
     */
    void setButtonText(String text);
    
    /**
     * 获取按钮
     * @return 按钮
     */
    Button getButton();
    
    /**
     * 设置图标视图
     * @param iconView 图标视图
     */
    void setIconView(View iconView);
    
    /**
     * 加载图标
     * @param iconView 图标视图
     * @param imageUrl 图片URL
     * @param iconType 图标类型
     */
    void loadIcon(View iconView, String imageUrl, int iconType);
    
    /**
     * 获取IoT项目信息
     * @return IoT项目信息
     */
    IotItemInfo getIotItemInfo();
    
    /**
     * 设置IoT项目信息
     * @param iotItemInfo IoT项目信息
     */
    void setIotItemInfo(IotItemInfo iotItemInfo);
    
    /**
     * 获取扫描结果
     * @return 扫描结果
     */
    ScanResult getScanResult();
    
    /**
     * 在主线程运行任务
     * @param task 任务对象
     */
    void runOnMainThread(Runnable task);
    
    /**
     * 在后台线程运行任务
     * @param task 任务对象
     */
    void runInBackground(Runnable task);
    
    /**
     * 获取图标URL
     * @return 图标URL
     */
    String getIconUrl();
    
    /**
     * 获取账号用户名
     * @return 账号用户名
     */
    String getAccountUserName();
    
    /**
     * 获取自定义名称
     * @return 自定义名称
     */
    String getCustomName();
    
    /**
     * 获取额外数据
     * @param key 数据键
     * @return 数据对象
     */
    <T> T getExtra(String key);
    
    /**
     * 添加额外数据
     * @param key 数据键
     * @param value 数据值
     */
    void putExtra(String key, Object value);
    
    /**
     * 显示错误信息
     * @param errorCode 错误代码
     * @param message 错误消息
     */
    void showError(int errorCode, int message);
    
    /**
     * 以结果完成流程
     * @param resultCode 结果代码
     */
    void finishWithResult(int resultCode);
    
    /**
     * 判断是否已销毁
     * @return 是否已销毁
     */
    boolean isDestroyed();
}
