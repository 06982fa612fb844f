/*
 * JLS18 command that sends a communication-way parameter built by the caller; its reply is typed
 * as the common custom response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;

/**
 *
 * AI语音SDK命令
 *
 * 通知手机使用正确的通信方式
 */
public class NotifyCommunicationWayCmd extends JLS18CmdWithResponse<NotifyCommunicationWayParam,CustomCommonResponse> {
    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        super("NotifyCommunicationWayCmd",param);
    }
}
