/*
 * Decides success for MiTag open and close results, and passes opStatus through as the result
 * code.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper;

/**
 * MiTag操作配件的结果处理
 */
public class MiTagCallbackHelper {
    /**
     * 关闭
     */
    public static CallbackResult closeFindParse(int closeState, int opStatus) {
        boolean executeResult;
        // Close accepts 1130 in addition to the three codes the other types' online close helpers
        // accept, and it ignores opStatus.
        if (closeState == 1110
                || closeState == 1120
                || closeState == 1130
                || closeState == 6666) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }

    /**
     * MiTag 开启结果通知结果：1330/6666 代表开启成功
     */
    public static CallbackResult openFindParse(int openState, int opStatus) {
        boolean executeResult;
        // Both values are checked, so openState 1330 with any opStatus other than 6666 is a
        // failure.
        if ((openState == 6666 && opStatus == 6666)
                || (openState == 1330 && opStatus == 6666)) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }
}
