/*
 * Builds, in one step, the parameters needed to start or stop a sound on a Bluetooth accessory and
 * hands them back as the mission's result. The mission creates a single GetBluetoothNoiseParamTask
 * and offers no follow-up task after either success or error. The task reads the device's fid, MAC
 * address and Base64 session keys, and turns the channel-level component id into a play or stop
 * command. It gathers online and offline EIDs for each channel from EidManager into a map keyed by
 * channel number, logs a summary that shows key lengths only, and finishes with a
 * BluetoothDeviceNoiseParam.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.eid.EidManager;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.device.command.KeyInfo;

import encoding.Base64Util;

import app.proxy.Logger;

import app.device.CommandBuilder;

import protocol.spec.RequestSpecParams;

public class GetBluetoothNoiseParamMission extends Mission {
    /**
     * Device plus its selected component id; both the command byte and the EID lookups are derived
     * from it.
     */
    private final DeviceWithComponent deviceWithComponent;
    /**
     * True builds a play command, false a stop command.
     */
    private final boolean isNoise;
    private final boolean autoDisConnect;

    public GetBluetoothNoiseParamMission(MissionStateListener listener, DeviceWithComponent deviceWithComponent, boolean isNoise, boolean autoDisConnect) {
        super(listener);
        this.isNoise = isNoise;
        this.deviceWithComponent = deviceWithComponent;
        this.autoDisConnect = autoDisConnect;
    }

    @Override
    public Task createFirstTask() {
        // The only task this mission runs; it gets the same three values the constructor received.
        return new GetBluetoothNoiseParamTask(deviceWithComponent, isNoise, autoDisConnect);
    }

    @Override
    public Task getNextTask(Task done, Object doneResult) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task done, ErrorEvent error) {
        return null;
    }

    public static class GetBluetoothNoiseParamTask extends Task {
        private final DeviceWithComponent deviceWithComponent;
        private final boolean isNoise;
        private final boolean autoDisConnect;

        public GetBluetoothNoiseParamTask(DeviceWithComponent deviceWithComponent, boolean isNoise, boolean autoDisConnect) {
            super(null);
            this.deviceWithComponent = deviceWithComponent;
            this.isNoise = isNoise;
            this.autoDisConnect = autoDisConnect;
        }

        @Override
        public void run(Object lastTaskResult) {
            // The component id is logged as given; it may hold several components.
            Logger.info("generateNoiseParam: componentId=" + deviceWithComponent.getComponentId());
            String fid = deviceWithComponent.getDevice().getFid();
            String address = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac();

            // Both keys are stored as Base64 text in the device's session info; the decoded arrays
            // go into KeyInfo and reach the log only as lengths.
            byte[] primaryKey = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getPrimaryKey());
            byte[] secondaryKey = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getSecondaryKey());
            KeyInfo keyInfo = new KeyInfo(primaryKey, secondaryKey);


            // The lambda below can fill these collections because only their contents change,
            // never the references.
            List<String> onlineEidList = new ArrayList<>();
            List<String> offlineEidList = new ArrayList<>();
            HashMap<Integer, HashSet<String>> eidMap = new HashMap<>();
            // Two derivations of the component id: this one feeds the per-channel EID split below,
            // the next one is parsed as a single integer for the command byte.
            String splitComponentIds = DeviceExtensionsKt.splitComponentIdsByChannelLevelForEid(deviceWithComponent);
            String splitComponentIdsByChannelLevel = DeviceExtensionsKt.splitComponentIdsByChannelLevel(deviceWithComponent);
            RequestSpecParams requestSpecParams = null;
            if (isNoise) {
                // The channel-level string must be a decimal int or parseInt throws
                // NumberFormatException before doFinish is reached; the byte cast keeps the low 8
                // bits, so "3" gives 3 while "200" gives -56.
                requestSpecParams = CommandBuilder.buildSessionNoise((byte) Integer.parseInt(splitComponentIdsByChannelLevel));
            } else {
                requestSpecParams = CommandBuilder.buildSessionStopNoise((byte) Integer.parseInt(splitComponentIdsByChannelLevel));
            }
            // Each string here serves both as the EidManager channel argument and, after parseInt,
            // as the eidMap key.
            List<String> splitComponentIdsByBTChannelLevel = DeviceExtensionsKt.splitComponentIdsByBTLevel(splitComponentIds);
            splitComponentIdsByBTChannelLevel.forEach(channelIdLevel ->
            {
                List<String> onlineIds = EidManager.getInstance().getOnlinePartsEidList(deviceWithComponent.getDevice(), channelIdLevel);
                List<String> offlineIds = EidManager.getInstance().getOfflinePartsEidList(deviceWithComponent.getDevice(), channelIdLevel);
                // Null lists from EidManager count as empty, so the addAll calls below never
                // receive null.
                if (onlineIds == null) {
                    onlineIds = new ArrayList<>();
                }
                if (offlineIds == null) {
                    offlineIds = new ArrayList<>();
                }

                // Merging into a set stores an EID that appears in both the online and offline
                // lists only once for this channel.
                HashSet<String> eidSet = new HashSet<>();
                eidSet.addAll(onlineIds);
                eidSet.addAll(offlineIds);
                // If two channel strings parse to the same number, such as "1" and "01", the later
                // put replaces the earlier set.
                eidMap.put(Integer.parseInt(channelIdLevel), eidSet);

                // These flat lists keep duplicates and only supply the logged counts, so those
                // counts can exceed the total size of the sets in eidMap.
                onlineEidList.addAll(onlineIds);
                offlineEidList.addAll(offlineIds);
            });

            // Lite mode comes from accessory info and binaural status from the component; both go
            // unchanged into the log and the result.
            boolean isLite = deviceWithComponent.getDevice().getAccessoryDeviceInfo().isLiteMode();
            boolean isBinaural = DeviceExtensionsKt.isBinaural(deviceWithComponent);

            // key material is logged by length only
            Logger.info("PCF_ GetBluetoothNoiseParamMission", "controlSound parameters:"
                    + "action = " + (isNoise ? "PLAY" : "STOP")
                    + "fid = " + fid
                    + "edrAddress = " + address
                    + "keyInfo.primaryKey = " + (keyInfo.primaryKey == null ? "null" : keyInfo.primaryKey.length + " bytes")
                    + "keyInfo.secondaryKey = " + (keyInfo.secondaryKey == null ? "null" : keyInfo.secondaryKey.length + " bytes")
                    + "eidMap (online): " + onlineEidList.size()
                    + "eidMap (offline): " + offlineEidList.size()
                    + "isLite: " + isLite
                    + "autoDisConnect: " + autoDisConnect
                    + "isBinaural: " + isBinaural
                    + "requestSpec = " + requestSpecParams);
            // The second argument is an empty string here; eidMap carries the merged EIDs per
            // channel and requestSpecParams the play or stop command.
            doFinish(new BluetoothDeviceNoiseParam(fid, "", address, keyInfo, eidMap, autoDisConnect, isLite, isBinaural, requestSpecParams));
        }
    }
}
