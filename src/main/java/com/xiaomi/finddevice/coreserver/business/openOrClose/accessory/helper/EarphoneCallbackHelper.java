/*
 * Maps earphone open and close results, online and offline variants, to success or failure. Each
 * method returns opStatus as the result code.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper;

/**
 * 耳机操作配件的结果处理
 */
public class EarphoneCallbackHelper {
    /**
     * 关闭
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
     * Offline close accepts a different code set from the online close above: only 1220 or 6666
     * succeed.
     */
    public static CallbackResult closeOfflineFindParse(int closeState, int opStatus) {
        boolean executeResult;
        if (closeState == 1220
                || closeState == 6666) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }

    public static CallbackResult openFindParse(int openState, int opStatus) {
        boolean executeResult;
        // Because && binds tighter than ||, opStatus is checked only for 1230. For example,
        // openState 1310 succeeds with any opStatus, but 1230 needs opStatus 6666.
        if (openState == 6666
                || openState == 1330
                || openState == 1320
                || openState == 1310
                || openState == 1230 && opStatus == 6666) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }

    public static CallbackResult openOfflineFindParse(int openState, int opStatus) {
        boolean executeResult;
        // Offline open is stricter than online open: opStatus must be 6666 and openState must be
        // 6666 or 1330.
        if ((openState == 6666 && opStatus == 6666)
                || (openState == 1330 && opStatus == 6666)) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }
}
