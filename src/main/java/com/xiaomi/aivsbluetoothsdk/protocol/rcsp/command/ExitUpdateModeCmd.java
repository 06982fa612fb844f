/*
 * Defines a command with opcode 228 that takes no parameter and expects an ExitUpdateModeResponse.
 * EnterUpdateModeCmd uses opcode 227.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ExitUpdateModeResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class ExitUpdateModeCmd extends CommandWithResponse<ExitUpdateModeResponse> {

    public ExitUpdateModeCmd() {
        super(228, "ExitUpdateModeCmd");
    }
}
