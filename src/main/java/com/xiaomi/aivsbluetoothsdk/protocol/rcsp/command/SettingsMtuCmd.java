/*
 * Deprecated MTU setting command pairing a SettingsMtuParam with a SettingsMtuResponse; both the
 * class and its constructor carry @Deprecated, so every use draws a compiler warning.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SettingsMtuParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.SettingsMtuResponse;

/**
 * <pre>
 *     desc : MTU 设置
 * </pre>
 */
@Deprecated
public class SettingsMtuCmd extends CommandWithParamAndResponse<SettingsMtuParam, SettingsMtuResponse> {
    
    /**
     * Still passes 0x05, the name and the parameter to the base class.
     */
    @Deprecated
    public SettingsMtuCmd(SettingsMtuParam param) {
        super(0x05, "SettingsMtuCmd", param);
    }
}
