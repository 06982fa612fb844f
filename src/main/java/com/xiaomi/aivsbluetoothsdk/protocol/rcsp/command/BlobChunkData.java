/*
 * Defines a command with opcode 251 that sends a BlobChunkDataParam. It extends CommandWithParam,
 * so it declares no response type.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.BlobChunkDataParam;

/**
 * RCSP管理对象及协议定义。
 */

public class BlobChunkData extends CommandWithParam<BlobChunkDataParam> {

    public BlobChunkData(BlobChunkDataParam param) {
        super(251, "BlobChunkData", param);
    }



}
