package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi;

import com.xiaomi.aivsbluetoothsdk.constant.RCSP;
import com.xiaomi.aivsbluetoothsdk.constant.VendorJieLiCmd;
import com.xiaomi.aivsbluetoothsdk.constant.VendorJieliAnbeiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.response.AI2000GetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/**
 * Parsers of the replies to JieLi vendor commands (AI2000 speaker, Anbei key device). Each reply
 * starts with the five-byte vendor header (product ID, vendor ID, custom opcode).
 */
public class ParseJieLiCmd {
    private static final String TAG = "ParseJieLiCmd";

    /**
     * Replaces the response of an AI2000 vendor command with the typed one for its custom op,
     * chosen by the op of the request parameter; returns the same command.
     */
    public static CommandBase convert2AI2000Command(CommandBase command, BasePacket bp) {
        VendorCmdWithResponse cmdResponse = (VendorCmdWithResponse) command;
        VendorCommonParam param = cmdResponse.getParam();
        VendorCommonResponse realResponse = cmdResponse.getResponse();
        int customOp = param.getCustomOp();
        switch (customOp) {
            case VendorJieLiCmd.COOWOO_AI200_GET_DEVICE_INFO:
                cmdResponse.setResponse(covertToAI2000DeviceInfoResponse(realResponse));
                break;
            case VendorJieLiCmd.COOWOO_AI200_SET_FM:
                cmdResponse.setResponse(covertToVendorCommonResponse(realResponse));
                break;
            default:
                XLog.e(TAG, "-convert2AI2000Command- Invalid vendor command:" + Integer.toHexString(customOp));
                break;
        }
        return cmdResponse;
    }

    /**
     * Same as convert2AI2000Command for the Anbei key device, whose replies carry only the header.
     */
    public static CommandBase convert2JieliAnbeiCommand(CommandBase command, BasePacket bp) {
        VendorCmdWithResponse cmdResponse = (VendorCmdWithResponse) command;
        VendorCommonParam param = cmdResponse.getParam();
        VendorCommonResponse realResponse = cmdResponse.getResponse();
        int customOp = param.getCustomOp();
        switch (customOp) {
            case VendorJieliAnbeiCmd.JIELI_ANBEI_PRESS_KEY:
                cmdResponse.setResponse(covertToVendorCommonResponse(realResponse));
                break;
            default:
                XLog.e(TAG, "-convert2JieliAnbeiCommand- Invalid vendor command:" + Integer.toHexString(customOp));
                break;
        }
        return cmdResponse;
    }

    /**
     * The body after the header is a run of [len][type][value...] records, len counting the type
     * byte and the value. Parsing stops at a zero length or a record running past the end.
     */
    private static AI2000GetDeviceInfoResponse covertToAI2000DeviceInfoResponse(VendorCommonResponse rsp) {
        if (rsp == null) {
            return null;
        }
        byte[] payload = rsp.getRawData();
        if (payload == null || payload.length <= 5) {
            return null;
        }
        byte[] realPayload = new byte[payload.length - 5];
        System.arraycopy(payload, 5, realPayload, 0, realPayload.length);
        AI2000GetDeviceInfoResponse response = new AI2000GetDeviceInfoResponse();
        response.data2Response(payload);
        response.setRawData(realPayload);
        int pos = 0;
        while (pos + 2 <= realPayload.length) {
            int infoLen = CHexConver.byteToInt(realPayload[pos]);
            int valueLen = infoLen - 1;
            if (valueLen <= 0 || pos + 2 + valueLen > realPayload.length) {
                break;
            }
            int type = CHexConver.byteToInt(realPayload[pos + 1]);
            byte[] value = new byte[valueLen];
            System.arraycopy(realPayload, pos + 2, value, 0, valueLen);
            pos += infoLen + 1;
            XLog.d(TAG, "-covertToAI2000DeviceInfoResponse- type : " + type + ",value :"
                    + CHexConver.byte2HexStr(value, valueLen));
            if (type == RCSP.AI2000_CONFIG_FM_FREQ) {
                if (valueLen == 2) {
                    response.setFmFrequency(CHexConver.bytesToInt(value[0], value[1]));
                } else {
                    XLog.e(TAG, "-covertToAI2000DeviceInfoResponse- Invalid fm frequency");
                }
            }
        }
        return response;
    }

    private static VendorCommonResponse covertToVendorCommonResponse(VendorCommonResponse rsp) {
        if (rsp != null) {
            byte[] payload = rsp.getRawData();
            if (payload != null && payload.length >= 5) {
                VendorCommonResponse response = new VendorCommonResponse();
                response.data2Response(payload);
                return response;
            }
        }
        return null;
    }
}
