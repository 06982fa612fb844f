/*
 * Turns an area code and a sub-code into a short bracketed text for error messages. code2Msg looks
 * up the sub-code first and falls back to the area code only when the sub-code is unknown, so the
 * more specific text wins. Both lookups return null for unknown values instead of throwing.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

/**
 * Error codes of the SDK and their texts. code is the area (1 system, 2 bluetooth connection and
 * scan, 3 command, 4 OTA); subCode the error within it, as passed to BaseError.
 */
public class ErrorCode {

    private static final int ERR_NONE = 0;
    private static final int ERR_COMMON = 1;
    private static final int ERR_COMMUNICATION = 2;
    private static final int ERR_RESPONSE = 3;
    private static final int ERR_OTA = 4;

    private static final int SUB_ERR_PARAMETER = 0x1001;
    private static final int SUB_ERR_A2DP_NOT_INIT = 0x1007;
    private static final int SUB_ERR_BLE_CONNECT_FAILED = 0x2001;
    private static final int SUB_ERR_SCAN_NOTHING = 0x2003;
    private static final int SUB_ERR_NO_CACHE_EDR = 0x2006;
    private static final int SUB_ERR_EDR_CONNECTED = 0x2007;
    private static final int SUB_ERR_BLE_CONNECT_STOP = 0x2009;
    /** ScanCallback.onScanFailed codes 1 to 6 are added to this one. */
    private static final int SUB_ERR_SCAN_FAILED_BASE = 0x200F;
    /**
     * 0x2016 sits just above the scan-failed range 0x2010 to 0x2015 (the base plus 1 to 6). Switch
     * labels must be distinct, so moving either constant must not make them overlap.
     */
    private static final int SUB_ERR_SCAN_TOO_FREQUENTLY = 0x2016;
    private static final int SUB_ERR_SEND_FAILED = 0x3002;
    private static final int SUB_ERR_RESPONSE_BAD = 0x3004;
    private static final int SUB_ERR_COMMAND_FORMAT = 0x3005;
    private static final int SUB_ERR_OTA_FAILED = 0x4001;
    private static final int SUB_ERR_WRONG_PARAM_CMD = 0xEE01;

    /**
     * Only static lookups are offered; the private constructor keeps instances from being made.
     */
    private ErrorCode() {
    }

    /**
     * Text for a code and subCode, e.g. (3, 0x3002) gives " [send command failed]".
     * Unknown pairs give an empty string, so the result can be appended to a message as is.
     */
    public static String code2Msg(int code, int subCode) {
        // Example: (2, 0x2003) gives " [scan found nothing]" from the sub-code alone. (2, 0x9999)
        // falls back to " [bluetooth communication error]". (0, 0x9999) finds neither and yields
        // the empty string.
        String text = subCodeMsg(subCode);
        if (text == null) {
            text = codeMsg(code);
        }
        return text == null ? "" : " [" + text + "]";
    }

    private static String codeMsg(int code) {
        switch (code) {
            case ERR_COMMON:
                return "common error";
            case ERR_COMMUNICATION:
                return "bluetooth communication error";
            case ERR_RESPONSE:
                return "command response error";
            case ERR_OTA:
                return "OTA error";
            default:
                // Returning null rather than a default text lets code2Msg detect an unknown area
                // and produce the empty string.
                return null;
        }
    }

    private static String subCodeMsg(int subCode) {
        // The lookup ignores code, so a sub-code gives the same text under any area; for example,
        // (1, 0x3002) still reads " [send command failed]".
        switch (subCode) {
            case SUB_ERR_PARAMETER:
                return "parameter error";
            case SUB_ERR_A2DP_NOT_INIT:
                return "A2DP not init";
            case SUB_ERR_BLE_CONNECT_FAILED:
                return "connect ble failed";
            case SUB_ERR_SCAN_NOTHING:
                return "scan found nothing";
            case SUB_ERR_NO_CACHE_EDR:
                return "no cached classic bluetooth device";
            case SUB_ERR_EDR_CONNECTED:
                return "classic bluetooth is connected";
            case SUB_ERR_BLE_CONNECT_STOP:
                return "try connect ble stop";
            // onScanFailed code 2, for instance, maps to 0x200F + 2 = 0x2011.
            case SUB_ERR_SCAN_FAILED_BASE + 1:
                return "scan failed: already started";
            case SUB_ERR_SCAN_FAILED_BASE + 2:
                return "scan failed: application registration failed";
            case SUB_ERR_SCAN_FAILED_BASE + 3:
                return "scan failed: internal error";
            case SUB_ERR_SCAN_FAILED_BASE + 4:
                return "scan failed: feature unsupported";
            case SUB_ERR_SCAN_FAILED_BASE + 5:
                return "scan failed: out of hardware resources";
            case SUB_ERR_SCAN_FAILED_BASE + 6:
                return "scan failed: scanning too frequently";
            case SUB_ERR_SCAN_TOO_FREQUENTLY:
                return "scanning too frequently";
            case SUB_ERR_SEND_FAILED:
                return "send command failed";
            case SUB_ERR_RESPONSE_BAD:
                return "response is error";
            case SUB_ERR_COMMAND_FORMAT:
                return "command format is error";
            case SUB_ERR_OTA_FAILED:
                return "OTA update failed";
            case SUB_ERR_WRONG_PARAM_CMD:
                return "wrong param cmd";
            default:
                return null;
        }
    }
}
