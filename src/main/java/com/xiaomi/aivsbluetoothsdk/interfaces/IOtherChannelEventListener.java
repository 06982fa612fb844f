/*
 * Mirrors the connection, data, voice-data, command and error callbacks of
 * IBluetoothEventListener, but identifies the device by OtherDeviceInfo instead of
 * BluetoothDeviceExt.
 */
package com.xiaomi.aivsbluetoothsdk.interfaces;

import com.xiaomi.aivsbluetoothsdk.db.OtherDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;

public interface IOtherChannelEventListener {
    void onConnection(OtherDeviceInfo otherDeviceInfo, int state);

    void onDeviceData(OtherDeviceInfo otherDeviceInfo, byte[] data);

    void onDeviceVoiceData(OtherDeviceInfo otherDeviceInfo, byte[] data);

    void onDeviceCommand(OtherDeviceInfo otherDeviceInfo, CommandBase commandBase);

    void onError(OtherDeviceInfo otherDeviceInfo, BaseError baseError);
}
