/*
 * Fetches a remote device's stored offline location reports, condenses them to at most one
 * position per component, and looks up addresses for those positions.
 * GetDeviceOffLineCoordinateTask, the mission's first task, blocks while it loads reports through
 * the phone or accessory helper. It clusters each component's points with dbscan and keeps either
 * a weighted mean or the single point with the smallest accuracy value. It then asks CloudApi for
 * all addresses in one batch and finishes with the list, or with null when nothing usable was
 * found. Errors leave run as RuntimeException, and copySelf and copyTask rebuild mission and task
 * from the same device.
 */
package com.xiaomi.finddevice.coreserver.business.offlinelocation;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.historylocation.AccessoryInfoOfflineLocationHelper;
import com.xiaomi.finddevice.coreserver.business.historylocation.OfflineLocationHelper;
import com.xiaomi.finddevice.coreserver.business.location.LocationBasis;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.notnowmission.CopyTask;
import com.xiaomi.finddevice.coreserver.notnowmission.TimerMission;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.data.FcsnLocation;

import account.auth.CloudApi;

import java.util.ArrayList;
import java.util.List;

import app.proxy.Logger;

public class UpdateOfflineLocationMission extends TimerMission {


    FDevice device;

    /**
     * The delay goes to TimerMission; OfflineLocationBusiness always passes 0.
     */
    public UpdateOfflineLocationMission(FDevice device, Mission.MissionStateListener stateListener, long delay) {
        super(stateListener, delay);
        this.device = device;
    }

    @Override
    public TimerMission copySelf(Mission.MissionStateListener stateListener, CopyTask firstCopyTask, long restartTime) {
        return new UpdateOfflineLocationMission(device, stateListener, restartTime);
    }

    @Override
    public CopyTask createFirstCopyTask() {
        return new GetDeviceOffLineCoordinateTask(device);
    }

