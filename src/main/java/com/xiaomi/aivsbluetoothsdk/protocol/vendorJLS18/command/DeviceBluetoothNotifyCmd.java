/*
 * JLS18 command whose parameter is built from a socket state integer; its reply is typed as the
 * common custom response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.DeviceBluetoothNotifyParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;

/**
 *
 * 自定义数据指令
 */
public class DeviceBluetoothNotifyCmd extends JLS18CmdWithResponse<DeviceBluetoothNotifyParam,CustomCommonResponse> {

    public DeviceBluetoothNotifyCmd(int socketState) {
        super("DeviceBluetoothNotifyCmd",new DeviceBluetoothNotifyParam(socketState));
    }
}
