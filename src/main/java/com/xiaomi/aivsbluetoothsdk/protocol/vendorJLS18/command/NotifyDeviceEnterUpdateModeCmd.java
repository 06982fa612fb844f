/*
 * Notification command with the fixed custom op 0x06; the parser has no case for 0x06 and returns
 * null for its reply.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;

/**
 *
 * 【0x06】推送进入升级模式通知指令
 */
public class NotifyDeviceEnterUpdateModeCmd extends JLS18CmdWithResponse<CustomCommonParam,CustomCommonResponse> {
    public NotifyDeviceEnterUpdateModeCmd() {
        super("NotifyDeviceEnterUpdateModeCmd",new CustomCommonParam(0x06));
    }
}
