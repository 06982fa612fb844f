/*
 * JLS18 command that requests the device's private data records and can repackage the parsed reply
 * as a run-info response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.DevicePrivateDataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.DevicePrivateDataResponse;

/**
 *
 * AI语音SDK命令：
 * 获取设备专有地址信息
 */
public class DevicePrivateDataCmd extends JLS18CmdWithResponse<DevicePrivateDataParam,DevicePrivateDataResponse> {

    public DevicePrivateDataCmd(DevicePrivateDataParam param) {
        super("DevicePrivateDataCmd", param);
    }

    /**
     * A response must already be stored, or this throws a null pointer exception. Each call builds
     * a new object, copies the five parsed fields, and fixes vendor data to null and the TWS flag
     * to 0.
     */
    public GetDeviceRunInfoResponse getResponseExt() {

        DevicePrivateDataResponse response = super.getResponse();
        GetDeviceRunInfoResponse responseExt = new GetDeviceRunInfoResponse();
        responseExt.setBleAddr(response.getBleAddr());
        responseExt.setEdrAddr(response.getEdrAddr());
        responseExt.setPowerMode(response.getPowerMode());
        responseExt.setProtocolMtu(response.getProtocolMtu());
        responseExt.setEdrStatus(response.getEdrStatus());
        responseExt.setVendorData(null);
        responseExt.setTwsMaster2slave(0);
        return responseExt;
    }
}
