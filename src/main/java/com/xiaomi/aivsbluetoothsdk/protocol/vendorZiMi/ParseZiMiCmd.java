/*
 * Decodes raw vendor replies from ZiMi devices into typed response objects.
 * convert2ZiMiNZBT01Command reads the custom op from the command's request parameter and replaces
 * the command's response with the result of the matching decoder. Each decoder checks the raw
 * bytes and fills the five-byte header through setBaseResponse. Most decoders then parse the bytes
 * after the header; the alarm and reminder decoders pass each length-prefixed item to createAlarm
 * or createRemind. A decoder returns null when the raw reply is missing or too short, and that
 * null becomes the command's response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.NightMode;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiAlarm;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiCountdown;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiRemind;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZimiFunctionKey;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetAlarmsResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetNextAlarmIdResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetNextRemindIdResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetRemindsResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmReadCountdownResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods. The one public entry point is convert2ZiMiNZBT01Command, and every
 * other method is a private decoder or helper that it reaches.
 */
public class ParseZiMiCmd {
    /**
     * Log tag passed to every XLog call in this class, so decode errors from all decoders can be
     * filtered together.
     */
    private static String TAG = "ParseZiMiCmd";

    /**
     * Takes a command whose device reply has arrived and swaps its generic response for a decoded
     * one. The command must be a VendorCmdWithResponse, or the cast throws ClassCastException. The
     * same command object is changed in place and returned.
     */
    public static CommandBase convert2ZiMiNZBT01Command(CommandBase command, BasePacket bp) {
        VendorCmdWithResponse cmdResponse = (VendorCmdWithResponse) command;

        // The custom op comes from the request parameter, not from the op code byte in the reply
        // header. The decoder chosen therefore matches what was asked for.
        VendorCommonParam param = cmdResponse.getParam();
        VendorCommonResponse realResponse = cmdResponse.getResponse();

        // Example: a command sent with custom op 2 ends up holding a ZiMiAlarmGetAlarmsResponse
        // with the parsed alarm list, and op 12 ends up holding a countdown reading.
        int customOp = param.getCustomOp();
        switch (customOp) {
            // Ops 1, 2, 3, 7, 8 and 12 carry data after the header and get a dedicated decoder.
            // The other listed ops only keep the header fields.
            case 1:
                cmdResponse.setResponse(covertToDeviceInfoResponse(realResponse));
                break;
            case 2:
                cmdResponse.setResponse(covertToGetAlarmsResponse(realResponse));
                break;
            case 3:
                cmdResponse.setResponse(covertToGetNextAlarmIdResponse(realResponse));
                break;
            case 7:
                cmdResponse.setResponse(covertToGetRemindsResponse(realResponse));
                break;
            case 8:
                cmdResponse.setResponse(covertToGetNextRemindIdResponse(realResponse));
                break;
            case 12:
                cmdResponse.setResponse(covertToReadCountdownResponse(realResponse));
                break;
            // These case groups all call the same header-only decoder, so splitting them into
            // several groups does not change the result.
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 23:
            case 24:
                cmdResponse.setResponse(covertToVendorCommonResponse(realResponse));
                break;
            case 21:
            case 22:
                cmdResponse.setResponse(covertToVendorCommonResponse(realResponse));
                break;
            case 64:
            case 65:
            case 66:
                cmdResponse.setResponse(covertToVendorCommonResponse(realResponse));
                break;
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
                cmdResponse.setResponse(covertToVendorCommonResponse(realResponse));
                break;
            // An unknown op only logs an error, and the command keeps the response it already had,
            // unparsed.
            default:
                XLog.e(TAG, "-parseVendorCmdResponse-  Invalid vendor command");
                break;
        }
        // If a decoder returned null because the reply was missing or too short, the command now
        // carries null rather than its earlier raw response.
        return cmdResponse;
    }

