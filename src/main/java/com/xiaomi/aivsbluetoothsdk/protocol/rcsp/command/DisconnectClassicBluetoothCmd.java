/*
 * Defines a command with opcode 6 that takes no parameter. Its reply is typed as the generic
 * CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * RCSP管理对象及协议定义。
 */
//断开经典蓝牙连接
public class DisconnectClassicBluetoothCmd extends CommandWithResponse<CommonResponse> {

    public DisconnectClassicBluetoothCmd() {
        super(6, "DisconnectClassicBluetoothCmd");
    }
}
