/*
 * Command that asks the device to reboot, carrying a RebootDeviceParam and typed to a dedicated
 * RebootDeviceResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.RebootDeviceResponse;

/**
 * <pre>
 *     desc : 重启设备
 * </pre>
 */
public class RebootDeviceCmd extends CommandWithParamAndResponse<RebootDeviceParam, RebootDeviceResponse> {
    
    /**
     * Passes 0x3, written without a leading zero but equal to 0x03, plus the name and parameter.
     */
    public RebootDeviceCmd(RebootDeviceParam param) {
        super(0x3, "RebootDeviceCmd", param);
    }
}
