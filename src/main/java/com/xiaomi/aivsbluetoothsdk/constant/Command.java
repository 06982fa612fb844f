/*
 * Defines the numeric command IDs of the device protocol and keeps a shared static whitelist of
 * accepted IDs. getValidCommandList adds the 47 built-in IDs to that set and returns the set
 * itself. addValidCommand adds one extra ID to the same set. Both methods work on the single
 * static field, so what the whitelist holds depends on which of them has run. Every ID defined
 * here fits in one unsigned byte, from 0x01 to 0xFB.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.HashSet;
import java.util.Set;

public class Command {

    /**
     * This is one whitelist for the whole process. It starts empty, and the built-in IDs enter it
     * only when getValidCommandList runs. HashSet is not synchronised.
     */
    private static Set<Integer> mValidCommandList = new HashSet<>();

    /**
     * 可以使用该方法添加自定义可用的厂商ID
     *
     * @param commandId 外部传过来的向AVS发送的一个ID
     * @see Command#getValidCommandList() 会自动把公共有效ID加入白名单
     */
    public static boolean addValidCommand(int commandId) {
        // The field is created as an empty set, so this branch does not run on a first call, and
        // no defaults are added here. Example: in a fresh process, addValidCommand(0x99) leaves
        // the set as {0x99} and returns true. Calling it again returns false.
        if (mValidCommandList == null) {
            mValidCommandList = getValidCommandList();
        }
        // HashSet.add returns true only when the ID was not already present, so a duplicate
        // returns false and leaves the set unchanged.
        return mValidCommandList.add(commandId);
    }

    /**
     * 默认把所有已定义的公共指令ID添加至可用队列
     */
    public static Set<Integer> getValidCommandList() {
        if (mValidCommandList == null) {
            mValidCommandList = new HashSet<>();
        }
        // Each call adds all built-in IDs again. The set drops duplicates, so repeat calls keep
        // the size at 47 plus any custom IDs, and custom IDs added earlier are never removed.
        mValidCommandList.add(CMD_DATA);
        mValidCommandList.add(CMD_GET_TARGET_INFO);
        mValidCommandList.add(CMD_REBOOT_DEVICE);
        mValidCommandList.add(CMD_NOTIFY_DEVICE_APP_INFO);
        mValidCommandList.add(CMD_SETTINGS_COMMUNICATION_MTU);
        mValidCommandList.add(CMD_DISCONNECT_CLASSIC_BLUETOOTH);
        mValidCommandList.add(CMD_F2A_EDR_STATUS);
        mValidCommandList.add(CMD_SET_TARGET_INFO);
        mValidCommandList.add(CMD_GET_DEVICE_RUN_INFO);
        mValidCommandList.add(CMD_NOTIFY_COMMUNICATION_WAY);
        mValidCommandList.add(CMD_WAKEUP_CLASSIC_BLUETOOTH);
        mValidCommandList.add(CMD_NOTIFY_PHONE_VIRTUAL_ADDR);
        mValidCommandList.add(CMD_NOTIFY_F2A_BT_OP);
        mValidCommandList.add(CMD_REPORT_DEVICE_STATUS);
        mValidCommandList.add(CMD_NOTIFY_DEVICE_UNBOUND);
        mValidCommandList.add(CMD_NOTIFY_A2F_STATUS);

        /* Logger */
        mValidCommandList.add(CMD_ENTER_LOG_UPLOAD_MODE);
        mValidCommandList.add(CMD_LOG_UPLOAD_PRECESS);
        mValidCommandList.add(CMD_EXIT_LOG_UPLOAD_MODE);
        mValidCommandList.add(CMD_LOG_UPLOAD_ROLE_SWITCH);
        /* SPEECH */
        mValidCommandList.add(CMD_START_SPEECH);
        mValidCommandList.add(CMD_STOP_SPEECH);
        mValidCommandList.add(CMD_CANCEL_SPEECH);
        mValidCommandList.add(CMD_LONG_HOLD_SPEECH);

        mValidCommandList.add(CMD_OTA_GET_DEVICE_UPDATE_FILE_INFO_OFFSET);
        mValidCommandList.add(CMD_OTA_INQUIRE_DEVICE_IF_CAN_UPDATE);
        mValidCommandList.add(CMD_OTA_ENTER_UPDATE_MODE);
        mValidCommandList.add(CMD_OTA_EXIT_UPDATE_MODE);
        mValidCommandList.add(CMD_OTA_SEND_FIRMWARE_UPDATE_BLOCK);
        mValidCommandList.add(CMD_OTA_GET_DEVICE_REFRESH_FIRMWARE_STATUS);
        mValidCommandList.add(CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE);

        mValidCommandList.add(CMD_ASR_REQUEST);
        mValidCommandList.add(CMD_ASR_RESULT);
        mValidCommandList.add(CMD_TTS_REQUEST);
        mValidCommandList.add(CMD_TTS_RESULT);
        mValidCommandList.add(CMD_NLP_REQUEST);
        mValidCommandList.add(CMD_NLP_RESULT);
        mValidCommandList.add(CMD_FIND_DEVICE_CMD);
        mValidCommandList.add(CMD_AUTH_CHECK);
        mValidCommandList.add(CMD_SET_DEVICE_CONFIG);
        mValidCommandList.add(CMD_GET_DEVICE_CONFIG);
        mValidCommandList.add(CMD_NOTIFY_DEVICE_CONFIG);
        mValidCommandList.add(CMD_AUTH_SEND_CALC_RESULT);
        mValidCommandList.add(CMD_VENDOR_EXTEND);
        mValidCommandList.add(CMD_VENDOR_JIELI_S18);
        /* BLOB */
        mValidCommandList.add(CMD_BLOB_MESSAGE);
        mValidCommandList.add(CMD_BLOB_CHUNK_DATA);
        // The live shared set is returned, not a copy. A caller that adds or removes elements
        // changes the whitelist for everyone.
        return mValidCommandList;
    }

    /**
     * 发送数据命令
     */
    public static final int CMD_DATA = 0x01;
    public static final int CMD_GET_TARGET_INFO = 0x02;
    public static final int CMD_REBOOT_DEVICE = 0x03;
    public static final int CMD_NOTIFY_DEVICE_APP_INFO = 0x04;
    /**
     * Although deprecated, this ID is still added to the default whitelist, so the device side can
     * still accept it.
     */
    @Deprecated
    public static final int CMD_SETTINGS_COMMUNICATION_MTU = 0x05;
    public static final int CMD_DISCONNECT_CLASSIC_BLUETOOTH = 0x06;
    public static final int CMD_F2A_EDR_STATUS = 0x07;
    public static final int CMD_SET_TARGET_INFO = 0x08;
    public static final int CMD_GET_DEVICE_RUN_INFO = 0x09;
    public static final int CMD_NOTIFY_COMMUNICATION_WAY = 0x0A;
    public static final int CMD_WAKEUP_CLASSIC_BLUETOOTH = 0x0B;
    public static final int CMD_NOTIFY_PHONE_VIRTUAL_ADDR = 0x0C;
    public static final int CMD_NOTIFY_F2A_BT_OP = 0x0D;
    public static final int CMD_REPORT_DEVICE_STATUS = 0x0E;
    public static final int CMD_NOTIFY_DEVICE_UNBOUND = 0x0F;
    public static final int CMD_NOTIFY_A2F_STATUS = 0x10;

    /* Logger */
    public static final int CMD_ENTER_LOG_UPLOAD_MODE = 0xC1;
    public static final int CMD_LOG_UPLOAD_PRECESS = 0xC2;
    public static final int CMD_EXIT_LOG_UPLOAD_MODE = 0xC3;
    public static final int CMD_LOG_UPLOAD_ROLE_SWITCH = 0xC4;

    /* 语音相关命令 */
    public static final int CMD_START_SPEECH = 0xD0;
    public static final int CMD_STOP_SPEECH = 0xD1;
    public static final int CMD_CANCEL_SPEECH = 0xD2;
    public static final int CMD_LONG_HOLD_SPEECH = 0xD3;

    /* 固件升级相关命令 */
    public static final int CMD_OTA_GET_DEVICE_UPDATE_FILE_INFO_OFFSET = 0xE1;
    public static final int CMD_OTA_INQUIRE_DEVICE_IF_CAN_UPDATE = 0xE2;
    public static final int CMD_OTA_ENTER_UPDATE_MODE = 0xE3;
    public static final int CMD_OTA_EXIT_UPDATE_MODE = 0xE4;
    public static final int CMD_OTA_SEND_FIRMWARE_UPDATE_BLOCK = 0xE5;
    public static final int CMD_OTA_GET_DEVICE_REFRESH_FIRMWARE_STATUS = 0xE6;
    public static final int CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE = 0xE7;
    /**
     * This ID is not in the defaults that getValidCommandList adds. It is whitelisted only after
     * addValidCommand(CMD_LAUNCH_BULK_DATA_TRANSMISSION).
     */
    public static final int CMD_LAUNCH_BULK_DATA_TRANSMISSION = 0xE8;

    /* ASR相关命令 */
    public static final int CMD_ASR_REQUEST = 0x30;
    public static final int CMD_ASR_RESULT = 0x31;

    /* 验证相关命令 */
    /* 验证手表身份 */
    public static final int CMD_AUTH_CHECK = 0x50;

    /* 验证结果 */
    public static final int CMD_AUTH_SEND_CALC_RESULT = 0x51;

    /* TTS */
    public static final int CMD_TTS_REQUEST = 0x32;
    public static final int CMD_TTS_RESULT = 0x33;

    /* NLP */
    public static final int CMD_NLP_REQUEST = 0x34;
    public static final int CMD_NLP_RESULT = 0x35;

    /**
     * 0x42 falls outside every other range here, yet it is still among the 47 default IDs.
     */
    public static final int CMD_FIND_DEVICE_CMD = 0x42;

    public static final int CMD_VENDOR_JIELI_S18 = 0xF0;

    /* 扩展命令 */
    public static final int CMD_VENDOR_EXTEND = 0xF1;

    /* 最终控制模块的参数 */
    public static final int CMD_SET_DEVICE_CONFIG = 0xF2;
    public static final int CMD_GET_DEVICE_CONFIG = 0xF3;
    public static final int CMD_NOTIFY_DEVICE_CONFIG = 0xF4;

    /* BLOB */
    public static final int CMD_BLOB_MESSAGE = 0xFA;
    public static final int CMD_BLOB_CHUNK_DATA = 0xFB;


}
