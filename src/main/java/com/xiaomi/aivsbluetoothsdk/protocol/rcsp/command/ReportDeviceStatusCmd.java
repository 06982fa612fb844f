/*
 * Device status report command carrying a ReportDeviceStatusParam; its reply type is the shared
 * CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReportDeviceStatusParam;

/**
 * <pre>
 *     desc : 设备端上发状态
 * </pre>
 */
public class ReportDeviceStatusCmd extends CommandWithParamAndResponse<ReportDeviceStatusParam, CommonResponse> {
    
    /**
     * Passes 0xE (equal to 0x0E) with the name and parameter; the constructor does no checks, so a
     * null param goes straight to the base.
     */
    public ReportDeviceStatusCmd(ReportDeviceStatusParam param) {
        super(0xE, "ReportDeviceStatusCmd", param);
    }
}
