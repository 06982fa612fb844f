/*
 * Parameter holder that chooses the command channel by device type. Earphones get the
 * "channel_mma" channel and every other device gets "channel_ble"; both are keyed by fid and the
 * EDR address.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;

import java.util.HashMap;
import java.util.HashSet;

import app.device.command.ChannelInfo;
import app.device.command.KeyInfo;

import protocol.spec.RequestSpecParams;

public class BluetoothDeviceNoiseParam extends BaseNoiseParam {

    public BluetoothDeviceNoiseParam(String fid, String lyraDid, String address, KeyInfo keyInfo, HashMap<Integer, HashSet<String>> eidMap, boolean autoDisconnect, boolean isLite, boolean isBinaural, RequestSpecParams requestSpecParams) {
        super(fid, lyraDid, address, keyInfo, eidMap, autoDisconnect, isLite, isBinaural, requestSpecParams);
    }

    @Override
    public ChannelInfo createChannelInfo(DeviceWithComponent deviceWithComponent) {
        // Only the device type affects the result, and fid and edrAddress are passed unchanged in
        // both branches.
        if (DeviceExtensionsKt.isEarPhone(deviceWithComponent)){
            return new ChannelInfo("channel_mma", fid, edrAddress);
        }else {
            return new ChannelInfo("channel_ble", fid, edrAddress);
        }
    }
}
