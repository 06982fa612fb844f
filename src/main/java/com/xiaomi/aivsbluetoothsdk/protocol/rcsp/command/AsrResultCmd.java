/*
 * Defines the command with opcode 49, which sends an AsrResultParam and expects an
 * AsrResultResponse. The opcode and the name are fixed in its constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AsrResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AsrResultResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class AsrResultCmd extends CommandWithParamAndResponse<AsrResultParam, AsrResultResponse> {

    public AsrResultCmd(AsrResultParam param) {
        super(49, "AsrResultCmd", param);
    }
}
