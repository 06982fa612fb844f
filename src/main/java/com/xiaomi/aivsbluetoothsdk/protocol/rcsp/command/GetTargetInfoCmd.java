/*
 * Defines the command with opcode 2, which sends a GetTargetInfoParam and expects a
 * GetTargetInfoResponse. The opcode and the name are fixed in its constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetTargetInfoResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class GetTargetInfoCmd extends CommandWithParamAndResponse<GetTargetInfoParam, GetTargetInfoResponse> {

    public GetTargetInfoCmd(GetTargetInfoParam param) {
        super(2, "GetTargetInfoCmd", param);
    }
}
