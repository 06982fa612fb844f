/*
 * Defines integer codes for connection failures and disconnect reasons, plus two lookups over
 * them. Each code is a module base (0x100, 0x200, 0x300 or 0x400) ORed with a reason number in the
 * low byte, so the module sits above bit 7 and the reason below it. getConnectFailReasonString
 * turns a code back into its constant name as text, and isFakeDeviceByReason picks out a small
 * subset of codes. Both methods switch on these same constants, so every code must keep a value
 * distinct from all the others; two equal values would stop the switch compiling.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

/**
 * the track event id is a kind of code
 */
public class TrackEvent {

    /**
     * Reason numbers shared by more than one module and kept private so only the combined codes
     * are visible; the bond timeout 10 yields both 0x10A for BLE and 0x20A for EDR.
     */
    private static final int TRACK_BOND_TIMEOUT = 10;
    private static final int TRACK_GATT_CONNECT_FAILED = 11;
    /**
     * Used only for the BLE GATT exception code, giving 0x100 | 12 = 0x10C.
     */
    private static final int TRACK_GATT_CONNECT_NULLEXCEPTION = 12;

    /**
     * connect ok
     */
    public static final int TRACK_CONNECT_OK = 0;

    /**
     * BLE
     */
    public static final int TRACK_BLE_MODULE_MASK = 0x100;

    /**
     * Unbond reasons take the numbers 1 to 9, so AUTH_FAILED here is 0x100 | 0x1 = 0x101 and
     * REMOVED is 0x109. Every reason value in this class is below 0x100, so the OR never touches
     * the module bits and acts as plain addition.
     */
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_FAILED = TRACK_BLE_MODULE_MASK | 0x1;
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_REJECTED = TRACK_BLE_MODULE_MASK | 0x2;
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_CANCELED = TRACK_BLE_MODULE_MASK | 0x3;
    public static final int TRACK_BLE_UNBOND_REASON_REMOTE_DEVICE_DOWN = TRACK_BLE_MODULE_MASK | 0x4;
    public static final int TRACK_BLE_UNBOND_REASON_DISCOVERY_IN_PROGRESS = TRACK_BLE_MODULE_MASK | 0x5;
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_TIMEOUT = TRACK_BLE_MODULE_MASK | 0x6;
    public static final int TRACK_BLE_UNBOND_REASON_REPEATED_ATTEMPTS = TRACK_BLE_MODULE_MASK | 0x7;
    public static final int TRACK_BLE_UNBOND_REASON_REMOTE_AUTH_CANCELED = TRACK_BLE_MODULE_MASK | 0x8;
    public static final int TRACK_BLE_UNBOND_REASON_REMOVED = TRACK_BLE_MODULE_MASK | 0x9;

    /**
     * These continue the BLE numbering after the unbond range, giving 0x10A, 0x10B and 0x10C.
     */
    public static final int TRACK_BLE_BOND_TIMEOUT = TRACK_BLE_MODULE_MASK | TRACK_BOND_TIMEOUT;
    public static final int TRACK_BLE_GATT_CONNECT_FAILED = TRACK_BLE_MODULE_MASK | TRACK_GATT_CONNECT_FAILED;
    public static final int TRACK_BLE_GATT_CONNECT_EXCEPTION = TRACK_BLE_MODULE_MASK | TRACK_GATT_CONNECT_NULLEXCEPTION;

    /**
     * EDR
     */
    public static final int TRACK_EDR_MODULE_MASK = 0x200;

