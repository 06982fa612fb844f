/*
 * Holds the integer codes of the JLS18 command set and, on the first call to getJLS18CmdList,
 * fills one shared static list with them. Later calls hand back that same list object without
 * adding anything.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * JLS18
 */
public class VendorJLS18Cmd {

    /**
     * 通信通道切换
     */
    public static final int JLS18_CMD_NOTIFY_COMMUNICATION_WAY = 0x3;
    /**
     * Phone App提供虚拟通讯地址
     */
    public static final int JLS18_CMD_A2F_PHONE_VIRTUAL_ADDR = 0x9;

    @Deprecated
    public static final int JLS18_CMD_DATA = 0x1;
    //RCSP设备端下发数据
    public static final int JLS18_CMD_DEVICE_PRIVATE_DATA = 0x2;
    //RCSP固件上报和app通知
    public static final int JLS18_CMD_F2A_BT_NOTIFY = 0x5;
    //RCSP固件更新模式通知
    public static final int JLS18_CMD_NOTIFY_DEVICE_UPDATE_MODE = 0x6;
    //唤醒经典蓝牙
    public static final int JLS18_CMD_NOTIFY_CLASSIC_BLUETOOTH_WAKEUP = 0x7;


    /**
     * Returns the codes in ascending order: 0x1, 0x2, 0x3, 0x5, 0x6, 0x7, 0x9. Values 0x4 and 0x8
     * have no constant here, so they never appear in the list.
     */
    public static List<Integer> getJLS18CmdList() {
        if (mJLS18CmdList == null)
            mJLS18CmdList = new ArrayList<>();
        // A non-empty list means it was already filled, so returning early stops repeat calls from
        // appending the codes again.
        if (!mJLS18CmdList.isEmpty())
            return mJLS18CmdList;

        //这里参照JLS18_xxx常量添加所有的非ResponseCode的CMD
        mJLS18CmdList.add(JLS18_CMD_DATA);
        mJLS18CmdList.add(JLS18_CMD_DEVICE_PRIVATE_DATA);
        mJLS18CmdList.add(JLS18_CMD_NOTIFY_COMMUNICATION_WAY);
        mJLS18CmdList.add(JLS18_CMD_F2A_BT_NOTIFY);
        mJLS18CmdList.add(JLS18_CMD_NOTIFY_DEVICE_UPDATE_MODE);
        mJLS18CmdList.add(JLS18_CMD_NOTIFY_CLASSIC_BLUETOOTH_WAKEUP);
        mJLS18CmdList.add(JLS18_CMD_A2F_PHONE_VIRTUAL_ADDR);

        return mJLS18CmdList;
    }

    private static List<Integer> mJLS18CmdList = new ArrayList<>();
}
