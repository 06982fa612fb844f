/*
 * Base for JLS18 commands that send a custom parameter and get a typed custom reply, passing 240
 * to the base command.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;

/**
 *
 * JLS18指令 --- 带数据接收
 */
public class JLS18CmdWithResponse<P extends CustomCommonParam,R extends CustomCommonResponse> extends CommandWithParamAndResponse<P, R> {

    private R customResponse;
    public JLS18CmdWithResponse(String commandName, P param) {
        super(240, commandName,param);
    }

    public R getCustomResponse() {
        return customResponse;
    }

    /**
     * Sets both the typed field and the base response; a response set only through setResponse
     * leaves getCustomResponse returning null.
     */
    public void setCustomResponse(R customResponse) {
        this.customResponse = customResponse;
        setResponse(customResponse);
    }
}
