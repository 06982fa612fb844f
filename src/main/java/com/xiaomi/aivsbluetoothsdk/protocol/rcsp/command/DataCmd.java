/*
 * Defines a command with opcode 1 that carries a DataParam. It extends CommandWithParam, so it
 * declares no response type.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.DataParam;

/**
 * RCSP管理对象及协议定义。
 */
public class DataCmd extends CommandWithParam<DataParam> {

    public DataCmd(DataParam param) {
        super(1, "DataCmd", param);
    }
}
