/*
 * Declares the OneMore command codes 0x1 and 0x2 and collects them, in that order, into a shared
 * list built on the first call.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Vendor command codes
 */
public class VendorOneMoreCmd {
    /**
     * 获取设备信息
     */
    public static final int ONEMORE_GET_DEVICEINFO = 0x1;
    /**
     * 设置是否自动播放
     */
    public static final int ONEMORE_CONFIG_AUTOPLAY = 0x2;

    public static List<Integer> getOneMoreCmdList() {
        if (mOneMoreCmdList == null)
            mOneMoreCmdList = new ArrayList<>();
        // The emptiness check is what limits filling to once; an empty list, such as one a caller
        // cleared, is filled again on the next call.
        if (!mOneMoreCmdList.isEmpty())
            return mOneMoreCmdList;

        //这里参照ONEMORE_xxx常量添加所有的非ResponseCode的CMD
        mOneMoreCmdList.add(ONEMORE_GET_DEVICEINFO);
        mOneMoreCmdList.add(ONEMORE_CONFIG_AUTOPLAY);

        return mOneMoreCmdList;
    }

    private static List<Integer> mOneMoreCmdList = new ArrayList<>();
}
