package com.xiaomi.aivsbluetoothsdk.interfaces;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;

/**
 * Completion callback for one command sent to a device: either the command with its response,
 * or an error, is delivered.
 */
public interface CommandCallback {
    void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command);

    void onErrCode(BluetoothDeviceExt deviceExt, BaseError error);
}
