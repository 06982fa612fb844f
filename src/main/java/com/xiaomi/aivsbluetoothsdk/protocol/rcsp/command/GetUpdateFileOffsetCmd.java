/*
 * Defines a command with opcode 225 that takes no parameter. It expects an
 * UpdateFileOffsetResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.UpdateFileOffsetResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class GetUpdateFileOffsetCmd extends CommandWithResponse<UpdateFileOffsetResponse> {

    public GetUpdateFileOffsetCmd() {
        super(225, "GetUpdateFileOffsetCmd");
    }
}
