/*
 * Sends a BlobMessageParam under opcode 250, as BlobMessageCmd does. It extends CommandWithParam,
 * so no response type is declared.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.BlobMessageParam;

/**
 * RCSP管理对象及协议定义。
 */
public class BlobMessageCmd_withoutResp extends CommandWithParam<BlobMessageParam> {

    public BlobMessageCmd_withoutResp(BlobMessageParam param) {
        super(250, "BlobMessageCmd_withoutResp", param);
    }
}
