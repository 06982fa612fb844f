/*
 * Defines the command that carries an NLP result to the device, pairing an NlpResultParam request
 * with a dedicated NlpResultResponse reply.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NlpResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.NlpResultResponse;

/**
 * <pre>
 *     desc : NLP结果到设备端
 * </pre>
 */
public class NlpResultCmd extends CommandWithParamAndResponse<NlpResultParam, NlpResultResponse> {

    /**
     * Passes 0x35 and a fixed name to the base class together with the caller's parameter.
     */
    public NlpResultCmd(NlpResultParam param) {
        super(0x35, "NlpResultCmd", param);
    }
}
