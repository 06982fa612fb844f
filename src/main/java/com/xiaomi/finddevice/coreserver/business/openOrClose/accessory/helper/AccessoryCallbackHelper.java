/*
 * Routes an open or close result for an accessory to the per-type helper that decides success, and
 * returns that helper's CallbackResult unchanged. Both methods use the same mapping, and the watch
 * and band types share one helper.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryType;

public class AccessoryCallbackHelper {
    /**
     * Returns null for any accessory type that has no case here, so callers must check for null. A
     * null accessoryType makes the switch throw NullPointerException.
     */
    public static CallbackResult closeFindParse(AccessoryType accessoryType, int closeState, int opStatus) {
        CallbackResult callbackResult = null;
        switch (accessoryType) {
            case EARPHONE:
                callbackResult = EarphoneCallbackHelper.closeFindParse(closeState, opStatus);
                break;
            case MI_TAG:
                callbackResult = MiTagCallbackHelper.closeFindParse(closeState, opStatus);
                break;
            // Both lyr types fall through to the same watch helper, so they share one set of
            // accepted close codes.
            case MI_LYR_WATCH:
            case MI_LYR_BAND:
                callbackResult = WatchCallbackHelper.closeFindParse(closeState, opStatus);
                break;
            case APPLE_AIRPODS:
                callbackResult = AirpodsCallbackHelper.closeFindParse(closeState, opStatus);
                break;
            case CHILD_WATCH:
                callbackResult = ChildWatchCallbackHelper.closeFindParse(closeState, opStatus);
                break;
            default:
                break;
        }
        return callbackResult;
    }

    /**
     * Works like closeFindParse but for open results, with the same null return for unlisted types
     * and the same NullPointerException on a null type.
     */
    public static CallbackResult openFindParse(AccessoryType accessoryType, int openState, int opStatus) {
        CallbackResult callbackResult = null;
        switch (accessoryType) {
            case EARPHONE:
                callbackResult = EarphoneCallbackHelper.openFindParse(openState, opStatus);
                break;
            case MI_TAG:
                callbackResult = MiTagCallbackHelper.openFindParse(openState, opStatus);
                break;
            case MI_LYR_WATCH:
            case MI_LYR_BAND:
                callbackResult = WatchCallbackHelper.openFindParse(openState, opStatus);
                break;
            case APPLE_AIRPODS:
                callbackResult = AirpodsCallbackHelper.openFindParse(openState, opStatus);
                break;
            case CHILD_WATCH:
                callbackResult = ChildWatchCallbackHelper.openFindParse(openState, opStatus);
                break;
            default:
                break;
        }
        return callbackResult;
    }
}
