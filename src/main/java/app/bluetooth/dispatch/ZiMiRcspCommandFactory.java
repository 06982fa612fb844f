/*
 * Turns a numeric command id plus an optional parameter object into one concrete ZiMi vendor
 * command, stamped with the target device's vendor and product ids. The caller passes the device,
 * the id, and either null or a param of the type that id expects. The single static method
 * switches on the id, casts the param to that type and constructs the command. A null result means
 * nothing was built, either because the id has no case or because a command that needs a param
 * received none. Only the unknown-id path writes a log entry on that failure.
 */
package app.bluetooth.dispatch;

import bluetooth.device.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmCreateAlarmCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmCreateRemindCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmDeleteAlarmsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmDeleteRemindsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetAlarmsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetDeviceInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetNextAlarmIdCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetNextRemindIdCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetRemindsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmOpCountdownCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmReadCountdownCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetCountdownCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetLightEffectCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetLightIndicatorsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetNightModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetScreenBrightnessCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetTimeFormatCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetVolumeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmStartRingPreviewCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmStopRingPreviewCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSwitchKeypressCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSyncTimeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaFindPhoneCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetAncTurboCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetEqModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetGameModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetKeyFunctionCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetVolumeAutoControlCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZimiAlarmSetChargingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZimiAlarmUpdateAlarmCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZimiAlarmUpdateRemindCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmCreateAlarmParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmCreateRemindParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmDeleteAlarmsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmDeleteRemindsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmGetAlarmsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmGetRemindsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmOpCountdownParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetCountdownParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetLightEffectParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetLightIndicatorsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetNightModeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetScreenBrightnessParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetTimeFormatParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetVolumeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmStartRingPreviewParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSwitchKeypressParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSyncTimeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmUpdateAlarmParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmUpdateRemindParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaFindPhoneParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetAncTurboParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetEqModeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetGameModeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetKeyFunctionParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetVolumeAutoControlParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZimiAlarmSetChargingModeParam;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/**
 * Holds no mutable state, only the log tag, and every successful call constructs a new command
 * object, so results are never shared between callers.
 */
public class ZiMiRcspCommandFactory {
    /**
     * Log tag passed to XLog for both the default-param warning under id 2 and the unsupported-id
     * error in the default branch.
     */
    public static final String TAG = "ZiMiRcspCmds";

