/*
 * Defines the command with opcode 229, which sends a FirmwareUpdateBlockParam and expects a
 * FirmwareUpdateBlockResponse. FirmwareUpdateBlockCmd_withoutResp sends the same param type under
 * the same opcode but declares no response type.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.FirmwareUpdateBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.FirmwareUpdateBlockResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class FirmwareUpdateBlockCmd extends CommandWithParamAndResponse<FirmwareUpdateBlockParam, FirmwareUpdateBlockResponse> {

    public FirmwareUpdateBlockCmd(FirmwareUpdateBlockParam param) {
        super(229, "FirmwareUpdateBlockCmd", param);
    }
}
