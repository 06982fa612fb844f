/*
 * Command that reports a configuration change to the device through a NotifyDeviceConfigParam,
 * answered with a CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyDeviceConfigParam;

/**
 * <pre>
 *     desc : 通知设备某些配置变更
 * </pre>
 */
public class NotifyDeviceConfigCmd extends CommandWithParamAndResponse<NotifyDeviceConfigParam, CommonResponse> {
    
    /**
     * Passes 0xF4, which differs from the 0xF2 used by the set-config commands in this package,
     * together with the name and parameter.
     */
    public NotifyDeviceConfigCmd(NotifyDeviceConfigParam param) {
        super(0xF4, "NotifyDeviceConfigCmd", param);
    }
}