    /**
     * EDR reuses the BLE unbond numbering under base 0x200, so the same reason differs only in the
     * module part, e.g. AUTH_FAILED is 0x201 here against 0x101 for BLE.
     */
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_FAILED = TRACK_EDR_MODULE_MASK | 0x1;
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_REJECTED = TRACK_EDR_MODULE_MASK | 0x2;
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_CANCELED = TRACK_EDR_MODULE_MASK | 0x3;
    public static final int TRACK_EDR_UNBOND_REASON_REMOTE_DEVICE_DOWN = TRACK_EDR_MODULE_MASK | 0x4;
    public static final int TRACK_EDR_UNBOND_REASON_DISCOVERY_IN_PROGRESS = TRACK_EDR_MODULE_MASK | 0x5;
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_TIMEOUT = TRACK_EDR_MODULE_MASK | 0x6;
    public static final int TRACK_EDR_UNBOND_REASON_REPEATED_ATTEMPTS = TRACK_EDR_MODULE_MASK | 0x7;
    public static final int TRACK_EDR_UNBOND_REASON_REMOTE_AUTH_CANCELED = TRACK_EDR_MODULE_MASK | 0x8;
    public static final int TRACK_EDR_UNBOND_REASON_REMOVED = TRACK_EDR_MODULE_MASK | 0x9;

    /**
     * SPP and A2DP use the literals 0xB and 0xD; 0xB equals the private GATT failure number 11,
     * giving 0x20B, and 0xC has no EDR code.
     */
    public static final int TRACK_EDR_BOND_TIMEOUT = TRACK_EDR_MODULE_MASK | TRACK_BOND_TIMEOUT;
    public static final int TRACK_EDR_SPP_CONNECT_FAILED = TRACK_EDR_MODULE_MASK | 0xB;
    public static final int TRACK_EDR_A2DP_CONNECT_FAILED = TRACK_EDR_MODULE_MASK | 0xD;

    /**
     * RCSP
     */
    private static final int TRACK_RCSP_MODULE_MASK = 0x300;

    /**
     * The RCSP base 0x300 equals the BLE and EDR bases ORed together, so the module of a code has
     * to be read from the whole value above the low byte (0x301 to 0x3FF here) rather than from
     * single bits.
     */
    public static final int TRACK_RCSP_BLE_AUTH_FAILED = TRACK_RCSP_MODULE_MASK | 0x1;
    public static final int TRACK_RCSP_SPP_AUTH_FAILED = TRACK_RCSP_MODULE_MASK | 0x2;
    public static final int TRACK_RCSP_COMMAND_HANDLE_FAILED = TRACK_RCSP_MODULE_MASK | 0x3;
    public static final int TRACK_RCSP_CONNECT_TIMEOUT = TRACK_RCSP_MODULE_MASK | 0x4;
    public static final int TRACK_RCSP_VERSION_UNSPORRT = TRACK_RCSP_MODULE_MASK | 0x5;
    public static final int TRACK_RCSP_PARAMETER = TRACK_RCSP_MODULE_MASK | 0x6;

    /**
     * OTHER
     */
    private static final int TRACK_OTHER_MODULE_MASK = 0x400;
    /**
     * OTHER codes run 0x401 to 0x409 in sequence, with the catch-all unknown reason placed at
     * 0x4FF, the top of this module's range.
     */
    public static final int TRACK_OTHER_MIUI_CONNECT_FAILED = TRACK_OTHER_MODULE_MASK | 0x1;
    public static final int TRACK_OTHER_BLE_SCAN_FAILED = TRACK_OTHER_MODULE_MASK | 0x2;
    public static final int TRACK_OTHER_UPLAYER_DISCONNECT = TRACK_OTHER_MODULE_MASK | 0x3;
    public static final int TRACK_OTHER_SYSTEM_DISCONNECT = TRACK_OTHER_MODULE_MASK | 0x4;
    public static final int TRACK_OTHER_DEVICE_DISCONNECT = TRACK_OTHER_MODULE_MASK | 0x5;
    public static final int TRACK_OTHER_DISTANCE_DISCONNECT = TRACK_OTHER_MODULE_MASK | 0x6;
    public static final int TRACK_OTHER_OTA_DISCONNECT = TRACK_OTHER_MODULE_MASK | 0x7;
    public static final int TRACK_OTHER_SYSTEM_BUSY = TRACK_OTHER_MODULE_MASK | 0x8;
    public static final int TRACK_OTHER_TRY_SYNC_FAILED = TRACK_OTHER_MODULE_MASK | 0x9;
    public static final int TRACK_OTHER_UNKOWN_REASON = TRACK_OTHER_MODULE_MASK | 0xFF;

