/*
 * Defines a command with opcode 193 that takes no parameter and expects an
 * EnterLogReadingModeResponse. ExitLogReadingModeCmd uses opcode 195.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.EnterLogReadingModeResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class EnterLogReadingModeCmd extends CommandWithResponse<EnterLogReadingModeResponse> {

    public EnterLogReadingModeCmd() {
        super(193, "EnterLogReadingModeCmd");
    }
}
