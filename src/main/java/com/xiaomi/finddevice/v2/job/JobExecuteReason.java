/*
 * Lists the events that can request a batch run; each pending reason triggers one full pass over
 * all jobs and is handed to every job.
 */
package com.xiaomi.finddevice.v2.job;

/**
 * Constants are stored by name, so renaming or removing one makes stored pending reasons and
 * results fail to parse.
 */
public enum JobExecuteReason {

    /**
     * 广播设备启动完成
     */
    DEVICE_BOOT_COMPLETED,

    /**
     * 设备用户解锁完成，可以读写CE存储
     */
    DEVICE_USER_UNLOCKED,

    /**
     * 小米账号变更
     */
    XIAOMI_ACCOUNT_CHANGED,

    /**
     * 出厂状态结束
     */
    PROVISION_COMPLETED,

    /**
     * 云ID改变
     */
    CLOUD_ID_CHANGED,

    /**
     * SIM卡状态变更，如插入移除
     */
    SIM_STATE_CHANGED,

    /**
     * SIM卡状态变更，已激活/未激活
     */
    SIM_ACTIVATE_STATUS_CHANGED,

    /**
     * 锁屏页面已创建
     */
    KEYGUARD_MSG_PAGE_CREATED,

    /**
     * 防丢器状态变更
     */
    FIND_DEVICE_STATUS_CHANGED,

    /**
     * 推送服务的registration id 变更
     */
    PUSH_REG_ID_CHANGED,

    /**
     * MT服务已变得可用
     */
    MT_SERVICE_BECOME_AVAILABLE,

    /**
     * 设备密码变更
     */
    DEVICE_CREDENTIAL_CHANGED,

    /**
     * 收到停用命令
     */
    DEACTIVE_COMMAND_RECEIVED,

    /**
     * 收到离线广播
     */
    OFFLINE_BROADCAST_RECEIVED,

    /**
     * 防丢器离线状态变更
     */
    FIND_DEVICE_OFFLINE_STATUS_CHANGED,

    /**
     * 自动启动
     */
    AUTO_START
}
