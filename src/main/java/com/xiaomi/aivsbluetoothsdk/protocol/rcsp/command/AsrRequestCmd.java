/*
 * Defines the command with opcode 48, which sends an AsrRequestParam and expects an
 * AsrRequestResponse. The constructor fixes only the opcode and the name.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AsrRequestParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AsrRequestResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class AsrRequestCmd extends CommandWithParamAndResponse<AsrRequestParam, AsrRequestResponse> {

    public AsrRequestCmd(AsrRequestParam param) {
        super(48, "AsrRequestCmd", param);
    }
}
