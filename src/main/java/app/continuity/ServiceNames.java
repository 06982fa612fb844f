/*
 * String names of remote services; unregisterService treats featureManagerService specially when
 * deciding whether to unbind.
 */
package app.continuity;

public class ServiceNames {

    /**
     * 设备连接服务
     */
    public static final String connectionService = "continuity_connection";

    /**
     * 消息中心服务
     */
    public static final String messageCenterService = "continuty_message_center";

    public static final String featureManagerService = "universal_feature_manager_service";

}
