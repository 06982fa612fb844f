/*
 * Defines a single key-press command code, 0x1, and exposes it through a shared list filled on
 * first use.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Vendor command codes
 */
public class VendorJieliAnbeiCmd {
    /**
     * Press Key
     */
    public static final int JIELI_ANBEI_PRESS_KEY = 0x1;

    public static List<Integer> getCmdList() {
        if (mCmdList == null)
            mCmdList = new ArrayList<>();
        if (!mCmdList.isEmpty())
            return mCmdList;

        //这里参照JIELI_ANBEI_xxx常量添加所有的非ResponseCode的CMD
        mCmdList.add(JIELI_ANBEI_PRESS_KEY);

        // Every call after the first returns this same list object, holding just 0x1.
        return mCmdList;
    }

    private static List<Integer> mCmdList = new ArrayList<>();
}
