/*
 * Defines a command with opcode 210 that takes no parameter. Its reply is typed as the generic
 * CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class CancelSpeechCmd extends CommandWithResponse<CommonResponse> {

    public CancelSpeechCmd() {
        super(210, "CancelSpeechCmd");
    }
}
