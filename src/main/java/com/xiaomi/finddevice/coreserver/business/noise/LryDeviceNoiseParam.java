/*
 * Supplies noise parameters for devices reached over the "channel_lyr_watch" channel. The
 * constructor passes every value unchanged to BaseNoiseParam, and createChannelInfo later builds
 * the channel from the inherited fid, edrAddress and lyraDid values.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import com.xiaomi.finddevice.protocol.DeviceWithComponent;

import java.util.HashMap;
import java.util.HashSet;

import app.device.command.ChannelInfo;
import app.device.command.KeyInfo;

import app.proxy.Logger;

import protocol.spec.RequestSpecParams;

public class LryDeviceNoiseParam extends BaseNoiseParam{

    public LryDeviceNoiseParam(String fid,
                               String lyraDid,
                               String edrAddress,
                               KeyInfo keyInfo,
                               HashMap<Integer, HashSet<String>> componentIdEids,
                               boolean isAutoDisconnect,
                               boolean isLiteDevice,
                               boolean isBinauralDevice,
                               RequestSpecParams specParams) {
        super(fid, lyraDid, edrAddress, keyInfo, componentIdEids, isAutoDisconnect, isLiteDevice, isBinauralDevice, specParams);
    }

    @Override
    public ChannelInfo createChannelInfo(DeviceWithComponent deviceWithComponent) {
        // Logs and returns null when the wrapper, its device or the device's component info is
        // missing or empty, so callers must check for null before sending anything.
        if (deviceWithComponent == null || deviceWithComponent.getDevice() == null || deviceWithComponent.getDevice().getComponentInfo() == null || deviceWithComponent.getDevice().getComponentInfo().isEmpty()) {
            Logger.error("sendNoiseCmdToLyrDevice error, deviceWithComponent is " + deviceWithComponent);
            return null;
        }
        ChannelInfo channelInfo = new ChannelInfo("channel_lyr_watch", fid, edrAddress);
        // lyraDid travels as extra data on the channel instead of as one of its constructor
        // arguments.
        channelInfo.setExtraData(lyraDid);
        return channelInfo;
    }
}
