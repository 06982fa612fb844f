/*
 * Base for JLS18 commands that send a custom parameter with no typed reply; each one passes 240 to
 * the base command.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;

/**
 *
 * 自定义数据指令
 */
public class JLS18CmdBase<T extends CustomCommonParam> extends CommandWithParam<T> {

    public JLS18CmdBase(String commandName,T param) {
        super(240, commandName,param);
    }
}
