/*
 * Defines the command with opcode 243, which sends a GetDeviceConfigParam and expects a
 * GetDeviceConfigResponse. The opcode and the name are fixed in its constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetDeviceConfigResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class GetDeviceConfigCmd extends CommandWithParamAndResponse<GetDeviceConfigParam, GetDeviceConfigResponse> {

    public GetDeviceConfigCmd(GetDeviceConfigParam param) {
        super(243, "GetDeviceConfigCmd", param);
    }
}