    /**
     * Builds the ZiMi vendor command for the given id; returns null when the id is
     * unsupported or a required param is missing.
     */
    public static CommandBase createCommand(BluetoothDeviceInfo device, int cmdId, BaseParam baseParam) {
        // Every case that builds a command calls device.getVendorId() and device.getProductId()
        // first, so device must be non-null whenever a command is actually created. The param is
        // cast to the exact type its command expects, so a param of the wrong type for an id
        // throws ClassCastException instead of returning null. A null device is not touched on the
        // unsupported-id or missing-param paths, which just return null.
        switch (cmdId) {
            // Ids 1 and 2 are the only cases that substitute a default param when baseParam is
            // null instead of giving up. Here the value -1 is handed unchanged to the param
            // constructor, and no warning is logged, unlike id 2.
            case 1:
                if (baseParam == null) {
                    return new ZiMiAlarmGetDeviceInfoCmd(device.getVendorId(), device.getProductId(), new ZiMiAlarmGetDeviceInfoParam(-1));
                } else {
                    return new ZiMiAlarmGetDeviceInfoCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmGetDeviceInfoParam) baseParam);
                }
            case 2:
                if (baseParam == null) {
                    // With no param, the alarm query is built from a (0, 0) param and a warning is
                    // logged, so the caller still receives a usable command rather than null.
                    ZiMiAlarmGetAlarmsCmd getAlarmsCmd = new ZiMiAlarmGetAlarmsCmd(device.getVendorId(), device.getProductId(), new ZiMiAlarmGetAlarmsParam(0, 0));
                    XLog.w(TAG, "GetReminds  without baseParam.Use default 0");
                    return getAlarmsCmd;
                } else {
                    return new ZiMiAlarmGetAlarmsCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmGetAlarmsParam) baseParam);
                }
            // Ids 3, 8, 12 and 24 take no param: baseParam is ignored whatever it holds, so even a
            // non-null value of an unrelated type causes no cast and no error.
            case 3:
                return new ZiMiAlarmGetNextAlarmIdCmd(device.getVendorId(), device.getProductId());
            case 4:
                // Alarm create, update and delete (ids 4 to 6) have no default to fall back on; a
                // null param skips construction entirely.
                if (baseParam != null) {
                    return new ZiMiAlarmCreateAlarmCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmCreateAlarmParam) baseParam);
                }
                // Breaking out here rather than returning leads to the shared return null at the
                // end without any log entry. Only the default branch reports the failure, so a
                // missing param is silent to anyone reading the log.
                break;
            case 5:
                if (baseParam != null) {
                    return new ZimiAlarmUpdateAlarmCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmUpdateAlarmParam) baseParam);
                }
                break;
            case 6:
                if (baseParam != null) {
                    return new ZiMiAlarmDeleteAlarmsCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmDeleteAlarmsParam) baseParam);
                }
                break;
            // Reminder query, create, update and delete (ids 7, 9, 10, 11) follow the same
            // null-param rule as the alarm commands. Note that id 7 has no default, even though
            // the alarm query under id 2 does.
            case 7:
                if (baseParam != null) {
                    return new ZiMiAlarmGetRemindsCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmGetRemindsParam) baseParam);
                }
                break;
            case 8:
                return new ZiMiAlarmGetNextRemindIdCmd(device.getVendorId(), device.getProductId());
            case 9:
                if (baseParam != null) {
                    return new ZiMiAlarmCreateRemindCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmCreateRemindParam) baseParam);
                }
                break;
            case 10:
                if (baseParam != null) {
                    return new ZimiAlarmUpdateRemindCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmUpdateRemindParam) baseParam);
                }
                break;
            case 11:
                if (baseParam != null) {
                    return new ZiMiAlarmDeleteRemindsCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmDeleteRemindsParam) baseParam);
                }
                break;
            case 12:
                // Reading the countdown, like fetching the next alarm or reminder id, needs only
                // the device ids.
                return new ZiMiAlarmReadCountdownCmd(device.getVendorId(), device.getProductId());
            // Countdown operation and countdown setting both need the caller's param, so a null
            // param makes them return null.
            case 13:
                if (baseParam != null) {
                    return new ZiMiAlarmOpCountdownCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmOpCountdownParam) baseParam);
                }
                break;
            case 14:
                if (baseParam != null) {
                    return new ZiMiAlarmSetCountdownCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmSetCountdownParam) baseParam);
                }
                break;
            // Ids 15 through 20 cover the device settings and time sync. Each requires its own
            // param type and returns null when given none.
            case 15:
                if (baseParam != null) {
                    return new ZiMiAlarmSetTimeFormatCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmSetTimeFormatParam) baseParam);
                }
                break;
            case 16:
                if (baseParam != null) {
                    return new ZiMiAlarmSetLightIndicatorsCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmSetLightIndicatorsParam) baseParam);
                }
                break;
            case 17:
                if (baseParam != null) {
                    return new ZiMiAlarmSetVolumeCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmSetVolumeParam) baseParam);
                }
                break;
            case 18:
                if (baseParam != null) {
                    return new ZiMiAlarmSetScreenBrightnessCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmSetScreenBrightnessParam) baseParam);
                }
                break;
            case 19:
                if (baseParam != null) {
                    return new ZiMiAlarmSetNightModeCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmSetNightModeParam) baseParam);
                }
                break;
            case 20:
                if (baseParam != null) {
                    return new ZiMiAlarmSyncTimeCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmSyncTimeParam) baseParam);
                }
                break;
            // Ids 21 and 22 have no case, so they fall to the default branch and are logged as
            // unsupported rather than silently returning null.
            case 23:
                if (baseParam != null) {
                    return new ZiMiAlarmStartRingPreviewCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmStartRingPreviewParam) baseParam);
                }
                break;
            case 24:
                // Stopping the ring preview takes no param, while starting it under id 23 does.
                return new ZiMiAlarmStopRingPreviewCmd(device.getVendorId(), device.getProductId());
            // The numbering jumps from 24 to 64. Every id in between, and 67 to 80, reaches the
            // default branch.
            case 64:
                if (baseParam != null) {
                    return new ZiMiAlarmSetLightEffectCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmSetLightEffectParam) baseParam);
                }
                break;
            case 65:
                if (baseParam != null) {
                    return new ZiMiAlarmSwitchKeypressCmd(device.getVendorId(), device.getProductId(), (ZiMiAlarmSwitchKeypressParam) baseParam);
                }
                break;
            // From here on, the constructors take the param first and the vendor and product ids
            // after it, the reverse of the alarm commands above. Keep that argument order when
            // touching this group. A switch matches by value and not by position, so listing 86
            // before 66 does not change which case runs.
            case 86:
                if (baseParam != null) {
                    return new ZiPrisaViaFindPhoneCmd((ZiPrisaViaFindPhoneParam) baseParam, device.getVendorId(), device.getProductId());
                }
                break;
            case 66:
                if (baseParam != null) {
                    return new ZimiAlarmSetChargingModeCmd((ZimiAlarmSetChargingModeParam) baseParam, device.getVendorId(), device.getProductId());
                }
                break;
            // Ids 81 to 85 form a contiguous group that all require a param. A null param here
            // yields null exactly as with the alarm setters.
            case 81:
                if (baseParam != null) {
                    return new ZiPrisaViaSetKeyFunctionCmd((ZiPrisaViaSetKeyFunctionParam) baseParam, device.getVendorId(), device.getProductId());
                }
                break;
            case 82:
                if (baseParam != null) {
                    return new ZiPrisaViaSetVolumeAutoControlCmd((ZiPrisaViaSetVolumeAutoControlParam) baseParam, device.getVendorId(), device.getProductId());
                }
                break;
            case 83:
                if (baseParam != null) {
                    return new ZiPrisaViaSetEqModeCmd((ZiPrisaViaSetEqModeParam) baseParam, device.getVendorId(), device.getProductId());
                }
                break;
            case 84:
                if (baseParam != null) {
                    return new ZiPrisaViaSetGameModeCmd((ZiPrisaViaSetGameModeParam) baseParam, device.getVendorId(), device.getProductId());
                }
                break;
            case 85:
                if (baseParam != null) {
                    return new ZiPrisaViaSetAncTurboCmd((ZiPrisaViaSetAncTurboParam) baseParam, device.getVendorId(), device.getProductId());
                }
            break;
            // The id is logged in hexadecimal, so an unsupported id of 21 appears as 15 and an id
            // of 100 appears as 64. When matching log lines to cases, convert back to decimal
            // first.
            default:
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(cmdId));
                break;
        }
        // Single exit for every failure: unknown ids and missing required params both end here
        // with null. A caller must check the result before sending it, because nothing is thrown
        // on these paths.
        return null;
    }
}
