/*
 * Deprecated JLS18 command that sends a data parameter and expects no typed response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.JLS18DataParam;

/**
 *
 * 自定义数据指令
 */
@Deprecated
public class JLS18DataCmd extends JLS18CmdBase<JLS18DataParam> {

    public JLS18DataCmd(JLS18DataParam param) {
        super("JLS18DataCmd",param);
    }
}
