/*
 * Parses the response bytes of a JLS18 vendor command into a typed response object, picking a
 * parser by the custom op code stored in the command's parameter. parseJLS18CmdResponse is the
 * public entry: it casts the command and its parameter, then hands the response to one of two
 * private converters. The private-data converter walks a list of length-type-value records and
 * fills address, EDR status and power mode fields. The common converter keeps only the first byte
 * as the op code. Unknown op codes, a null response, or a payload that is too short all yield
 * null.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.JLS18CmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.DevicePrivateDataResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/**
 *
 * JLS18 各Cmd返回数据的解析器
 */

public class ParseJLS18Cmd {
    private static String TAG = "ParseJLS18Cmd";

    /**
     * 通用指令响应，只包含一个字节的 customOpCode 数据
     */
    private static CustomCommonResponse covertToCustomCommonResponse(CommonResponse commonResponse){

        // A null response or an empty payload gives null. Only the first byte is read, and any
        // further bytes are ignored.
        if(commonResponse != null){
            byte[] rawData = commonResponse.getRawData();
            if(rawData != null && rawData.length >= 1){
                CustomCommonResponse customCommonResponse = new CustomCommonResponse();
                customCommonResponse.setCustomOpCode(CHexConver.byteToInt(rawData[0]));
                return customCommonResponse;
            }
        }
        return null;
    }
    /**
      * 将原有数据解析为专有地址格式数据
      * 基本格式：[Len,Type,v0,...]
      *
      *  [ATTR_ADDRESS_INFO]      : [(Len,0x00,(EDR Address Info)6),(Len,0x01,(BLE Address Info)6)]
      *  [ATTR_PROTOCOL_MTU]      : [(Len,0x02,2)]
      *  [ATTR_EDR_STATUS]        : [(Len,0x03,1)]
      *  [ATTR_DEVICE_POWER_MODE] : [(Len,0x04,1)]
      */
    private static DevicePrivateDataResponse covertToPrivateDataResponse(CommonResponse customCommonResponse){
        DevicePrivateDataResponse customResponse = null;

        if(customCommonResponse != null){
            byte[] rawData = customCommonResponse.getRawData();
            // At least three bytes are required. Once the first byte is dropped, that leaves room
            // for at least one record's length and type bytes.
            if(rawData != null && rawData.length > 2){
                // The first raw byte is skipped. The remaining bytes form the record list and are
                // also stored as the response's raw data.
                byte[] content = new byte[rawData.length -1];
                System.arraycopy(rawData,1,content,0,content.length);
                customResponse = new DevicePrivateDataResponse();
                customResponse.setRawData(content);

                int len = content.length;
                int index = 0;

                // The loop continues while both a length byte and a type byte fit. The length byte
                // counts the type byte plus the value, so the value length is the length minus
                // one. Example: content [07,00,v1..v6] gives dataLen 6 and type 0. The value is
                // copied from index 2, and the next record starts at index 8.
                while (1 + index + 1 <= len){
                    int dataLen = CHexConver.byteToInt(content[index]) - 1;
                    // A length byte of 0 or 1 means the record has no value. This ends the whole
                    // parse rather than skipping that record.
                    if(dataLen <= 0){
                        break;
                    }

                    int dataType = CHexConver.byteToInt(content[index + 1]);
                    byte[] dataDst = new byte[dataLen];
                    // If a record's value would run past the end of content, parsing stops. Fields
                    // set by earlier records are kept.
                    if(dataLen > 0 && (index + 1 + dataLen + 1 <= len)){
                        System.arraycopy(content,index + 1 + 1 ,dataDst,0,dataDst.length);
                    } else{
                        break;
                    }
                    // Moves past the length byte, the type byte and the value to the start of the
                    // next record.
                    index = index + 1 + 1 + dataDst.length;
                    XLog.d(TAG,"-covertToPrivateDataResponse-  type : " + dataType + ",value :" + CHexConver.byte2HexStr(dataDst,dataDst.length));
                    switch (dataType){
                        case 0:{
                            // EDR
                            if(dataLen <= 0){
                                break;
                            }
                            // An address value must be exactly 6 bytes. Otherwise the field is set
                            // to null, and a later valid record of the same type can still set it
                            // again.
                            if(dataLen != 6){
                                XLog.e(TAG,"-covertToPrivateDataResponse-  Invalid edr address");
                                customResponse.setEdrAddr(null);
                                break;
                            }
                            customResponse.setEdrAddr(CHexConver.hexDataCovetToAddress(dataDst));
                            break;
                        }
                        case 1:{
                            // BLE
                            if(dataLen <= 0){
                                break;
                            }

                            if(dataLen != 6){
                                XLog.e(TAG,"-covertToPrivateDataResponse-  Invalid ble address");
                                customResponse.setBleAddr(null);
                                break;
                            }

                            customResponse.setBleAddr(CHexConver.hexDataCovetToAddress(dataDst));
                            break;
                        }
                        // An MTU record is only logged, and its value is dropped.
                        case 2:{
                            // [discard] MTU
                            XLog.d(TAG,"ATTR_PROTOCOL_MTU is Deprecated. ");
                            break;
                        }
                        case 3:{
                            // EDR STATUS
                            if(dataLen == 1){
                                customResponse.setEdrStatus(CHexConver.byteToInt(dataDst[0]));
                            }
                            break;
                        }
                        case 4:{
                            // Power Mode
                            if(dataLen != 1){
                                break;
                            }

                            // Power mode is likewise taken only from a one-byte value.
                            byte powerMode = dataDst[0];
                            int mode = CHexConver.byteToInt(powerMode);
                            customResponse.setPowerMode(mode);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        return customResponse;
    }

    /**
     * The casts are unchecked. Passing a command that is not a JLS18CmdWithResponse, or whose
     * param is not a CustomCommonParam, throws ClassCastException.
     */
    public static CustomCommonResponse parseJLS18CmdResponse(CommandBase command){

        JLS18CmdWithResponse cmd = (JLS18CmdWithResponse) command;
        CustomCommonParam param = (CustomCommonParam)cmd.getParam();
        CommonResponse response = cmd.getResponse();
        int customOp = param.getCustomOp();
        // Op 0x02 is parsed as device private data and op 0x07 as a one-byte common response. Any
        // other op is logged and returns null.
        switch (customOp){
            case 0x02:{
                return covertToPrivateDataResponse(cmd.getResponse());
            }
            case 0x07:
                return covertToCustomCommonResponse(response);

            default:
                XLog.w(TAG,"Parse command:" + Integer.toHexString(customOp) + " not support or use common response");
                break;
        }
        return null;
    }
}
