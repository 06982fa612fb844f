/*
 * Reports an EDR status given as a plain int, building the ReportEdrStatusParam internally and
 * typed to a ReportEdrStatusResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReportEdrStatusParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ReportEdrStatusResponse;

/**
 * <pre>
 *     desc : EDR 状态上报
 * </pre>
 */
public class ReportEdrStatusCmd extends CommandWithParamAndResponse<ReportEdrStatusParam, ReportEdrStatusResponse> {
    
    /**
     * Unlike its siblings it takes the raw status and wraps it in a new ReportEdrStatusParam
     * before passing 0x07 and the name.
     */
    public ReportEdrStatusCmd(int status) {
        super(0x07, "ReportEdrStatusCmd", new ReportEdrStatusParam(status));
    }
}
