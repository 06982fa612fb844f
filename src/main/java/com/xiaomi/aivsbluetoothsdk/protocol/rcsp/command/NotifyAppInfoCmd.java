/*
 * Sends a NotifyAppInfoParam to the device and types the reply only as CommonResponse, so there is
 * no command-specific reply class.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyAppInfoParam;

/**
 * <pre>
 *     desc : 手机发送app信息到设备端
 * </pre>
 */
public class NotifyAppInfoCmd extends CommandWithParamAndResponse<NotifyAppInfoParam, CommonResponse> {
    
    /**
     * 0x04 and the name are fixed, so every instance differs only in the parameter it carries.
     */
    public NotifyAppInfoCmd(NotifyAppInfoParam param) {
        super(0x04, "NotifyAppInfoCmd", param);
    }
}
