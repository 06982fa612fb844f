/*
 * Defines a command with opcode 195 that takes no parameter and expects an
 * ExitLogReadingModeResponse. EnterLogReadingModeCmd uses opcode 193.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ExitLogReadingModeResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class ExitLogReadingModeCmd extends CommandWithResponse<ExitLogReadingModeResponse> {

    public ExitLogReadingModeCmd() {
        super(195, "ExitLogReadingModeCmd");
    }
}
