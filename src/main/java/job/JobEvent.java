/*
 * Enumerates the events handed to Job.execute and Job.getDelayMillis, with all() giving every
 * constant as an array.
 */
package job;

/**
 * 事件
 */
public enum JobEvent {

    DEVICE_BOOT_COMPLETED,//设备启动完成
    DEVICE_USER_UNLOCKED,//设备用户解锁
    XIAOMI_ACCOUNT_CHANGED,//小米账号改变
    PROVISION_COMPLETED,//配置完成
    CLOUD_ID_CHANGED,//云服务id改变
    SIM_STATE_CHANGED,//sim（实体SIM卡）状态改变
    SIM_ACTIVATE_STATUS_CHANGED,//sim激活状态改变
    KEYGUARD_MSG_PAGE_CREATED,//锁屏显示页面被创建
    FIND_DEVICE_STATUS_CHANGED,//查找状态改变
    PUSH_REG_ID_CHANGED,//推送注册id变化
    MT_SERVICE_BECOME_AVAILABLE,//MT服务可用
    DEVICE_CREDENTIAL_CHANGED,//设备凭据改变
    OFFLINE_BROADCAST_RECEIVED,//收到离线广播
    DEACTIVE_COMMAND_RECEIVED,//收到注销命令
    FIND_DEVICE_OFFLINE_STATUS_CHANGED,//查找离线状态改变
    LYRA_SERVICE_DEATH,//Lyra服务死亡
    AUTO_START,//自动启动

    /**
     * The lone semicolon closes the constant list so that the static method below can follow it.
     */
    ;

    /**
     * Builds a new array on each call, so a caller may change it without affecting others. It
     * lists the same 17 constants in declaration order as values(), but by hand, so a new constant
     * must be added here too.
     */
    public static JobEvent[] all() {
        return new JobEvent[]{
                DEVICE_BOOT_COMPLETED, DEVICE_USER_UNLOCKED, XIAOMI_ACCOUNT_CHANGED, PROVISION_COMPLETED, CLOUD_ID_CHANGED, SIM_STATE_CHANGED,
                SIM_ACTIVATE_STATUS_CHANGED, KEYGUARD_MSG_PAGE_CREATED, FIND_DEVICE_STATUS_CHANGED, PUSH_REG_ID_CHANGED, MT_SERVICE_BECOME_AVAILABLE,
                DEVICE_CREDENTIAL_CHANGED, OFFLINE_BROADCAST_RECEIVED, DEACTIVE_COMMAND_RECEIVED, FIND_DEVICE_OFFLINE_STATUS_CHANGED, LYRA_SERVICE_DEATH,
                AUTO_START
        };
    }
}
