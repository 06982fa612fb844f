/*
 * Shared constants for device actions: integer result codes, where 0 is success and the negative
 * values are errors, and the string keys that name the fields of an action request and its reply,
 * including the fields for a second callback.
 */
package device2;

public class ActionKeys {
    public final static int SUCCESS_CODE = 0;

    public final static int ERROR_UNKNOWN = -1; //未知错误
    public final static int ERROR_TIMEOUT = -10; //超时错误
    public final static int ERROR_ACTION_FAILED = -112; //动作执行失败错误
    public final static int ERROR_DEVICE_OFFLINE = -103; //设备离线错误

    public final static String EXECUTE_ACTION_KEY = "execute_action"; //执行动作外层key
    public final static String TYPE_KEY = "type"; //动作的类型
    public final static String IN_KEY = "in"; //动作的输入内容
    public final static String DEVICE_ID_KEY = "deviceid"; //设备ID的key
    public final static String STATUS_KEY = "status"; //设备状态的key
    public final static String FIND_STATUS_KEY = "findstatus"; //Find 设备状态的key
    public final static String TARGET_CODE_KEY = "target_code"; //目标设备返回的错误码key
    /**
     * Same value as SUCCESS_CODE.
     */
    public final static int DEFAULT_CODE = 0; //默认错误码
    public final static String TARGET_OUT_KEY = "target_out"; //目标设备返回的结果key

    //二次回调相关字段
    public final static String ACTION_REQUEST_ID_KEY = "action_request_id"; //动作请求ID的key
    public final static String ACTION_RESULT_KEY = "action_result"; //动作结果的key
    public final static String TARGET_RESPONSE_ID_KEY = "target_response_id"; //目标设备返回的响应ID的key
    public final static String ACTION_CALLBACK_URI_KEY = "action_callback_uri"; //动作回调URI的key
}
