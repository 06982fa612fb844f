/*
 * Declares two vendor command codes, 0x1 and 0x2, and builds one shared list holding both the
 * first time it is asked for.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Vendor command codes
 */
public class VendorJieLiCmd {
    /**
     * 获取设备信息
     */
    public static final int COOWOO_AI200_GET_DEVICE_INFO = 0x1;

    /**
     * 设置收音机频率
     */
    public static final int COOWOO_AI200_SET_FM = 0x2;


    public static List<Integer> getAI2000CmdList() {
        if (mAI2000CmdList == null)
            mAI2000CmdList = new ArrayList<>();
        // Filling happens only while the list is empty, so repeated calls do not add 0x1 and 0x2 a
        // second time.
        if (!mAI2000CmdList.isEmpty())
            return mAI2000CmdList;

        //这里参照COOWOO_xxx常量添加所有的非ResponseCode的CMD
        mAI2000CmdList.add(COOWOO_AI200_GET_DEVICE_INFO);
        mAI2000CmdList.add(COOWOO_AI200_SET_FM);

        return mAI2000CmdList;
    }

    private static List<Integer> mAI2000CmdList = new ArrayList<>();
}
