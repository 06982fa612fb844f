/*
 * Defines the command with opcode 232, which sends a LaunchBulkDataTransmissionParam and expects a
 * LaunchBulkDataTransmissionResponse. The opcode and the name are fixed in its constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.LaunchBulkDataTransmissionParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.LaunchBulkDataTransmissionResponse;

/**
 * RCSP管理对象及协议定义。
 */
public class LaunchBulkDataTransmissionCmd extends CommandWithParamAndResponse<LaunchBulkDataTransmissionParam, LaunchBulkDataTransmissionResponse> {

    public LaunchBulkDataTransmissionCmd(LaunchBulkDataTransmissionParam param) {
        super(232, "LaunchBulkDataTransmissionCmd", param);
    }
}
