/*
 * Sends a FirmwareUpdateBlockParam under opcode 229, as FirmwareUpdateBlockCmd does. It extends
 * CommandWithParam, so no response type is declared.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.FirmwareUpdateBlockParam;

/**
 * RCSP管理对象及协议定义。
 */
public class FirmwareUpdateBlockCmd_withoutResp extends CommandWithParam<FirmwareUpdateBlockParam> {

    public FirmwareUpdateBlockCmd_withoutResp(FirmwareUpdateBlockParam param) {
        super(229, "FirmwareUpdateBlockCmd_withoutResp", param);
    }
}
