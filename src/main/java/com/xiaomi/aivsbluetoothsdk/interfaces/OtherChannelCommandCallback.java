/*
 * Reports a command outcome for an OtherDeviceInfo device: onCommandResponse with the answering
 * CommandBase, or onErrCode with a BaseError.
 */
package com.xiaomi.aivsbluetoothsdk.interfaces;

import com.xiaomi.aivsbluetoothsdk.db.OtherDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;

public interface OtherChannelCommandCallback {
    void onCommandResponse(OtherDeviceInfo otherDeviceInfo, CommandBase baseCommand);

    void onErrCode(OtherDeviceInfo otherDeviceInfo, BaseError baseError);
}
