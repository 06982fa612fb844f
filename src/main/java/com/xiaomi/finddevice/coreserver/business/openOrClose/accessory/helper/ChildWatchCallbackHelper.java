/*
 * Decides success for a child watch open or close result, and copies opStatus into the returned
 * CallbackResult.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper;

/**
 * 儿童手表操作配件的结果处理
 */
public class ChildWatchCallbackHelper {
    /**
     * 关闭结果通知结果：关闭成功/关闭失败
     */
    public static CallbackResult closeFindParse(int closeState, int opStatus) {
        boolean executeResult;
        if (closeState == 1110
                || closeState == 1120
                || closeState == 6666) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }

    /**
     * 开启结果通知结果：开启成功/开启失败
     */
    public static CallbackResult openFindParse(int openState, int opStatus) {
        boolean executeResult;
        // Open needs both values to match: opStatus must be 6666 and openState must be 6666 or
        // 1330. For example, openState 1330 with opStatus 1230 gives false.
        if ((openState == 6666 && opStatus == 6666)
                || (openState == 1330 && opStatus == 6666)) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }
}
