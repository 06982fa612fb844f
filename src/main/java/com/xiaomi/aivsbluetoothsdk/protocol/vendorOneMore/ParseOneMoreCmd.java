package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore;

import com.xiaomi.aivsbluetoothsdk.constant.RCSP;
import com.xiaomi.aivsbluetoothsdk.constant.VendorOneMoreCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.response.OneMoreGetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/**
 * Parsers of the replies to OneMore vendor commands. Each reply starts with the five-byte vendor
 * header (product ID, vendor ID, custom opcode).
 */
public class ParseOneMoreCmd {
    private static final String TAG = "ParseOneMoreCmd";

    /**
     * Replaces the response of a OneMore vendor command with the typed one for its custom op,
     * chosen by the op of the request parameter; returns the same command.
     */
    public static CommandBase convert2Air2sCommand(CommandBase command, BasePacket bp) {
        VendorCmdWithResponse cmdResponse = (VendorCmdWithResponse) command;
        VendorCommonParam param = cmdResponse.getParam();
        VendorCommonResponse realResponse = cmdResponse.getResponse();
        int customOp = param.getCustomOp();
        switch (customOp) {
            case VendorOneMoreCmd.ONEMORE_GET_DEVICEINFO:
                cmdResponse.setResponse(covertToDeviceInfoResponse(realResponse));
                break;
            case VendorOneMoreCmd.ONEMORE_CONFIG_AUTOPLAY:
                cmdResponse.setResponse(covertToVendorCommonResponse(realResponse));
                break;
            default:
                XLog.e(TAG, "-convert2Air2sCommand- Invalid vendor command:" + Integer.toHexString(customOp));
                break;
        }
        return cmdResponse;
    }

    /**
     * The body after the header is a run of [len][type][value...] records, len counting the type
     * byte and the value. Parsing stops at a zero length or a record running past the end.
     */
    private static OneMoreGetDeviceInfoResponse covertToDeviceInfoResponse(VendorCommonResponse rsp) {
        if (rsp == null) {
            return null;
        }
        byte[] payload = rsp.getRawData();
        if (payload == null || payload.length <= 5) {
            return null;
        }
        byte[] realPayload = new byte[payload.length - 5];
        System.arraycopy(payload, 5, realPayload, 0, realPayload.length);
        OneMoreGetDeviceInfoResponse response = new OneMoreGetDeviceInfoResponse();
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
            XLog.d(TAG, "-covertToDeviceInfoResponse- type : " + type + ",value :"
                    + CHexConver.byte2HexStr(value, valueLen));
            if (type == RCSP.ONEMORE_CONFIG_AUTOPLAY) {
                if (valueLen == 1) {
                    response.setAutoPlay(CHexConver.byteToInt(value[0]));
                } else {
                    XLog.e(TAG, "-covertToDeviceInfoResponse- Invalid auto play");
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
