/*
 * Notification command with the fixed custom op 0x07; the parser reads the first byte of its reply
 * back as the custom op code.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;

/**
 *
 * AI语音SDK命令：
 * 【0x07】推送进入传统蓝牙模式通知
 *
 */
public class NotifyClassicBluetoothWakeUpCmd extends JLS18CmdWithResponse<CustomCommonParam,CustomCommonResponse> {
    public NotifyClassicBluetoothWakeUpCmd() {
        super("NotifyClassicBluetoothWakeUpCmd",new CustomCommonParam(0x07));
    }
}
