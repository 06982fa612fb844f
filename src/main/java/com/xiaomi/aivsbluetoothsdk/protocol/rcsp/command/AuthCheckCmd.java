/*
 * Defines the command with opcode 80, which sends an AuthCheckParam and expects an
 * AuthCheckResponse. The opcode and the name are fixed in its constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AuthCheckResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class AuthCheckCmd extends CommandWithParamAndResponse<AuthCheckParam, AuthCheckResponse> {

    public AuthCheckCmd(AuthCheckParam param) {
        super(80, "AuthCheckCmd", param);
    }
}
