/*
 * Parameterless command built on CommandWithResponse, so it carries no param object yet is typed
 * to a CommonResponse reply.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * <pre>
 *     desc : 通知蓝牙切换到 uboot 模式，无参
 * </pre>
 */
public class NotifyUbootUpdateModeCmd extends CommandWithResponse<CommonResponse> {
    
    /**
     * Takes no arguments; 0xE7 and the name are the only values given to the base class.
     */
    public NotifyUbootUpdateModeCmd() {
        super(0xE7, "NotifyUbootUpdateModeCmd");
    }
}