    /**
     * Returns the name of the constant whose value equals reasonCode, chosen by a direct switch
     * over the codes above; for example 0x10B returns "TRACK_BLE_GATT_CONNECT_FAILED". A constant
     * added to the class is named here only once a matching case is added.
     */
    public static String getConnectFailReasonString(int reasonCode) {
        switch (reasonCode) {

            // BLE unbond
            case TRACK_BLE_UNBOND_REASON_AUTH_FAILED:
                return "TRACK_BLE_UNBOND_REASON_AUTH_FAILED";
            case TRACK_BLE_UNBOND_REASON_AUTH_REJECTED:
                return "TRACK_BLE_UNBOND_REASON_AUTH_REJECTED";
            case TRACK_BLE_UNBOND_REASON_AUTH_CANCELED:
                return "TRACK_BLE_UNBOND_REASON_AUTH_CANCELED";
            case TRACK_BLE_UNBOND_REASON_REMOTE_DEVICE_DOWN:
                return "TRACK_BLE_UNBOND_REASON_REMOTE_DEVICE_DOWN";
            case TRACK_BLE_UNBOND_REASON_DISCOVERY_IN_PROGRESS:
                return "TRACK_BLE_UNBOND_REASON_DISCOVERY_IN_PROGRESS";
            case TRACK_BLE_UNBOND_REASON_AUTH_TIMEOUT:
                return "TRACK_BLE_UNBOND_REASON_AUTH_TIMEOUT";
            case TRACK_BLE_UNBOND_REASON_REPEATED_ATTEMPTS:
                return "TRACK_BLE_UNBOND_REASON_REPEATED_ATTEMPTS";
            case TRACK_BLE_UNBOND_REASON_REMOTE_AUTH_CANCELED:
                return "TRACK_BLE_UNBOND_REASON_REMOTE_AUTH_CANCELED";
            case TRACK_BLE_UNBOND_REASON_REMOVED:
                return "TRACK_BLE_UNBOND_REASON_REMOVED";

            // BLE
            case TRACK_BLE_BOND_TIMEOUT:
                return "TRACK_BLE_BOND_TIMEOUT";
            case TRACK_BLE_GATT_CONNECT_FAILED:
                return "TRACK_BLE_GATT_CONNECT_FAILED";
            case TRACK_BLE_GATT_CONNECT_EXCEPTION:
                return "TRACK_BLE_GATT_CONNECT_EXCEPTION";

            // EDR unbond
            case TRACK_EDR_UNBOND_REASON_AUTH_FAILED:
                return "TRACK_EDR_UNBOND_REASON_AUTH_FAILED";
            case TRACK_EDR_UNBOND_REASON_AUTH_REJECTED:
                return "TRACK_EDR_UNBOND_REASON_AUTH_REJECTED";
            case TRACK_EDR_UNBOND_REASON_AUTH_CANCELED:
                return "TRACK_EDR_UNBOND_REASON_AUTH_CANCELED";
            case TRACK_EDR_UNBOND_REASON_REMOTE_DEVICE_DOWN:
                return "TRACK_EDR_UNBOND_REASON_REMOTE_DEVICE_DOWN";
            case TRACK_EDR_UNBOND_REASON_DISCOVERY_IN_PROGRESS:
                return "TRACK_EDR_UNBOND_REASON_DISCOVERY_IN_PROGRESS";
            case TRACK_EDR_UNBOND_REASON_AUTH_TIMEOUT:
                return "TRACK_EDR_UNBOND_REASON_AUTH_TIMEOUT";
            case TRACK_EDR_UNBOND_REASON_REPEATED_ATTEMPTS:
                return "TRACK_EDR_UNBOND_REASON_REPEATED_ATTEMPTS";
            case TRACK_EDR_UNBOND_REASON_REMOTE_AUTH_CANCELED:
                return "TRACK_EDR_UNBOND_REASON_REMOTE_AUTH_CANCELED";
            case TRACK_EDR_UNBOND_REASON_REMOVED:
                return "TRACK_EDR_UNBOND_REASON_REMOVED";

            // EDR
            case TRACK_EDR_BOND_TIMEOUT:
                return "TRACK_EDR_BOND_TIMEOUT";
            case TRACK_EDR_SPP_CONNECT_FAILED:
                return "TRACK_EDR_SPP_CONNECT_FAILED";
            case TRACK_EDR_A2DP_CONNECT_FAILED:
                return "TRACK_EDR_A2DP_CONNECT_FAILED";

            // RCSP
            case TRACK_RCSP_BLE_AUTH_FAILED:
                return "TRACK_RCSP_BLE_AUTH_FAILED";
            case TRACK_RCSP_SPP_AUTH_FAILED:
                return "TRACK_RCSP_SPP_AUTH_FAILED";
            case TRACK_RCSP_COMMAND_HANDLE_FAILED:
                return "TRACK_RCSP_COMMAND_HANDLE_FAILED";
            case TRACK_RCSP_CONNECT_TIMEOUT:
                return "TRACK_RCSP_CONNECT_TIMEOUT";
            case TRACK_RCSP_VERSION_UNSPORRT:
                return "TRACK_RCSP_VERSION_UNSPORRT";
            case TRACK_RCSP_PARAMETER:
                return "TRACK_RCSP_PARAMETER";

            // OTHER
            case TRACK_OTHER_MIUI_CONNECT_FAILED:
                return "TRACK_OTHER_MIUI_CONNECT_FAILED";
            case TRACK_OTHER_BLE_SCAN_FAILED:
                return "TRACK_OTHER_BLE_SCAN_FAILED";
            case TRACK_OTHER_UPLAYER_DISCONNECT:
                return "TRACK_OTHER_UPLAYER_DISCONNECT";
            case TRACK_OTHER_SYSTEM_DISCONNECT:
                return "TRACK_OTHER_SYSTEM_DISCONNECT";
            case TRACK_OTHER_DEVICE_DISCONNECT:
                return "TRACK_OTHER_DEVICE_DISCONNECT";
            case TRACK_OTHER_DISTANCE_DISCONNECT:
                return "TRACK_OTHER_DISTANCE_DISCONNECT";
            case TRACK_OTHER_OTA_DISCONNECT:
                return "TRACK_OTHER_OTA_DISCONNECT";
            case TRACK_OTHER_SYSTEM_BUSY:
                return "TRACK_OTHER_SYSTEM_BUSY";
            case TRACK_OTHER_TRY_SYNC_FAILED:
                return "TRACK_OTHER_TRY_SYNC_FAILED";
            case TRACK_OTHER_UNKOWN_REASON:
                return "TRACK_OTHER_UNKOWN_REASON";
            // Reached by TRACK_CONNECT_OK (0), which has no case, and by any value not declared
            // above, such as 0x20C or a negative number.
            default:
                return "unknown reason";
        }
    }

    /**
     * Returns true for exactly four codes: the BLE GATT connect failure 0x10B, the EDR SPP connect
     * failure 0x20B and the two RCSP auth failures 0x301 and 0x302. Every other value gives false,
     * including the GATT exception 0x10C, the A2DP failure 0x20D and 0.
     */
    public static boolean isFakeDeviceByReason(int reasonCode) {
        boolean fake;
        switch (reasonCode) {
            // The four labels fall through into one block, so another code joins this group by
            // adding only a case label here.
            case TRACK_BLE_GATT_CONNECT_FAILED:
            case TRACK_EDR_SPP_CONNECT_FAILED:
            case TRACK_RCSP_BLE_AUTH_FAILED:
            case TRACK_RCSP_SPP_AUTH_FAILED: {
                fake = true;
                break;
            }
            default:
                fake = false;
                break;
        }
        return fake;
    }
}
