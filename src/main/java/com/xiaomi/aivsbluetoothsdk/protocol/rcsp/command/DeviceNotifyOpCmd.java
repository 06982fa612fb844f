/*
 * Defines the command with opcode 13, which expects a DeviceNotifyOpResponse. Its constructor
 * takes a plain int op and wraps it in a new DeviceNotifyOpParam.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.DeviceNotifyOpParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.DeviceNotifyOpResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class DeviceNotifyOpCmd extends CommandWithParamAndResponse<DeviceNotifyOpParam, DeviceNotifyOpResponse> {

    public DeviceNotifyOpCmd(int op) {
        super(13, "DeviceNotifyOpCmd", new DeviceNotifyOpParam(op));
    }
}
