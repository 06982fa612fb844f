/*
 * Decides success for IoT device open and close results. The online checks compare the reported
 * codes, while both offline variants report failure for any input, always echoing opStatus.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper;

/**
 * IoT设备操作配件的结果处理
 */
public class IotDeviceCallbackHelper {
    /**
     * 关闭结果通知结果：关闭成功/关闭失败
     */
    public static CallbackResult closeFindParse(int closeState, int opStatus) {
        boolean executeResult;
        // Close succeeds on any of three closeState values, regardless of opStatus.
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
     * 离线关闭，直接返回false
     */
    public static CallbackResult closeOfflineParse(int closeState, int opStatus) {
        return new CallbackResult(false,opStatus);
    }

    /**
     * 开启结果通知结果：开启成功/开启失败
     */
    public static CallbackResult openFindParse(int openState, int opStatus) {
        boolean executeResult;
        // Open succeeds only when opStatus is 6666 and openState is 6666 or 1330; any other
        // pairing yields false.
        if ((openState == 6666 && opStatus == 6666)
                || (openState == 1330 && opStatus == 6666)) {
            executeResult = true;
        } else {
            executeResult = false;
        }
        return new CallbackResult(executeResult,opStatus);
    }

    /**
     * 离线开启，直接返回false
     */
    public static CallbackResult openOfflineFindParse(int openState, int opStatus) {
        return new CallbackResult(false,opStatus);
    }
}
