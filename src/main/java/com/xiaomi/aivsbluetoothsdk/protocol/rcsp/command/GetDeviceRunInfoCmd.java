/*
 * Defines the command with opcode 9, which sends a GetDeviceRunInfoParam and expects a
 * GetDeviceRunInfoResponse. The opcode and the name are fixed in its constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetDeviceRunInfoResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class GetDeviceRunInfoCmd extends CommandWithParamAndResponse<GetDeviceRunInfoParam, GetDeviceRunInfoResponse> {

    public GetDeviceRunInfoCmd(GetDeviceRunInfoParam param) {
        super(9, "GetDeviceRunInfoCmd", param);
    }
}
