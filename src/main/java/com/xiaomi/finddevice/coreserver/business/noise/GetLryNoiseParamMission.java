/*
 * Prepares, in one step, the data needed to start or stop a sound on an accessory that carries a
 * Lyra device id, and returns it as the mission's result. The mission runs a single
 * GetLryNoiseParamTask and offers no next task after either success or error. The task collects
 * the fid, _lyraDid, MAC address and decoded session keys, and builds a play or stop command from
 * the channel-level component id. It groups online and offline EIDs per channel from EidManager
 * into a map keyed by channel number, writes a multi-line summary through RequestManager.logLong
 * with key lengths only, and finishes with an LryDeviceNoiseParam.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.eid.EidManager;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;

import account.auth.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.device.command.KeyInfo;

import encoding.Base64Util;

import app.proxy.Logger;

import app.device.CommandBuilder;

import protocol.spec.RequestSpecParams;

public class GetLryNoiseParamMission extends Mission {
    /**
     * Source of every value the task reads: device identity, keys, accessory info and the
     * component id used for channels.
     */
    private final DeviceWithComponent deviceWithComponent;
    /**
     * Selects buildSessionNoise when true and buildSessionStopNoise when false.
     */
    private final boolean isNoise;
    private final boolean autoDisConnect;

    public GetLryNoiseParamMission(MissionStateListener listener, DeviceWithComponent deviceWithComponent, boolean isNoise, boolean autoDisConnect) {
        super(listener);
        this.isNoise = isNoise;
        this.deviceWithComponent = deviceWithComponent;
        this.autoDisConnect = autoDisConnect;
    }

    @Override
    public Task createFirstTask() {
        // Single task of this mission, built from the constructor's three values.
        return new GetLryNoiseParamTask(deviceWithComponent, isNoise, autoDisConnect);
    }

    @Override
    public Task getNextTask(Task done, Object doneResult) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task done, ErrorEvent error) {
        return null;
    }

    public static class GetLryNoiseParamTask extends Task {
        private final DeviceWithComponent deviceWithComponent;
        private final boolean isNoise;
        private final boolean autoDisConnect;

        public GetLryNoiseParamTask(DeviceWithComponent deviceWithComponent, boolean isNoise, boolean autoDisConnect) {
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
            // Read alongside the fid and MAC address; it is logged and becomes the second argument
            // of the result.
            String _lyraDid = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getLyraDid();
            String address = deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac();

            // Keys arrive as Base64 strings in session info and are decoded into raw bytes for
            // KeyInfo; only their lengths are logged.
            byte[] primaryKey = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getPrimaryKey());
            byte[] secondaryKey = Base64Util.decode(deviceWithComponent.getDevice().getSessionInfo().getSecondaryKey());
            KeyInfo keyInfo = new KeyInfo(primaryKey, secondaryKey);


            List<String> onlineEidList = new ArrayList<>();
            List<String> offlineEidList = new ArrayList<>();
            HashMap<Integer, HashSet<String>> eidMap = new HashMap<>();
            // This form of the component id is split per channel for EID lookups, while the next
            // form must parse as one integer for the command.
            String splitComponentIds = DeviceExtensionsKt.splitComponentIdsByChannelLevelForEid(deviceWithComponent);
            String splitComponentIdsByChannelLevel = DeviceExtensionsKt.splitComponentIdsByChannelLevel(deviceWithComponent);
            RequestSpecParams requestSpecParams = null;
            if (isNoise) {
                // A non-numeric channel-level string makes parseInt throw and the task stops
                // before doFinish; the byte cast wraps values above 127, for example 300 becomes
                // 44.
                requestSpecParams = CommandBuilder.buildSessionNoise((byte) Integer.parseInt(splitComponentIdsByChannelLevel));
            } else {
                requestSpecParams = CommandBuilder.buildSessionStopNoise((byte) Integer.parseInt(splitComponentIdsByChannelLevel));
            }
            // Each entry is passed as the channel to EidManager and, parsed to an int, becomes the
            // eidMap key.
            List<String> splitComponentIdsByBTChannelLevel = DeviceExtensionsKt.splitComponentIdsByBTLevel(splitComponentIds);
            splitComponentIdsByBTChannelLevel.forEach(channelIdLevel ->
            {
                List<String> onlineIds = EidManager.getInstance().getOnlinePartsEidList(deviceWithComponent.getDevice(), channelIdLevel);
                List<String> offlineIds = EidManager.getInstance().getOfflinePartsEidList(deviceWithComponent.getDevice(), channelIdLevel);
                // Empty lists stand in for null results so the merging below never receives null.
                if (onlineIds == null) {
                    onlineIds = new ArrayList<>();
                }
                if (offlineIds == null) {
                    offlineIds = new ArrayList<>();
                }

                // The set removes an EID listed as both online and offline for the same channel.
                HashSet<String> eidSet = new HashSet<>();
                eidSet.addAll(onlineIds);
                eidSet.addAll(offlineIds);
                // Channel strings that parse to the same number, for example "2" and "02",
                // overwrite each other, leaving the last set seen.
                eidMap.put(Integer.parseInt(channelIdLevel), eidSet);

                // Kept only for the logged counts; duplicates across channels stay in, so the
                // counts can be larger than the sets in eidMap.
                onlineEidList.addAll(onlineIds);
                offlineEidList.addAll(offlineIds);
            });

            // Both flags are read once and passed unchanged into the log and the result.
            boolean isLite = deviceWithComponent.getDevice().getAccessoryDeviceInfo().isLiteMode();
            boolean isBinaural = DeviceExtensionsKt.isBinaural(deviceWithComponent);

            // key material is logged by length only
            RequestManager.logLong("PCF_ GetLryNoiseParamMission", "controlSound parameters:\n"
                    + "action = " + (isNoise ? "PLAY" : "STOP") + "\n"
                    + "fid = " + fid + "\n"
                    + "lryDid = " + _lyraDid + "\n"
                    + "edrAddress = " + address + "\n"
                    + "keyInfo.primaryKey = " + (keyInfo.primaryKey == null ? "null" : keyInfo.primaryKey.length + " bytes") + "\n"
                    + "keyInfo.secondaryKey = " + (keyInfo.secondaryKey == null ? "null" : keyInfo.secondaryKey.length + " bytes") + "\n"
                    + "eidMap (online): " + onlineEidList.size() + "\n"
                    + "eidMap (offline): " + offlineEidList.size() + "\n"
                    + "isLite: " + isLite + "\n"
                    + "autoDisConnect: " + autoDisConnect + "\n"
                    + "isBinaural: " + isBinaural + "\n"
                    + "requestSpec = " + requestSpecParams);
            // Unlike an empty device-id slot, this result carries _lyraDid as its second argument,
            // with eidMap holding per-channel EIDs and requestSpecParams the chosen command.
            LryDeviceNoiseParam mNoiseParam = new LryDeviceNoiseParam(fid, _lyraDid, address, keyInfo, eidMap, autoDisConnect, isLite, isBinaural, requestSpecParams);
            doFinish(mNoiseParam);
        }
    }
}