    /**
     * Both methods return null, so no task follows the coordinate task, whether it succeeds or
     * fails.
     */
    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        return null;
    }


    ///////////////////////////////////////////////////////////////////////////
    /// 获取离线坐标的任务
    ///////////////////////////////////////////////////////////////////////////
    public static class GetDeviceOffLineCoordinateTask extends CopyTask {
        FDevice device;


        /**
         * inParams must be an FDevice, or the cast fails here.
         */
        public GetDeviceOffLineCoordinateTask(Object inParams) {
            super(inParams);
            device = (FDevice) inParams;
        }

        @Override
        public CopyTask copyTask() {
            return new GetDeviceOffLineCoordinateTask(device);
        }

        /**
         * A field rather than a local, because the lambdas in initLastUpdateTime must assign it.
         */
        long lastLocationUpdateTime = 0;

        @Override
        public void run(Object inParams) {
            // initLastUpdateTime only raises the value, except on null lists, so the value must
            // start from 0 on each run.
            lastLocationUpdateTime = 0;
            initLastUpdateTime(device);
            CloudApi api = null;
            try {
                Logger.debug("fid:" + device.getFid() + "，lastLocationUpdateTime:" + lastLocationUpdateTime);

                List<FcsnLocation> fcsnLocations;
                // Only the phone or pad path uses lastLocationUpdateTime; accessory reports are
                // loaded by device alone.
                if (device.isPadOrPhone()) {
                    fcsnLocations = OfflineLocationHelper.blockingGetOfflineLocations(device.getFid(), lastLocationUpdateTime, false, Application.getCurrent(),false);
                } else {
                    fcsnLocations = AccessoryInfoOfflineLocationHelper.blockingGetOfflineLocations(device, Application.getCurrent());
                }

                Logger.debug("fcsnLocations size:" + fcsnLocations.size());

                if (fcsnLocations.isEmpty()) {
                    doFinish(null);
                }
                List<OfflineLocationInfo> info = getOfflineLocationInfoByFCSN(device, fcsnLocations);
                Logger.debug("info 1:" + info.size());
                if (info.isEmpty()) {
                    doFinish(null);
                } else {
                    // The CloudApi is created only when there are positions to resolve, and it is
                    // released in finally on every path.
                    api = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
                    List<LocationResult> locationResultsList = new ArrayList<>();
                    // One LocationResult per entry, in the same order, so address list i belongs
                    // to info entry i.
                    info.forEach(locationResult -> {
                        locationResultsList.add(new LocationResult(locationResult.coordinateType, locationResult.lat, locationResult.lng, locationResult.accuracy, LocationBasis.UNKNOWN.getLabel(), -1));
                    });
                    List<List<String>> addressLists = api.getLocationAddressLists(locationResultsList);
                    processAddressResults(info, addressLists);
                    doFinish(info);
                }
            } catch (InterruptedException interruptedException) {
                // Restores the interrupt flag before wrapping, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                Logger.error("Task interrupted: " + interruptedException.getMessage());
                throw new RuntimeException(interruptedException);
            }catch (Exception e) {
                Logger.error("GetDeviceOffLineCoordinateTask error:" + e.getMessage());
                throw new RuntimeException(e);
            } finally {
                if (api != null) {
                    api.release();
                }
            }
        }

        /**
         * 根据fcsn 获取 OfflineLocationInfo
         * @param device
         * @param fcsnLocations
         * @return List<OfflineLocationInfo>
         */
        private List<OfflineLocationInfo> getOfflineLocationInfoByFCSN(FDevice device, List<FcsnLocation> fcsnLocations) {
            // Devices for which isSingleComponentDeviceOrAirPods holds yield at most one entry,
            // with componentId "0". Other devices are split by types 0, 1 and 2 via getTargetList,
            // and those entries get componentId "1", "2" and "4". A type with no points adds
            // nothing, so the list holds zero to three entries.
            List<OfflineLocationInfo> list = new ArrayList<>();
            if (DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(device)) {
                OfflineLocationInfo offlineLocationInfoByFCSN = getOfflineLocationInfoByFCSN(fcsnLocations);
                if (offlineLocationInfoByFCSN != null) {
                    list.add(offlineLocationInfoByFCSN);
                }
            } else {
                List<Integer> deviceType = new ArrayList<Integer>();
                deviceType.add(0);
                deviceType.add(1);
                deviceType.add(2);
                deviceType.forEach(type -> {
                    List<FcsnLocation> locations = AccessoryInfoOfflineLocationHelper.getTargetList(fcsnLocations, type);
                    OfflineLocationInfo offlineLocationInfoByFCSN = getOfflineLocationInfoByFCSN(locations);
                    Logger.debug("DEVICE_TYPE_EARPHONE " + type + " : locationList size " + locations.size() + " locationInfo " + offlineLocationInfoByFCSN);
                    if (offlineLocationInfoByFCSN != null) {
                        if (type == 0) {
                            offlineLocationInfoByFCSN.componentId = "1";
                        } else if (type == 1) {
                            offlineLocationInfoByFCSN.componentId = "2";
                        } else {
                            offlineLocationInfoByFCSN.componentId = "4";
                        }
                        list.add(offlineLocationInfoByFCSN);
                    }
                });
            }
            return list;
        }

        /**
         * 根据fcsn 获取 OfflineLocationInfo
         */
        private OfflineLocationInfo getOfflineLocationInfoByFCSN(List<FcsnLocation> locations) {
            OfflineLocationInfo info = null;
            // Returns null for a null or empty list. dbscan gets [latitude, longitude] rows with
            // arguments 500 and 3, and each cluster holds row indexes into locations.
            if (locations != null && !locations.isEmpty()) {
                double[][] data = new double[locations.size()][2];
                for (int i = 0; i < locations.size(); i++) {
                    data[i][0] = locations.get(i).latitude;
                    data[i][1] = locations.get(i).longitude;
                    Logger.debug(locations.get(i).latitude + " " + locations.get(i).longitude);
                }
                List<List<Integer>> clusters = OfflineLocationHelper.dbscan(data, 500, 3);
                markSmallClustersAsNoise(clusters);
                Logger.debug("dbscan size:" + clusters.size());
                // Exactly one surviving cluster gives the weighted mean of its points. Zero or
                // several clusters fall back to the best single point. For example, sizes 10, 8
                // and 7 give a threshold of 8.0 and leave two clusters, so the best point is
                // taken.
                if (clusters.size() == 1) { // compute avg
                    List<OfflineLocationInfo> gpsDataList = new ArrayList<>();
                    clusters.get(0).forEach(integer -> {
                        FcsnLocation fcsnLocation = locations.get(integer);
                        OfflineLocationInfo offlineLocationInfo = new OfflineLocationInfo(fcsnLocation.accuracy, fcsnLocation.longitude, fcsnLocation.latitude, "", "original", device.getFid(), fcsnLocation.locationRealTime);
                        gpsDataList.add(offlineLocationInfo);
                    });
                    info = calculateWeightedAverage(gpsDataList, device.getFid());
                } else if (!locations.isEmpty()) { // select max accuracy
                    FcsnLocation maxAccuracyLocation = locations.get(0);
                    for (FcsnLocation location : locations) {
                        // The smaller accuracy value wins, and the strict < keeps the earliest of
                        // equal values. Accuracies 30, 12, 12 pick the second point.
                        if (location.accuracy < maxAccuracyLocation.accuracy) {
                            maxAccuracyLocation = location;
                        }
                    }
                    info = new OfflineLocationInfo(maxAccuracyLocation.accuracy, maxAccuracyLocation.longitude, maxAccuracyLocation.latitude, "", "original", device.getFid(), maxAccuracyLocation.locationRealTime);
                }
            }
            return info;
        }

        /**
         * Weights each point by 1/accuracy² and keeps the newest updateTime. With accuracies 10
         * and 20 at lng 116.0 and 116.1, the weights are 0.01 and 0.0025, so lng = (1.16 +
         * 0.29025) / 0.0125 = 116.02.
         */
        public static OfflineLocationInfo calculateWeightedAverage(List<OfflineLocationInfo> gpsDataList, String fid) {
            double sumWeightedLongitude = 0.0;
            double sumWeightedLatitude = 0.0;
            double sumWeights = 0.0;
            double sumSquaredWeights = 0.0;
            long maxUpdateTime = 0;

            for (OfflineLocationInfo data : gpsDataList) {
                double weight = 1.0 / (data.accuracy * data.accuracy);
                sumWeightedLongitude += data.lng * weight;
                sumWeightedLatitude += data.lat * weight;
                sumWeights += weight;
                sumSquaredWeights += weight * weight;
                if (data.updateTime > maxUpdateTime) {
                    maxUpdateTime = data.updateTime;
                }
            }

            // 计算加权平均经纬度
            double weightedAverageLongitude = sumWeightedLongitude / sumWeights;
            double weightedAverageLatitude = sumWeightedLatitude / sumWeights;

            // 计算准确性
            double effectiveVariance = sumWeights / sumSquaredWeights;
            double accuracy = Math.sqrt(effectiveVariance);

            return new OfflineLocationInfo(accuracy, weightedAverageLongitude, weightedAverageLatitude, "", "original", fid, maxUpdateTime);
        }

        /**
         * Takes the newest clientUpdateTime across all component location lists. A component with
         * a null list resets the value to 0, so only components after the last such one count. A
         * null component list leaves it at 0.
         */
        private void initLastUpdateTime(FDevice device) {
            if (device.getComponentInfo() != null) {
                List<ComponentInfo> componentInfo = new ArrayList<>(device.getComponentInfo());
                componentInfo.forEach(it -> {
                    if (it.getLocationList() != null) {
                        it.getLocationList().forEach(locationInfo -> {
                            if (locationInfo.getClientUpdateTime() > lastLocationUpdateTime) {
                                lastLocationUpdateTime = locationInfo.getClientUpdateTime();
                            }
                        });
                    }else {
                        lastLocationUpdateTime = 0;
                    }
                });
            }
            Logger.debug(device.getFid() + " lastLocationUpdateTime:" + lastLocationUpdateTime);
        }

        /**
         * 将小于最大类簇80%大小的类簇一律标记为噪声点
         * @param clusters
         */
        private void markSmallClustersAsNoise(List<List<Integer>> clusters) {
            int maxClusterSize = 0;

            // 找到最大的类簇大小
            for (List<Integer> cluster : clusters) {
                int size = cluster.size();
                if (size > maxClusterSize) {
                    maxClusterSize = size;
                }
            }

            // 计算80%的类簇大小
            double threshold = maxClusterSize * 0.8;

            // 标记小于80%最大类簇大小的类簇为噪声点
            clusters.removeIf(cluster ->
                    cluster.size() < threshold
            );
        }

        /**
         * The first string becomes address and the second becomes addressComponent; a missing
         * string becomes "". If fewer lists come back than there are entries, the rest keep the ""
         * address. onMissionFinish tracks that as empty data when it is the first entry.
         */
        private void processAddressResults(List<OfflineLocationInfo> info, List<List<String>> addressLists) {
            for (int i = 0; i < addressLists.size(); i++) {
                List<String> addresses = addressLists.get(i);
                info.get(i).address = addresses.isEmpty() ? "" : addresses.get(0);
                info.get(i).addressComponent =
                        addresses.size() >= 2 ? addresses.get(1) : "";
                Logger.debug("info 2:" + info.get(i));
            }
        }
    }
}
