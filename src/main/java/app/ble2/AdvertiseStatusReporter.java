package app.ble2;

import app.proxy.Logger;

/**
 * Reports the outcome of starting and stopping each advertising set (status 0 is success) to the
 * log under the advertising id.
 */
public final class AdvertiseStatusReporter {

    public static final String TAG = "lyra-AdvertiseStatus";

    private AdvertiseStatusReporter() {
    }

    public static void reportStartResult(int advId, String info, int status) {
        if (status == 0) {
            Logger.info(TAG, "advertising started advId=" + advId + " " + info);
        } else {
            Logger.error(TAG, "advertising start failed advId=" + advId + " status=" + status + " " + info);
        }
    }

    public static void reportStopResult(int advId, int errorCode) {
        Logger.info(TAG, "advertising stopped advId=" + advId + " err=" + errorCode);
    }
}
