/*
 * Defines a command with opcode 196 that takes no parameter. It expects a
 * LogReadingModeToSwitchRoleResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.LogReadingModeToSwitchRoleResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class LogReadingModeToSwitchRoleCmd extends CommandWithResponse<LogReadingModeToSwitchRoleResponse> {

    public LogReadingModeToSwitchRoleCmd() {
        super(196, "LogReadingModeToSwitchRoleCmd");
    }
}
