/*
 * Serves track accessories: listing trackable devices, building a thinned location history for one
 * source id, and marking an accessory as trusted. Each operation is wrapped in a SingleTaskMission
 * and handed to CoreServer.executeMission, so the public methods return at once and deliver
 * results only through the two listener interfaces. The history path reads cached broadcasts from
 * BroadcastDeviceStateManager and converts their coordinates. It then drops points too close to
 * the last kept point and caps the list, using distance and count limits taken from NativePolicy.
 * Trusting an accessory rewrites the cached broadcasts in place and reports nothing back.
 */
package com.xiaomi.finddevice.coreserver.business.track;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HaversineDistance;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationInfo;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTask;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTaskMission;
import com.xiaomi.finddevice.protocol.FindMyBroadcast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import ble.broadcast.BroadcastDeviceStateManager;

import app.bluetooth.NativePolicy;

import app.proxy.Logger;

import app.tracking2.TrackDevice;

public class TrackBusiness {

    /**
     * Lazy holder idiom: INSTANCE is built when InstanceHolder is first initialised, and JVM class
     * initialisation makes that construction happen once even under concurrent first calls.
     */
    public static final class InstanceHolder {
        private static final TrackBusiness INSTANCE = new TrackBusiness();

        private InstanceHolder() {
        }

        public static TrackBusiness getInstance() {
            return INSTANCE;
        }
    }

    public static TrackBusiness getInstance() {
        return TrackBusiness.InstanceHolder.getInstance();
    }

    /**
     * Location and Bluetooth states are read only for the log line and do not filter the result. A
     * null response, null data or empty data gives onLoadEid an empty list rather than null.
     */
    public void getTrackDevice(TrackDeviceListener trackDeviceListener) {
        CoreServer.getInstance().executeMission(
                new SingleTaskMission(new SingleTask() {
                    @Override
                    public void runWhitOutFinish() {
                        boolean locationStatus = TrackBridge.getInstance().isLocationServicesEnabled();
                        boolean btEnable = TrackBridge.getInstance().isBTServicesEnabled();
                        TrackDeviceResponse response = TrackBridge.getInstance().loadTrackDevice();
                        Logger.log(
                                "fetchTrackableDevice: " + response + " location enable: " + locationStatus + " bt enable:" + btEnable
                        );
                        if (response == null || response.getData() == null || response.getData().isEmpty()) {
                            trackDeviceListener.onLoadEid(new ArrayList<>());

                        } else {
                            // Devices are ordered by trust flag first, then model, then serial
                            // number, each by natural ordering, and only then wrapped as
                            // TrackDevice, so the listener sees them already sorted.
                            trackDeviceListener.onLoadEid(
                                    response.getData().stream()
                                            .sorted(
                                                    Comparator
                                                            .comparing(TrackSourceDevice::getTrustTrack)
                                                            .thenComparing(TrackSourceDevice::getModel)
                                                            .thenComparing(TrackSourceDevice::getSerialNumber)
                                            )
                                            .map(trackSource -> TrackDevice.createDevice(trackSource))
                                            .collect(Collectors.toList())
                            );
                        }
                    }
                }, null, "getTrackDevice")
        );
    }