    /**
     * Parses the device settings reply, which is a series of entries after the five-byte header.
     * Each entry is a length byte, then a type byte, then (length minus one) value bytes, so the
     * length byte counts the type byte but not itself. Returns null when the reply is missing or
     * has no bytes past the header.
     */
    private static ZiMiAlarmGetDeviceInfoResponse covertToDeviceInfoResponse(CommonResponse rsp) {
        ZiMiAlarmGetDeviceInfoResponse response = null;
        if (rsp != null) {
            // The raw data still holds the five header bytes, so its length must exceed 5 for any
            // entry to be present.
            byte[] payload = rsp.getRawData();
            if (payload != null && payload.length > 5) {
                // realPayload is the reply without its header. setBaseResponse still reads the
                // header from the full payload, so both arrays are needed.
                byte[] realPayload = new byte[payload.length - 5];
                System.arraycopy(payload, 5, realPayload, 0, realPayload.length);
                response = new ZiMiAlarmGetDeviceInfoResponse();
                setBaseResponse(response, payload);
                response.setRawData(realPayload);
                // pos always points at the length byte of the next entry inside realPayload.
                int pos = 0;
                while (true) {
                    // At least a length byte and a type byte must remain. Otherwise parsing stops,
                    // and the fields set so far are kept.
                    if (pos + 2 <= realPayload.length) {
                        int infoLen = CHexConver.byteToInt(realPayload[pos]);
                        // A zero length byte ends the loop, and any bytes after it are ignored.
                        if (infoLen > 0) {
                            int type = CHexConver.byteToInt(realPayload[pos + 1]);
                            int valueLen = infoLen - 1;
                            byte[] value = new byte[valueLen];
                            // An entry with no value bytes (length byte 1), or one that runs past
                            // the end, stops the whole parse, not just that entry, so later
                            // entries are never read. The value buffer is allocated before this
                            // check and is simply dropped in that case.
                            if (valueLen > 0 && (valueLen+pos+2)<=realPayload.length) {
                                System.arraycopy(realPayload, pos + 2, value, 0, value.length);
                            } else {
                                break;
                            }
                            // Worked example: entry bytes 02 03 32 give infoLen 2, type 3 (alarm
                            // volume) and valueLen 1. pos moves from 0 to 3, the start of the next
                            // entry.
                            pos += infoLen + 1;
                            XLog.d(TAG, "-covertToDeviceInfoResponse-  type : " + type + ",value :"
                                    + CHexConver.byte2HexStr(value, valueLen));

                            // Each known type expects a fixed value length. For types 0 to 7, 16
                            // and 18, a wrong length stores -1 (null for night mode) and logs an
                            // error. For types 19 to 24, a wrong length only logs and leaves the
                            // field untouched. Unknown types are skipped, since pos has already
                            // moved past them.
                            switch (type) {
                                case 0:
                                    if (valueLen == 1) {
                                        response.setTimeFormat(CHexConver.byteToInt(value[0]));
                                    } else {
                                        response.setTimeFormat(-1);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid time format");
                                    }
                                    break;
                                case 1:
                                    if (valueLen == 1) {
                                        response.setLightIndicators(CHexConver.byteToInt(value[0]));
                                    } else {
                                        response.setLightIndicators(-1);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid light indicators");
                                    }
                                    break;
                                case 2:
                                    if (valueLen == 1) {
                                        response.setDeviceVolume(CHexConver.byteToInt(value[0]));
                                    } else {
                                        response.setDeviceVolume(-1);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid media volume");
                                    }
                                    break;
                                case 3:
                                    if (valueLen == 1) {
                                        response.setAlarmVolume(CHexConver.byteToInt(value[0]));
                                    } else {
                                        response.setAlarmVolume(-1);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid alarm volume");
                                    }
                                    break;
                                case 4:
                                    if (valueLen == 1) {
                                        response.setScreenBrightness(CHexConver.byteToInt(value[0]));
                                    } else {
                                        response.setScreenBrightness(-1);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid screen brightness");
                                    }
                                    break;
                                case 5:
                                    // Night mode takes three bytes in this order: status, start
                                    // time, end time. Each is read as a single byte.
                                    if (valueLen == 3) {
                                        NightMode nightMode = new NightMode();
                                        nightMode.setStatus(CHexConver.byteToInt(value[0]));
                                        nightMode.setStartTime(CHexConver.byteToInt(value[1]));
                                        nightMode.setEndTime(CHexConver.byteToInt(value[2]));
                                        response.setNightMode(nightMode);
                                    } else {
                                        response.setNightMode(null);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid NIGHT_MODE");
                                    }
                                    break;
                                case 6:
                                    if (valueLen == 1) {
                                        response.setAlarmCount(CHexConver.byteToInt(value[0]));
                                    } else {
                                        response.setAlarmCount(-1);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid alarm count");
                                    }
                                    break;
                                case 7:
                                    if (valueLen == 1) {
                                        response.setRemindCount(CHexConver.byteToInt(value[0]));
                                    } else {
                                        response.setRemindCount(-1);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid remind count");
                                    }
                                    break;
                                // The key switch accepts any value length and stores a copy of all
                                // value bytes without checking them.
                                case 17:
                                    byte[] keySwitch = new byte[valueLen];
                                    System.arraycopy(value, 0, keySwitch, 0, keySwitch.length);
                                    response.setKeySwitch(keySwitch);
                                    break;
                                case 18:
                                    if (valueLen == 1) {
                                        response.setChargingMode(CHexConver.byteToInt(value[0]));
                                    } else {
                                        response.setChargingMode(-1);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid charging mode");
                                    }
                                    break;
                                // Two bytes: the scene first, then the effect. Both become -1 when
                                // the length differs.
                                case 16:
                                    if (valueLen == 2) {
                                        response.setLightScene(CHexConver.byteToInt(value[0]));
                                        response.setLightEffect(CHexConver.byteToInt(value[1]));
                                    } else {
                                        response.setLightScene(-1);
                                        response.setLightEffect(-1);
                                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid light effect");
                                    }
                                    break;
                                case 19: {
                                    // Eight bytes form two function keys of four bytes each, built
                                    // in order from bytes 0 to 3 and then bytes 4 to 7.
                                    if(valueLen == 8) {
                                        List<ZimiFunctionKey> keys = new ArrayList<>();
                                        keys.add(new ZimiFunctionKey(CHexConver.byteToInt(value[0]), CHexConver.byteToInt(value[1])
                                                , CHexConver.byteToInt(value[2]), CHexConver.byteToInt(value[3])));
                                        keys.add(new ZimiFunctionKey(CHexConver.byteToInt(value[4]), CHexConver.byteToInt(value[5])
                                                , CHexConver.byteToInt(value[6]), CHexConver.byteToInt(value[7])));
                                        response.setFunctionKeys(keys);
                                    } else {
                                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid function key len");
                                    }
                                    break;
                                }
                                case 20: {
                                    if(valueLen == 1) {
                                        response.setVolumeAutoControl(CHexConver.byteToInt(value[0]));
                                    } else {
                                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid vol auto control len");
                                    }
                                    break;
                                }
                                case 21: {
                                    if(valueLen == 1) {
                                        response.setEqMode(CHexConver.byteToInt(value[0]));
                                    } else {
                                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid eq mode len");
                                    }
                                    break;
                                }
                                case 22: {
                                    if(valueLen == 1) {
                                        response.setGameMode(CHexConver.byteToInt(value[0]));
                                    } else {
                                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid game mode len");
                                    }
                                    break;
                                }
                                case 23: {
                                    if(valueLen == 1) {
                                        response.setAncTurbo(CHexConver.byteToInt(value[0]));
                                    } else {
                                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid anc turbo len");
                                    }
                                    break;
                                }
                                // Two bytes: the find-enable value first, then the earbud id.
                                case 24: {
                                    if (valueLen == 2) {
                                        response.setFindEnable(CHexConver.byteToInt(value[0]));
                                        response.setEarbudId(CHexConver.byteToInt(value[1]));
                                    } else{
                                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid find phone len");
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else { break; }
                    } else { break; }
                }
            }
        }
        // Null here means the reply was missing or carried only the header. A reply whose first
        // entry fails still returns a response with the header fields set.
        return response;
    }

    /**
     * Decodes the alarm list reply. After the header, byte 0 is the alarm count as sent by the
     * device and byte 1 is a flag. From byte 2 on come items, each a length byte followed by that
     * many alarm bytes.
     */
    private static VendorCommonResponse covertToGetAlarmsResponse(CommonResponse rsp) {
        if (rsp != null) {
            byte[] payload = rsp.getRawData();
            if (payload != null && payload.length > 5) {
                byte[] realPayload = new byte[payload.length - 5];
                System.arraycopy(payload, 5, realPayload, 0, realPayload.length);
                ZiMiAlarmGetAlarmsResponse response = new ZiMiAlarmGetAlarmsResponse();
                setBaseResponse(response, payload);
                response.setRawData(realPayload);
                //闹钟的数量
                int number = CHexConver.byteToInt(realPayload[0]);
                // The count is stored as received and is never compared with the number of items
                // actually parsed.
                response.setNumber(number);
                // Only the value 1 gives true; any other value in this byte gives false.
                boolean remanet = CHexConver.byteToInt(realPayload[1]) == 1;
                response.setIsRemanent(remanet);

                List<ZiMiAlarm> aList = new ArrayList<>();
                // i always sits on an item's length byte. Example: with 17 bytes past the header,
                // the length byte at index 2 is 14. Since 17 - 2 - 1 = 14 fits, bytes 3 to 16 are
                // copied, i becomes 17, and the loop ends.
                for (int i = 2; realPayload.length > i; ) {
                    //闹钟item的长度
                    int size = CHexConver.byteToInt(realPayload[i]);
                    byte[] temp = new byte[size];
                    // An item that claims more bytes than remain ends the loop, and the items
                    // already parsed are kept.
                    if (realPayload.length - i - 1 >= size) {
                        System.arraycopy(realPayload, i + 1, temp, 0, temp.length);
                    } else {
                        break;
                    }
                    i += 1 + size;
                    //放在list里
                    ZiMiAlarm alarm = createAlarm(temp);
                    // Items shorter than 14 bytes make createAlarm return null and are dropped, so
                    // the list can be shorter than the reported count. A zero length byte just
                    // moves i on by one.
                    if (alarm != null) {
                        aList.add(alarm);
                    }
                }
                response.setalarmList(aList);
                return response;
            }
        }

        return null;
    }

    /**
     * Decodes the next-alarm-id reply. The id is the first byte after the header; any further
     * bytes are ignored for the id but stay in the stored raw data.
     */
    private static VendorCommonResponse covertToGetNextAlarmIdResponse(CommonResponse rsp) {
        if (rsp != null) {
            byte[] payload = rsp.getRawData();
            if (payload != null && payload.length > 5) {
                byte[] realPayload = new byte[payload.length - 5];
                System.arraycopy(payload, 5, realPayload, 0, realPayload.length);
                ZiMiAlarmGetNextAlarmIdResponse response = new ZiMiAlarmGetNextAlarmIdResponse();
                setBaseResponse(response, payload);
                response.setRawData(realPayload);
                int alarmId = CHexConver.byteToInt(realPayload[0]);
                response.setAlramId(alarmId);
                return response;
            }
        }

        return null;
    }

    /**
     * Same shape as the next-alarm-id decoder: the reminder id is the first byte after the header.
     */
    private static VendorCommonResponse covertToGetNextRemindIdResponse(CommonResponse rsp) {
        if (rsp != null) {
            byte[] payload = rsp.getRawData();
            if (payload != null && payload.length > 5) {
                byte[] realPayload = new byte[payload.length - 5];
                System.arraycopy(payload, 5, realPayload, 0, realPayload.length);
                ZiMiAlarmGetNextRemindIdResponse response = new ZiMiAlarmGetNextRemindIdResponse();
                setBaseResponse(response, payload);
                response.setRawData(realPayload);
                int remindId = CHexConver.byteToInt(realPayload[0]);
                response.setRemindId(remindId);
                return response;
            }
        }

        return null;
    }

    /**
     * Uses the same layout and walk as the alarm list decoder: a count byte, a flag that is true
     * only when it equals 1, then length-prefixed items. Here each item goes to createRemind.
     */
    private static VendorCommonResponse covertToGetRemindsResponse(CommonResponse rsp) {
        if (rsp != null) {
            byte[] payload = rsp.getRawData();
            if (payload != null && payload.length > 5) {
                byte[] realPayload = new byte[payload.length - 5];
                System.arraycopy(payload, 5, realPayload, 0, realPayload.length);
                ZiMiAlarmGetRemindsResponse response = new ZiMiAlarmGetRemindsResponse();
                setBaseResponse(response, payload);
                response.setRawData(realPayload);
                //提醒的数量
                int number = CHexConver.byteToInt(realPayload[0]);
                response.setNumber(number);
                boolean remanet = CHexConver.byteToInt(realPayload[1]) == 1;
                response.setIsRemanent(remanet);

                List<ZiMiRemind> aList = new ArrayList<>();
                for (int i = 2; realPayload.length > i; ) {
                    //提醒item的长度
                    int size = CHexConver.byteToInt(realPayload[i]);
                    byte[] temp = new byte[size];
                    if (realPayload.length - i - 1 >= size) {
                        System.arraycopy(realPayload, i + 1, temp, 0, temp.length);
                    } else {
                        break;
                    }
                    i += 1 + size;
                    //放在list里
                    ZiMiRemind remind = createRemind(temp);
                    // Items under 10 bytes are dropped, so the list may hold fewer entries than
                    // the reported count.
                    if (remind != null) {
                        aList.add(remind);
                    }
                }
                response.setRemindList(aList);
                return response;
            }
        }

        return null;
    }

    /**
     * Decodes the countdown reply from five single bytes after the header, in this order: status,
     * total minutes, total seconds, then the current countdown minute and second.
     */
    private static VendorCommonResponse covertToReadCountdownResponse(CommonResponse rsp) {
        if (rsp != null) {
            byte[] payload = rsp.getRawData();
            if (payload != null && payload.length > 5) {
                byte[] realPayload = new byte[payload.length - 5];
                System.arraycopy(payload, 5, realPayload, 0, realPayload.length);
                ZiMiAlarmReadCountdownResponse response = new ZiMiAlarmReadCountdownResponse();
                setBaseResponse(response, payload);
                response.setRawData(realPayload);
                ZiMiCountdown countdown = new ZiMiCountdown();
                countdown.setCountdownStatus(CHexConver.byteToInt(realPayload[0]));
                countdown.setTotalCountdownMinute(CHexConver.byteToInt(realPayload[1]));
                countdown.setTotalCountdownSecond(CHexConver.byteToInt(realPayload[2]));
                countdown.setCountdownMinute(CHexConver.byteToInt(realPayload[3]));
                countdown.setCountdownSecond(CHexConver.byteToInt(realPayload[4]));
                response.setZiMiCountdown(countdown);
                return response;
            }
        }

        return null;
    }

    /**
     * Used for ops whose reply carries no data, so only the header is decoded. Unlike the other
     * decoders, it accepts a reply of exactly five bytes and does not set raw data on the new
     * response.
     */
    private static VendorCommonResponse covertToVendorCommonResponse(CommonResponse rsp) {
        if (rsp != null) {
            byte[] payload = rsp.getRawData();
            if (payload != null && payload.length >= 5) {
                VendorCommonResponse response = new VendorCommonResponse();
                setBaseResponse(response, payload);
                return response;
            }
        }

        return null;
    }

    /**
     * Builds one alarm from an item of at least 14 bytes; a null or shorter item logs an error and
     * gives null. The fixed fields take bytes 0 to 13, and the start year in bytes 3 and 4 is the
     * only two-byte field. All bytes from 14 on become the comments array.
     */
    private static ZiMiAlarm createAlarm(byte[] payload) {
        if (payload == null || payload.length < 14) {
            XLog.e(TAG, "-createAlarm-  Invalid alarm item len");
            return null;
        }
        ZiMiAlarm alarm = new ZiMiAlarm();
        alarm.setAlarmID(CHexConver.byteToInt(payload[0]));
        alarm.setAlarmHour(CHexConver.byteToInt(payload[1]));
        alarm.setAlarmMinute(CHexConver.byteToInt(payload[2]));
        alarm.setStartYear(CHexConver.bytesToInt(payload[3], payload[4]));
        alarm.setStartMonth(CHexConver.byteToInt(payload[5]));
        alarm.setStartDay(CHexConver.byteToInt(payload[6]));
        alarm.setRepeatTimes(CHexConver.byteToInt(payload[7]));
        alarm.setWeekMask(CHexConver.byteToInt(payload[8]));
        alarm.setActived(CHexConver.byteToInt(payload[9]));
        alarm.setToneSeq(CHexConver.byteToInt(payload[10]));
        alarm.setAfterActiveAction(CHexConver.byteToInt(payload[11]));
        alarm.setLazyTime(CHexConver.byteToInt(payload[12]));
        alarm.setLazyRepeatTimes(CHexConver.byteToInt(payload[13]));
        // Example: a 20-byte item leaves 6 comment bytes, and an item of exactly 14 bytes gives an
        // empty comments array rather than null.
        byte[] comments = new byte[payload.length - 14];
        System.arraycopy(payload, 14, comments, 0, payload.length - 14);
        alarm.setComments(comments);

        return alarm;
    }

    /**
     * Builds one reminder from an item of at least 10 bytes; otherwise it logs and returns null.
     * Bytes 0 to 8 follow the alarm item layout, but byte 9 is the tone, and there are no active,
     * after-action or lazy fields.
     */
    private static ZiMiRemind createRemind(byte[] payload) {
        if (payload == null || payload.length < 10) {
            XLog.e(TAG, "-createRemind-  Invalid remind item len");
            return null;
        }
        ZiMiRemind remind = new ZiMiRemind();
        remind.setRemindID(CHexConver.byteToInt(payload[0]));
        remind.setRemindHour(CHexConver.byteToInt(payload[1]));
        remind.setRemindMinute(CHexConver.byteToInt(payload[2]));
        remind.setStartYear(CHexConver.bytesToInt(payload[3], payload[4]));
        remind.setStartMonth(CHexConver.byteToInt(payload[5]));
        remind.setStartDay(CHexConver.byteToInt(payload[6]));
        remind.setRepeatTimes(CHexConver.byteToInt(payload[7]));
        remind.setWeekMask(CHexConver.byteToInt(payload[8]));
        remind.setToneSeq(CHexConver.byteToInt(payload[9]));
        // Bytes from 10 on become the comments. An item of exactly 10 bytes gives an empty array.
        byte[] comments = new byte[payload.length - 10];
        System.arraycopy(payload, 10, comments, 0, payload.length - 10);
        remind.setComments(comments);
        return remind;
    }

    /**
     * The header is the first five raw bytes: vendor id in bytes 0 and 1, product id in bytes 2
     * and 3, and the op code in byte 4. Callers must check that the raw data has at least 5 bytes
     * before calling this.
     */
    private static void setBaseResponse(VendorCommonResponse response, byte[] payload) {
        response.setVendorID(CHexConver.bytesToInt(payload[0], payload[1]));
        response.setProductID(CHexConver.bytesToInt(payload[2], payload[3]));
        // Every decoder passes the full payload, header included, so these indexes stay fixed even
        // though realPayload starts five bytes later.
        response.setCustomOpCode(CHexConver.byteToInt(payload[4]));
    }

}
