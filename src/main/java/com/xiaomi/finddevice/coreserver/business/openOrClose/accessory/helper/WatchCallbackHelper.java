/*
 * Maps watch and band open and close results, online and offline, to success or failure, always
 * echoing opStatus as the result code.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper;

/**
 * Watch操作配件的结果处理
 */
public class WatchCallbackHelper {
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
     * Offline close accepts 1210 and 1220 instead of the online 1110 and 1120; 6666 succeeds in
     * both.
     */
    public static CallbackResult closeOfflineFindParse(int closeState, int opStatus) {
        boolean executeResult;
        if (closeState == 1210
                || closeState == 1220
                || closeState == 6666) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }

    public static CallbackResult openFindParse(int openState, int opStatus) {
        boolean executeResult;
        // Because && binds tighter than ||, only openState 1230 also needs opStatus 6666. The
        // codes 1310, 1320, 1330 and 6666 succeed with any opStatus.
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
        // Offline open also requires opStatus 6666, so an openState of 1310 or 1320 that online
        // open accepts is a failure here.
        if ((openState == 6666 && opStatus == 6666)
                || (openState == 1330 && opStatus == 6666)) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }
}
