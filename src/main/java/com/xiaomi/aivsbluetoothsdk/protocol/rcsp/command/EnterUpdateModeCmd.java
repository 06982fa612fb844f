/*
 * Defines a command with opcode 227 that takes no parameter and expects an
 * EnterUpdateModeResponse. ExitUpdateModeCmd uses opcode 228.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.EnterUpdateModeResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class EnterUpdateModeCmd extends CommandWithResponse<EnterUpdateModeResponse> {

    public EnterUpdateModeCmd() {
        super(227, "EnterUpdateModeCmd");
    }
}
