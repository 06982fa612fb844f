/*
 * Defines the command with opcode 81, one above AuthCheckCmd's 80. It sends an
 * AuthSendCalcResultParam and expects an AuthSendCalcResultResponse, with the opcode and the name
 * fixed in its constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AuthSendCalcResultResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class AuthSendCalcResultCmd extends CommandWithParamAndResponse<AuthSendCalcResultParam, AuthSendCalcResultResponse> {

    public AuthSendCalcResultCmd(AuthSendCalcResultParam param) {
        super(81, "AuthSendCalcResultCmd", param);
    }
}
