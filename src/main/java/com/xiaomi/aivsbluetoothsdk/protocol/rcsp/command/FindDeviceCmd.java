/*
 * Defines the command with opcode 66, which accepts any BaseParam subtype and expects a
 * CommonResponse. The name it passes up is the string "FindDeviceParam".
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class FindDeviceCmd extends CommandWithParamAndResponse<BaseParam, CommonResponse> {

    public FindDeviceCmd(BaseParam param) {
        super(66, "FindDeviceParam", param);
    }
}
