/*
 * Defines a command with opcode 230 that takes no parameter. It expects a
 * FirmwareUpdateStatusResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.FirmwareUpdateStatusResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class FirmwareUpdateStatusCmd extends CommandWithResponse<FirmwareUpdateStatusResponse> {

    public FirmwareUpdateStatusCmd() {
        super(230, "FirmwareUpdateStatusCmd");
    }
}
