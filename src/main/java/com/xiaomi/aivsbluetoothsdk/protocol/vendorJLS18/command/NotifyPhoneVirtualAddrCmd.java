/*
 * JLS18 command that pushes a virtual-address parameter built by the caller to the device; its
 * reply is typed as the common custom response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;

/**
 *
 * 推送手机虚拟地址指令。
 *
 */

public class NotifyPhoneVirtualAddrCmd extends JLS18CmdWithResponse<NotifyPhoneVirtualAddrParam,CustomCommonResponse> {
    public NotifyPhoneVirtualAddrCmd(NotifyPhoneVirtualAddrParam param) {
        super("NotifyPhoneVirtualAddrCmd",param);
    }
}
