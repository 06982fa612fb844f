/*
 * Sends a virtual address for the phone to the device inside a SetPhoneVirtualAddrParam, with the
 * reply typed as CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetPhoneVirtualAddrParam;

/**
 * <pre>
 *     desc : 手机通知设备端设置虚拟地址
 * </pre>
 */
public class SetPhoneVirtualAddrCmd extends CommandWithParamAndResponse<SetPhoneVirtualAddrParam, CommonResponse> {
    
    /**
     * Passes 0x0C, the name and the parameter to the base constructor without transforming them.
     */
    public SetPhoneVirtualAddrCmd(SetPhoneVirtualAddrParam param) {
        super(0x0C, "SetPhoneVirtualAddrCmd", param);
    }
}
