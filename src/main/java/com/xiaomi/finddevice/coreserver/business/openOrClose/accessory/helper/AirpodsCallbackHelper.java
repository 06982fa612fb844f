/*
 * Turns the reported state of an AirPods open or close into success or failure, and passes
 * opStatus through as the result code.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper;

/**
 * xpodstracker操作配件的结果处理
 */
public class AirpodsCallbackHelper {
    /**
     * 关闭结果通知结果：关闭成功/关闭失败
     */
        public static CallbackResult closeFindParse(int closeState, int opStatus) {
            // Success depends only on closeState; opStatus is never checked, just copied into the
            // result.
            boolean executeResult;
            if (closeState == 1110
                    || closeState == 1120
                    || closeState == 6666) {
                executeResult = true;
            } else {
                executeResult = false;
            }
            return new CallbackResult(executeResult, opStatus);
    }

    /**
     * 开启结果通知结果：开启成功/开启失败
     */
    public static CallbackResult openFindParse(int openState, int opStatus) {
        // Any of the seven listed openState values counts as success whatever opStatus is, unlike
        // the MiTag and child-watch open checks, which also require opStatus 6666.
        boolean executeResult;
        if (openState == 1200
                || openState == 1220
                || openState == 1230
                || openState == 1310
                || openState == 1320
                || openState == 1330
                || openState == 6666) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult, opStatus);
    }
}
