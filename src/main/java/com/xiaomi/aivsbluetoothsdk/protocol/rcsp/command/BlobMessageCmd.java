/*
 * Defines the command with opcode 250, which sends a BlobMessageParam and expects a
 * BlobMessageResponse. BlobMessageCmd_withoutResp uses the same opcode and param type but declares
 * no response type.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.BlobMessageParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.BlobMessageResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class BlobMessageCmd extends CommandWithParamAndResponse<BlobMessageParam, BlobMessageResponse> {

    public BlobMessageCmd(BlobMessageParam param) {
        super(250, "BlobMessageCmd", param);
    }
}
