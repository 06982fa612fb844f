/*
 * Defines the integer codes and two string tags used by the Bluetooth protocol layer: command
 * status and error results, work states, attribute type numbers, Bluetooth and TWS flags, custom
 * alarm and earphone attributes, scan flags, authentication stages, charsets, upgrade results, MTU
 * sizes and the blob transfer opcodes, statuses, formats, modes and phases. Many groups restart
 * numbering at zero, so the same integer means different things in different groups, and a value
 * can only be read with its group in mind. The five static methods turn blob codes back into their
 * constant names as strings and fall back to a fixed "unknown" text for any other value.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

public class RCSP {
    //rcsp status
    public final static int STATUS_SUCCESS = 0;
    public final static int STATUS_FAIL = 1;
    public final static int STATUS_UNKOWN_CMD = 2;
    public final static int STATUS_BUSY = 3;
    public final static int STATUS_NO_RESOURCE = 4;
    public final static int STATUS_CRC_ERROR = 5;
    public final static int STATUS_ALL_DATA_CRC_ERROR = 6;
    public final static int STATUS_PARAMETER_ERROR = 7;
    public final static int STATUS_RESPONSE_DATA_OVER_LIMIT = 8;
    public final static int STATUS_DEVICE_NOT_SUPPORT = 9;
    public final static int STATUS_PARTIAL_OPERATE_FAILED = 10;

    /**
     * Error codes start at 16, so they never collide with the STATUS_ results above, which only go
     * from 0 to 10.
     */
    public final static int ERROR_DISCONNECT = 16;
    public final static int ERROR_BOX_CLOSE = 17;
    public final static int ERROR_NO_DEVICE = 18;
    public final static int ERROR_SINGLE_DEVICE = 19;

    /**
     * Work states run from -1 to 2, with the error state as the only negative value.
     */
    public final static int STATE_WORK_ERROR = -1;
    public final static int STATE_STOP_WORK = 0;
    public final static int STATE_START_WORK = 1;
    public final static int STATE_WORK_FINISH = 2;

    //device status - attrType

    public final static int ATTR_TYPE_DEVICE_BATTERY = 0;

    /**
     * Attribute type numbers restart at zero in several sets (ATTR_TYPE_DEVICE_BATTERY,
     * ATTR_TYPE_NAME, ATTR_EDR_ADDR and ATTR_TYPE_SESSION_STATUS are all 0), so a type number only
     * identifies an attribute together with the request it travels in.
     */
    public final static int ATTR_TYPE_NAME = 0;
    public final static int ATTR_TYPE_VERSION = 1;
    public final static int ATTR_TYPE_BATTERY = 2;
    public final static int ATTR_TYPE_ANC_STATUS = 4;
    public final static int ATTR_TYPE_FUN_KEY = 10;
    public final static int ATTR_TYPE_VID_AND_PID = 3;
    /**
     * Shares the value 4 with ATTR_TYPE_ANC_STATUS and ATTR_GET_POWER_MODE, so Java does not allow
     * these constants as case labels in the same switch.
     */
    public final static int ATTR_TYPE_EDR_CONNECTION_STATUS = 4;

    /**
     * Address, MTU, classic Bluetooth status, vendor data, power mode and virtual address
     * attributes form their own number set from 0 to 7 and are not listed in numeric order.
     */
    public final static int ATTR_BLE_ADDR = 1;
    public final static int ATTR_EDR_ADDR = 0;
    public final static int ATTR_PROTOCOL_MTU = 2;
    public final static int ATTR_CLASSIC_BLUETOOTH_STATUS = 3;
    /**
     * The name is spelled ARRT, not ATTR, and callers must use it exactly as spelled.
     */
    public final static int ARRT_TYPE_VENDOR_DATA = 5;
    public final static int ATTR_GET_POWER_MODE = 4;
    public final static int ATTR_DEVICE_VIRTUAL_ADDRESS = 7;
    public final static int ATTR_TYPE_SESSION_STATUS = 0;


    public final static int ATTR_TYPE_UBOOT_VERSION = 6;

    public final static int ATTR_TYPE_MANDATORY_UPGRADE_FLAG = 5;

    public final static int ATTR_TYPE_DEVICE_LOCAL_RECORD = 2;

    public final static int ATTR_TYPE_VOICE_STATUS = 5;

    public final static int ATTR_TYPE_MUSIC_VIDEO_STATUS = 6;

    public final static int ATTR_TYPE_MULT_BATTERY = 7;

    public static final int ATTR_TYPE_CODEC_TYPE = 8;

    public static final int ATTR_TYPE_GET_ANC_STATUS = 9;

    /**
     * TWS-related attribute numbers form yet another set; ATTR_TYPE_TWS_MASTER2SLAVE (6) matches
     * ATTR_TYPE_UBOOT_VERSION and ATTR_TYPE_MUSIC_VIDEO_STATUS in value.
     */
    public static final int ATTR_TYPE_TWS_STATUS = 1;

    public static final int ATTR_TYPE_TWS_MASTER2SLAVE = 6;

    public static final int ATTR_TYPE_POWER_SAVE = 9;

    public static final int ATTR_TYPE_AUTO_PLAY = 10;

    public static final int ATTR_TYPE_HOTWORD = 11;

    public static final int ATTR_TYPE_CHARSET_TYPE = 12;

    /**
     * The two dongle attributes use different numbers (8 and 3), so each belongs to a different
     * attribute set.
     */
    public static final int ATTR_TYPE_GET_DONGLE_STATUS = 8;
    public static final int ATTR_TYPE_DONGLE_STATUS = 3;

    public static final int ATTR_TYPE_COLOR_TYPE = 13;

    public static final int ATTR_TYPE_SPATIAL_AUDIO_TYPE = 14;

    public static final int ATTR_TYPE_VIRTUAL_SURROUND_TYPE = 15;

    public static final int ATTR_TYPE_BULK_DATA_RECV = 16; //数据收齐类型

    // Bluetooth option control status.
    public static final int BLUETOOTH_OP_CONNECT_A2DP_AND_HFP = 1;
    /**
     * Disconnect is 0 and connect is 1, so the option can be stored as a single 0/1 byte.
     */
    public static final int BLUETOOTH_OP_DISCONNECT_A2DP_AND_HFP = 0;

    /**
     * The hex values 0x00 and 0x01 are the same as 0 and 1 in the other flag groups.
     */
    public final static int STATUS_CLASSIC_BLUETOOTH_DISCONNECTED = 0x00;
    public final static int STATUS_CLASSIC_BLUETOOTH_CONNECTED = 0x01;

    public final static int TWS_BOX_CLOSE = 0;
    public final static int TWS_BOX_OPEN = 1;
    //自定义功能-zm
    public static final int ZM_ALARM_ATTR_LIGHT_INDICATORS = 1;
    /**
     * Custom alarm attributes use 0 to 7 and then jump to 16 to 18, and the TWS attributes below
     * continue at 19 to 24, so no two constants in these two groups share a value.
     */
    public static final int ZM_ALARM_ATTR_DEVICE_VOLUME = 2;
    public static final int ZM_ALARM_ATTR_ALARM_VOLUME = 3;
    public static final int ZM_ALARM_ATTR_SCREEN_BRIGHTNESS = 4;
    public static final int ZM_ALARM_ATTR_NIGHT_MODE = 5;
    public static final int ZM_ALARM_ATTR_ALARM_CONUT = 6;
    public static final int ZM_ALARM_ATTR_REMIND_CONUT = 7;
    /**
     * The time format attribute is number 0 even though it is declared after 1 to 7.
     */
    public static final int ZM_ALARM_ATTR_TIME_FORMAT = 0;
    public static final int ZM_ALARM_ATTR_LIGHT_EFFECT = 16;
    public static final int ZM_ALARM_ATTR_KEYPRESS_SWITCHED = 17;
    public static final int ZM_ALARM_ATTR_WIRELESS_CHARGER_MODE = 18;

    public static final int ZM_TWS_ATTR_KEY_FUNCTION = 19;
    public static final int ZM_TWS_ATTR_VOLUME_AUTO_CONTROL = 20;
    public static final int ZM_TWS_ATTR_EQ_MODE = 21;
    public static final int ZM_TWS_ATTR_GAME_MODE = 22;
    public static final int ZM_TWS_ATTR_FIND_PHONE = 24;
    /**
     * Listed after ZM_TWS_ATTR_FIND_PHONE, but its value 23 falls between ZM_TWS_ATTR_GAME_MODE
     * and ZM_TWS_ATTR_FIND_PHONE.
     */
    public static final int ZM_TWS_ATTR_ANC_TURBO = 23;

    /**
     * Discoverable and connectible flags both use 1 for on and 0 for off.
     */
    public static final int TWS_DISCOVERABLE = 1;
    public static final int TWS_NOT_DISCOVERABLE = 0;
    public static final int TWS_CONNECTIBLE = 1;
    public static final int TWS_NOT_CONNECTIBLE = 0;
    public static final int TWS_MASTER2SLAVE_CONNECTING = 1;
    public static final int TWS_MASTER2SLAVE_CONNECTED = 1;
    public static final int TWS_MASTER2SLAVE_DISCONNECTED = 0;
    public static final int TWS_MASTER2SLAVE_OK = 0;


    /**
     * Countdown actions are 0 to 2, with cancel as the highest value.
     */
    public static final int COUNTDOWN_ACTION_PAUSE = 0;
    public static final int COUNTDOWN_ACTION_START = 1;
    public static final int COUNTDOWN_ACTION_CANCEL = 2;

    /**
     * -1 lies outside the 0/1 range of the two transport preferences below, so it can mark a
     * preference that has not been set.
     */
    public static final int RCSP_INVALID_VALUE = -1;
    public static final int RCSP_PREFER_BLE = 0;
    public static final int RCSP_PREFER_SPP = 1;
    /**
     * Scan filter strings; "XMSMART" begins with "XM", so a prefix or contains check against
     * SCAN_FILTER_DATA_MIUI would also match data carrying SCAN_FILTER_DATA_XIAOAI.
     */
    public static final String SCAN_FILTER_DATA_MIUI = "XM";
    public static final String SCAN_FILTER_DATA_XIAOAI = "XMSMART";

    /************************flag type of scanning data********************************/
    public final static int SCAN_TYPE_FLAG_CONTENT = 0;
    /**
     * Scan data flag types are numbered 0 to 3 with no gaps.
     */
    public final static int SCAN_TYPE_FLAG_PAIRED = 1;
    public final static int SCAN_TYPE_FLAG_PHONE_VIRTUAL_ADDRESS = 2;
    public final static int SCAN_TYPE_FLAG_VID_AND_PID = 3;

    /**
     * Authentication stages are numbered 0 to 3, with AUTH_NONE as 0 and AUTH_STAGE_OK as the
     * highest value.
     */
    public static final int AUTH_NONE = 0;
    public static final int AUTH_STAGE_TARGET = 1;
    public static final int AUTH_STAGE_SELF = 2;
    public static final int AUTH_STAGE_OK = 3;


    /**
     * Charset type codes are numbered 0 to 3.
     */
    public static final int CHARSET_TYPE_UTF8 = 0;
    public static final int CHARSET_TYPE_UTF16 = 1;
    public static final int CHARSET_TYPE_UNICODE = 2;
    public static final int CHARSET_TYPE_GB2312 = 3;

    /*************************time format value*******************************/
    public static final int TIME_FORMAT_12HOUR = 0;
    /**
     * 12-hour is 0 and 24-hour is 1.
     */
    public static final int TIME_FORMAT_24HOUR = 1;

    /************************DeviceMode **********************************/
    public static final int DEVICE_MODE_NORMAL = 0;
    /**
     * Normal mode is 0 and low-power mode is 1.
     */
    public static final int DEVICE_MODE_LOW_POWER = 1;

    /************************upgrade record of device**********************/
    public static final int UPGRADE_RESULT_COMPLETE = 0;
    /**
     * Upgrade result codes are numbered 0 to 5, with 0 meaning complete.
     */
    public static final int UPGRADE_RESULT_DATA_CHECK_ERROR = 1;
    public static final int UPGRADE_RESULT_FAIL = 2;
    public static final int UPGRADE_RESULT_ENCRYPTED_KEY_NOT_MATCH = 3;
    public static final int UPGRADE_RESULT_UPGRADE_FILE_ERROR = 4;
    public static final int UPGRADE_RESULT_UPGRADE_TYPE_ERROR = 5;
    public static final int FLAG_NORMAL_UPGRADE = 0;
    /**
     * The mandatory flag is 1 and the normal flag is 0.
     */
    public static final int FLAG_MANDATORY_UPGRADE = 1;

    /**
     * The OTA MTU is 4 bytes larger than the default protocol MTU (516 against 512).
     */
    public static final int OTA_PROTOCOL_MTU = 516;
    public static final int DEFAULT_PROTOCOL_MTU = 512;
    public static final int DEFAULT_INTERNAL_WAIT_TIMEOUT = 500; //ms

    /**
     * Update check results are numbered 0 to 3, with 0 meaning the update can go ahead.
     */
    public static final int RESULT_CAN_UPDATE = 0;
    public static final int RESULT_DEVICE_LOW_VOLTAGE_EQUIPMENT = 1;
    public static final int RESULT_FIRMWARE_INFO_ERROR = 2;
    public static final int RESULT_FIRMWARE_NORMAL_UPDATE = 3;

    /**
     * -1 marks an unknown mode, outside the 0/1 range of the single-backup and dual-backup modes.
     */
    public static final int UPGRADE_MODE_UNKNOW = -1;
    public static final int UPGRADE_MODE_SINGLE_BACKUP = 0;
    public static final int UPGRADE_MODE_DUAL_BACKUP = 1;


    public static final int HOST_ATTR_TYPE_SPEECH_FAST_MODE = 0;

    /**
     * Product-specific config keys both use 0, so each is only meaningful for its own product.
     */
    public static final int AI2000_CONFIG_FM_FREQ = 0;
    public static final int ONEMORE_CONFIG_AUTOPLAY = 0;
    /**
     * Close is 1 and reboot is 0.
     */
    public static final int DEVICE_CLOSE = 1;
    public static final int DEVICE_REBOOT = 0;



    /**
     * Blob status codes run from 0 to 10 with no gaps, and each one has a matching case in
     * blob_status2Msg.
     */
    public static final int BLOB_STATUS_SUCCESS = 0;
    public static final int BLOB_STATUS_INVALID_BLOCK_NUMBER = 1;
    public static final int BLOB_STATUS_INVALID_BLOCK_SIZE = 2;
    public static final int BLOB_STATUS_INVALID_CHUNK_SIZE = 3;
    public static final int BLOB_STATUS_WRONG_PHASE = 4;
    public static final int BLOB_STATUS_INVALID_PARAMETER = 5;
    public static final int BLOB_STATUS_WRONG_BLOB_ID = 6;
    public static final int BLOB_STATUS_BLOB_TOO_LARGE = 7;
    public static final int BLOB_STATUS_UNSUPPORTED_TRANSFER_MODE = 8;
    public static final int BLOB_STATUS_INTERNAL_ERROR = 9;
    public static final int BLOB_STATUS_INFORMATION_UNAVAILABLE = 10;

    /**
     * Push is 0 and pull is 1; blob_transferMode2Msg maps only these two values.
     */
    public static final int BLOB_TRANSFER_MODE_PUSH = 0;
    public static final int BLOB_TRANSFER_MODE_PULL = 1;

    /**
     * The four missing-chunk formats are numbered 0 to 3 and are named by blob_format2Msg.
     */
    public static final int BLOB_FORMAT_ALL_CHUNKS_MISSING = 0;
    public static final int BLOB_FORMAT_NO_CHUNKS_MISSING = 1;
    public static final int BLOB_FORMAT_SOME_CHUNKS_MISSING = 2;
    public static final int BLOB_FORMAT_ENCODED_MISSING_CHUNKS = 3;

    /**
     * Blob opcodes start at 0x0001, so 0 is not an opcode and blob_opcode2Msg returns its fallback
     * text for it.
     */
    public static final int BLOB_OPCODE_TRANSFER_REQUEST = 0x0001;
    public static final int BLOB_OPCODE_INFORMATION_GET = 0x0002;
    public static final int BLOB_OPCODE_INFORMATION_STATUS = 0x0003;
    public static final int BLOB_OPCODE_TRANSFER_GET = 0x0004;
    public static final int BLOB_OPCODE_TRANSFER_START = 0x0005;
    public static final int BLOB_OPCODE_TRANSFER_CANCEL = 0x0006;
    public static final int BLOB_OPCODE_TRANSFER_END = 0x0007;
    public static final int BLOB_OPCODE_TRANSFER_STATUS = 0x0008;
    public static final int BLOB_OPCODE_BLOCK_GET = 0x0009;
    public static final int BLOB_OPCODE_BLOCK_START = 0x000A;
    public static final int BLOB_OPCODE_BLOCK_STATUS = 0x000B;


    /**
     * Transfer phases are numbered 0 to 5, with inactive as 0 and suspended as the highest value.
     */
    public static final int BLOB_TRANSFER_PHASE_INACTIVE = 0;
    public static final int BLOB_TRANSFER_PHASE_WAITING_FOR_TRANSFER_START = 1;
    public static final int BLOB_TRANSFER_PHASE_WAITING_FOR_NEXT_BLOCK = 2;
    public static final int BLOB_TRANSFER_PHASE_WAITING_FOR_NEXT_CHUNK = 3;
    public static final int BLOB_TRANSFER_PHASE_COMPLETE = 4;
    public static final int BLOB_TRANSFER_PHASE_SUSPENDED = 5;


    /**
     * Returns the constant name for a blob opcode by matching it against each BLOB_OPCODE_ value;
     * for example, 0x000A gives "BLOB_OPCODE_BLOCK_START", and 0 or 0x000C reach the default case
     * and give "unknown blob_opcode". Every branch reassigns msg, so its starting value is never
     * returned unchanged.
     */
    public static String blob_opcode2Msg(int opcode) {
        String msg = "unknown blob_opcode";
        switch (opcode) {
            case BLOB_OPCODE_TRANSFER_REQUEST:
                msg = "BLOB_OPCODE_TRANSFER_REQUEST";
                break;
            case BLOB_OPCODE_INFORMATION_GET:
                msg = "BLOB_OPCODE_INFORMATION_GET";
                break;
            case BLOB_OPCODE_INFORMATION_STATUS:
                msg = "BLOB_OPCODE_INFORMATION_STATUS";
                break;
            case BLOB_OPCODE_TRANSFER_GET:
                msg = "BLOB_OPCODE_TRANSFER_GET";
                break;
            case BLOB_OPCODE_TRANSFER_START:
                msg = "BLOB_OPCODE_TRANSFER_START";
                break;
            case BLOB_OPCODE_TRANSFER_CANCEL:
                msg = "BLOB_OPCODE_TRANSFER_CANCEL";
                break;
            case BLOB_OPCODE_TRANSFER_END:
                msg = "BLOB_OPCODE_TRANSFER_END";
                break;
            case BLOB_OPCODE_TRANSFER_STATUS:
                msg = "BLOB_OPCODE_TRANSFER_STATUS";
                break;
            case BLOB_OPCODE_BLOCK_GET:
                msg = "BLOB_OPCODE_BLOCK_GET";
                break;
            case BLOB_OPCODE_BLOCK_START:
                msg = "BLOB_OPCODE_BLOCK_START";
                break;
            case BLOB_OPCODE_BLOCK_STATUS:
                msg = "BLOB_OPCODE_BLOCK_STATUS";
                break;
            default:
                msg = "unknown blob_opcode";
                break;
        }
        return msg;
    }

    /**
     * Maps a blob status code to its constant name; for example, 4 gives
     * "BLOB_STATUS_WRONG_PHASE", and a negative value or any value above 10 gives "unknown
     * status".
     */
    public static String blob_status2Msg(int status) {
        String msg = "unknown status";
        switch (status) {
            case BLOB_STATUS_SUCCESS:
                msg = "BLOB_STATUS_SUCCESS";
                break;
            case BLOB_STATUS_INVALID_BLOCK_NUMBER:
                msg = "BLOB_STATUS_INVALID_BLOCK_NUMBER";
                break;
            case BLOB_STATUS_INVALID_BLOCK_SIZE:
                msg = "BLOB_STATUS_INVALID_BLOCK_SIZE";
                break;
            case BLOB_STATUS_INVALID_CHUNK_SIZE:
                msg = "BLOB_STATUS_INVALID_CHUNK_SIZE";
                break;
            case BLOB_STATUS_WRONG_PHASE:
                msg = "BLOB_STATUS_WRONG_PHASE";
                break;
            case BLOB_STATUS_INVALID_PARAMETER:
                msg = "BLOB_STATUS_INVALID_PARAMETER";
                break;
            case BLOB_STATUS_WRONG_BLOB_ID:
                msg = "BLOB_STATUS_WRONG_BLOB_ID";
                break;
            case BLOB_STATUS_BLOB_TOO_LARGE:
                msg = "BLOB_STATUS_BLOB_TOO_LARGE";
                break;
            case BLOB_STATUS_UNSUPPORTED_TRANSFER_MODE:
                msg = "BLOB_STATUS_UNSUPPORTED_TRANSFER_MODE";
                break;
            case BLOB_STATUS_INTERNAL_ERROR:
                msg = "BLOB_STATUS_INTERNAL_ERROR";
                break;
            case BLOB_STATUS_INFORMATION_UNAVAILABLE:
                msg = "BLOB_STATUS_INFORMATION_UNAVAILABLE";
                break;
            default:
                msg = "unknown status";
                break;
        }
        return msg;
    }

    /**
     * Maps a missing-chunk format code to its constant name; for example, 2 gives
     * "BLOB_FORMAT_SOME_CHUNKS_MISSING", and any value outside 0 to 3 gives "unknown format".
     */
    public static String blob_format2Msg(int format) {
        String msg = "unknown format";
        switch (format) {
            case BLOB_FORMAT_ALL_CHUNKS_MISSING:
                msg = "BLOB_FORMAT_ALL_CHUNKS_MISSING";
                break;
            case BLOB_FORMAT_NO_CHUNKS_MISSING:
                msg = "BLOB_FORMAT_NO_CHUNKS_MISSING";
                break;
            case BLOB_FORMAT_SOME_CHUNKS_MISSING:
                msg = "BLOB_FORMAT_SOME_CHUNKS_MISSING";
                break;
            case BLOB_FORMAT_ENCODED_MISSING_CHUNKS:
                msg = "BLOB_FORMAT_ENCODED_MISSING_CHUNKS";
                break;
            default:
                msg = "unknown format";
                break;
        }
        return msg;
    }

    /**
     * Takes a transfer mode, even though the parameter is named format: 0 gives
     * "BLOB_TRANSFER_MODE_PUSH", 1 gives "BLOB_TRANSFER_MODE_PULL", and anything else gives
     * "unknown mode".
     */
    public static String blob_transferMode2Msg(int format) {
        String msg = "unknown mode";
        switch (format) {
            case BLOB_TRANSFER_MODE_PUSH:
                msg = "BLOB_TRANSFER_MODE_PUSH";
                break;
            case BLOB_TRANSFER_MODE_PULL:
                msg = "BLOB_TRANSFER_MODE_PULL";
                break;
            default:
                msg = "unknown mode";
                break;
        }
        return msg;
    }

    /**
     * Maps a transfer phase to its constant name; for example, 3 gives
     * "BLOB_TRANSFER_PHASE_WAITING_FOR_NEXT_CHUNK", and -1 or 6 gives "unknown phase".
     */
    public static String blob_transferPhase2Msg(int phase) {
        String msg = "unknown phase";
        switch (phase) {
            case BLOB_TRANSFER_PHASE_INACTIVE:
                msg = "BLOB_TRANSFER_PHASE_INACTIVE";
                break;
            case BLOB_TRANSFER_PHASE_WAITING_FOR_TRANSFER_START:
                msg = "BLOB_TRANSFER_PHASE_WAITING_FOR_TRANSFER_START";
                break;
            case BLOB_TRANSFER_PHASE_WAITING_FOR_NEXT_BLOCK:
                msg = "BLOB_TRANSFER_PHASE_WAITING_FOR_NEXT_BLOCK";
                break;
            case BLOB_TRANSFER_PHASE_WAITING_FOR_NEXT_CHUNK:
                msg = "BLOB_TRANSFER_PHASE_WAITING_FOR_NEXT_CHUNK";
                break;
            case BLOB_TRANSFER_PHASE_COMPLETE:
                msg = "BLOB_TRANSFER_PHASE_COMPLETE";
                break;
            case BLOB_TRANSFER_PHASE_SUSPENDED:
                msg = "BLOB_TRANSFER_PHASE_SUSPENDED";
                break;
            default:
                msg = "unknown phase";
                break;
        }
        return msg;
    }
}