    /**
     * Builds the history list for one source and always answers through onLoadFinish with a list,
     * empty when there are no broadcasts or when processing throws.
     */
    public void getTrackLocationList(String sourceId, TrackLocationListListener listener) {
        CoreServer.getInstance().executeMission(
                new SingleTaskMission(new SingleTask() {
                    @Override
                    public void runWhitOutFinish() {
                        Logger.info("sourceId " + sourceId);
                        // The policy window is given in seconds and multiplied by 1000 here, for
                        // example 3600 s becomes 3,600,000 ms; the long literal keeps the product
                        // from overflowing int.
                        List<FindMyBroadcast> broadcastList = BroadcastDeviceStateManager.getInstance().getBroadcastsBySourceEidSince(sourceId, NativePolicy.getInstance().locationVisibleSecs * 1000L);
                        Logger.log("source Id List size " + broadcastList.size());
                        if (broadcastList.isEmpty()) {
                            listener.onLoadFinish(new ArrayList<>());
                        } else {
                            try {
                                List<HistoryLocationInfo> locationList = new ArrayList<>();
                                List<HistoryLocationInfo> locationListResult = new ArrayList<>();
                                for (int i = 0; i < broadcastList.size(); i++) {
                                    FindMyBroadcast findMyBroadcast = broadcastList.get(i);
                                    HistoryLocationInfo historyLocationInfo = new HistoryLocationInfo();
                                    Long time = findMyBroadcast.getLastUpdateTime();
                                    Float accuracy = findMyBroadcast.getAccuracy();
                                    // Missing time or accuracy defaults to 0, so the setters below
                                    // never unbox a null.
                                    time = time == null ? 0 : time;
                                    accuracy = accuracy == null ? 0 : accuracy;
                                    historyLocationInfo.setUpdateTime(time);
                                    // The pair is passed as longitude then latitude and read back
                                    // in the same order at indexes 0 and 1.
                                    double[] doubles = DeviceListBusiness.convertCoordinate(
                                            findMyBroadcast.getCoordinateType(),
                                            "original",
                                            new double[]{findMyBroadcast.getLongitude(), findMyBroadcast.getLatitude()}
                                    );
                                    historyLocationInfo.setAccuracy(accuracy.doubleValue());
                                    historyLocationInfo.setLongitude(doubles[0]);
                                    historyLocationInfo.setLatitude(doubles[1]);
                                    historyLocationInfo.setCoordinateType(findMyBroadcast.getCoordinateType());
                                    locationList.add(historyLocationInfo);
                                    // Each new point is compared with the entry just before it,
                                    // which after earlier removals is the last kept point, so the
                                    // first point is always kept. For example, a computed distance
                                    // of 0.03 becomes 30 after the ×1000 scaling, and with
                                    // newLocationDistance 50 the new point is removed.
                                    if (locationList.size() > 1) {
                                        HistoryLocationInfo newHistoryLocationInfo = locationList.get(locationList.size() - 1);
                                        HistoryLocationInfo oldHistoryLocationInfo = locationList.get(locationList.size() - 2);
                                        double distance = HaversineDistance.calculateDistance(newHistoryLocationInfo.getLatitude(), newHistoryLocationInfo.getLongitude(), oldHistoryLocationInfo.getLatitude(), oldHistoryLocationInfo.getLongitude());
                                        if (distance * 1000 < NativePolicy.getInstance().newLocationDistance) {
                                            locationList.remove(locationList.size() - 1);
                                        }
                                    }
                                }
                                // Keeps only the first locationVisibleCount kept points, in
                                // broadcast order; the loop still walks the rest without adding
                                // them, and a count of zero or less yields an empty result.
                                for (HistoryLocationInfo historyLocationInfo : locationList) {
                                    if (locationListResult.size() < NativePolicy.getInstance().locationVisibleCount) {
                                        locationListResult.add(historyLocationInfo);
                                    }
                                }
                                Logger.log("onLoadFinish locationList size:" + locationList.size() + " result size " + locationListResult.size());
                                listener.onLoadFinish(locationListResult);
                            } catch (Exception e) {
                                Logger.log(e);
                                listener.onLoadFinish(new ArrayList<>());
                            }

                        }

                    }
                }, null, "trustTrackAccessory")
        );
    }

    /**
     * Sets the trust flag to 1 on every cached broadcast for this eid and writes them back; there
     * is no listener, so callers get no completion or failure signal.
     */
    public void trustTrackAccessory(String eid) {
        CoreServer.getInstance().executeMission(
                new SingleTaskMission(new SingleTask() {
                    @Override
                    public void runWhitOutFinish() {
                        List<FindMyBroadcast> broadcastList = BroadcastDeviceStateManager.getInstance().getBroadcastsByEid(eid);
                        // A null list skips the update.
                        if (broadcastList != null) {
                            broadcastList.forEach(s -> s.setTrackTrust(1));

                            Logger.info("trustTrackAccessory update " + broadcastList.size());
                            BroadcastDeviceStateManager.getInstance().updateBroadcasts(broadcastList);
                        }
                    }
                }, null, "trustTrackAccessory")
        );

    }

    /**
     * Receives the sorted device list from getTrackDevice.
     */
    public interface TrackDeviceListener {
        void onLoadEid(List<TrackDevice> trackDevices);
    }

    /**
     * Receives the filtered, capped history from getTrackLocationList.
     */
    public interface TrackLocationListListener {
        void onLoadFinish(List<HistoryLocationInfo> locationList);
    }
}
