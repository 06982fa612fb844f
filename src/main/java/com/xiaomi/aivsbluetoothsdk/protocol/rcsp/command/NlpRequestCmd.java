/*
 * Defines the command with opcode 52, which sends an NlpRequestParam and expects an
 * NlpRequestResponse. The opcode and the name are fixed in its constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NlpRequestParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.NlpRequestResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class NlpRequestCmd extends CommandWithParamAndResponse<NlpRequestParam, NlpRequestResponse> {

    public NlpRequestCmd(NlpRequestParam param) {
        super(52, "NlpRequestCmd", param);
    }
}
