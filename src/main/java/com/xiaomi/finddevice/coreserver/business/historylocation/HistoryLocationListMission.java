/*
 * Builds a device's history track as a chain of tasks that the Mission base class runs one after
 * another, with getNextTask choosing each next step from the last finished task and its result.
 * The chain first pages through the online history from the cloud. When the device is lost,
 * belongs to the signed-in account and both it and this phone have fcsn enabled, it also fetches
 * offline locations and merges them newest first. The list is then thinned to at most 14 points
 * and sent off for address lookup. The url and the copied online list are kept on the mission
 * between steps.
 */
package com.xiaomi.finddevice.coreserver.business.historylocation;

import android.util.Pair;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.data.FcsnLocation;
import com.xiaomi.finddevice.v2.data.HistoryLocationRequestInfo;
import com.xiaomi.finddevice.v2.data.HistoryLocationResult;

import app.device.common.AccountHelper;

import account.auth.CloudApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bluetooth.CoordinateUtils;
import app.bluetooth.NativePolicy;

import app.proxy.Logger;

public class HistoryLocationListMission extends Mission {
    String coordinateType;
    FDevice device;
    /**
     * Copy of the online points, kept only so the offline step can merge them; reset to null
     * whenever the chain restarts.
     */
    List<HistoryLocationInfo> historyLocationInfoList;
    /**
     * Geo location URL taken from the online result and handed on to GetAddressTask.
     */
    String url;

    public HistoryLocationListMission(MissionStateListener listener, FDevice device, String coordinateType) {
        super(listener);
        this.coordinateType = coordinateType;
        this.device = device;
    }


    @Override
    public Task createFirstTask() {
        // Clearing here keeps a restarted mission from merging online points left over from an
        // earlier run.
        historyLocationInfoList = null;
        return new LoadOnlineLocationListTask(device, coordinateType);
    }

    @Override
    public Task getNextTask(Task lastFinishedTask, Object taskResult) {
        if (lastFinishedTask instanceof LoadOnlineLocationListTask) {
            // 设备在线，从云端查历史轨迹
            Pair<String, List<HistoryLocationInfo>> result = (Pair<String, List<HistoryLocationInfo>>) taskResult;
            // The result is the Pair built at the end of LoadOnlineLocationListTask.run: first is
            // the URL, second is the points sorted newest first.
            url = result.first;
            if (result.second != null) {
                // A separate copy matters because result.second may go to
                // GetValidHistoryLocationListTask, which removes items from the list it is given.
                historyLocationInfoList = new ArrayList<>(result.second);
            }
            // Stays 0 when the device has no component or no location, because the index errors
            // below are caught and only logged.
            long endTime = 0;
            // 取设备最近一次定位的客户端更新时间作为离线查询的截止时间
            List<ComponentInfo> components = device.getComponentInfo();
            try {
                List<LocationInfo> locationInfoList = components.get(0).getLocationList();
                endTime = locationInfoList.get(0).getClientUpdateTime();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
            }

            // The offline branch needs all of these: the target is lost, belongs to the signed-in
            // account, has fcsn enabled, and this phone's own device record exists with fcsn
            // enabled.
            FDevice fDevice = DeviceListBusiness.getInstance().getSelfDeviceInfo();
            if (device.getStatus().equals("lost")
                    && device.getUserId().equals(AccountHelper.getAccountName(Application.getCurrent()))
                    && device.getFcsnStatus().equals("enable")
                    && fDevice != null
                    && fDevice.getFcsnStatus().equals("enable")) {
                return new GetOfflineLocaitonTask(endTime, device);
            }
            // Without the offline branch, only the online points go on to filtering.
            return new GetValidHistoryLocationListTask(result.second, device);

        } else if (lastFinishedTask instanceof GetOfflineLocaitonTask) {
            // GetOfflineLocaitonTask finishes with an empty list on failure rather than null, so
            // the online points can still be appended here.
            List<HistoryLocationInfo> offLineResult = (List<HistoryLocationInfo>) taskResult; // offline
            if (historyLocationInfoList != null && !historyLocationInfoList.isEmpty()) { // 有在线历史轨迹
                offLineResult.addAll(historyLocationInfoList);
            }
            // The filter walks from newest to oldest, so the merge must be sorted descending; for
            // example, offline 100 and online 150 become 150, 100.
            offLineResult.sort((o1, o2) -> Long.compare(o2.getUpdateTime(), o1.getUpdateTime())); // 在线线下合并按updateTime降排序
            return new GetValidHistoryLocationListTask(offLineResult, device);
        } else if (lastFinishedTask instanceof GetValidHistoryLocationListTask) {
            // 删除无效的轨迹
            List<HistoryLocationInfo> historyLocationInfoList = (List<HistoryLocationInfo>) taskResult;
            // 获取地址
            return new GetAddressTask(historyLocationInfoList, url);
        }
        // Reached after GetAddressTask or any other task, and returning null ends the chain.
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastFailTask, ErrorEvent errorEvent) {
        // Any failing task ends the whole mission with no retry or fallback.
        return null;
    }


    public static class LoadOnlineLocationListTask extends Task {
        FDevice device;
        String coordinateType;
        /**
         * Unknown types fall back to the first entry, so "wgs" becomes "original".
         */
        List<String> coordinateTypeList = Arrays.asList("original", "google", "baidu", "autonavi");

        public LoadOnlineLocationListTask(FDevice device, String coordinateType) {
            super(device);
            this.device = device;
            this.coordinateType = coordinateTypeList.contains(coordinateType) ? coordinateType : coordinateTypeList.get(0);
        }

        @Override
        public void run(Object input) {
            CloudApi cloudApi = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
            List<HistoryLocationRequestInfo> historyLocationRequestInfoList = new ArrayList<>();
            String geoLocationURL = "";
            String nextToken = "";
            // Paging continues until the server reports no more pages, and each request sends the
            // previous page's token, starting from an empty one.
            boolean hasMore = true;

            try {
                while (hasMore) {
                    HistoryLocationResult historyLocationResult = cloudApi.getOnlineHistoryLocation(device.getFid(), device.getUserId(), nextToken);
                    historyLocationRequestInfoList.addAll(historyLocationResult.historyLocationRequestInfoList);
                    hasMore = historyLocationResult.hasMore;
                    nextToken = historyLocationResult.nextToken;
                    // Overwritten on every page, so the URL from the last page wins.
                    geoLocationURL = historyLocationResult.geoLocationURL;
                }
                Logger.info("load online location list success, result size: " + historyLocationRequestInfoList.size());
            } catch (Exception e) {
                e.printStackTrace();
                // Pages loaded before a failure are thrown away; the finally block still releases
                // cloudApi.
                throw new RuntimeException(e);
            } finally {
                cloudApi.release();
            }
            // Sorts newest first by clientUpdateTime.
            historyLocationRequestInfoList.sort((o1, o2) -> Long.compare(o2.clientUpdateTime, o1.clientUpdateTime));

            List<HistoryLocationInfo> historyLocationInfoList = new ArrayList<>();
            historyLocationRequestInfoList.forEach(historyLocationRequestInfo -> {
                HistoryLocationInfo historyLocationInfo = new HistoryLocationInfo();
                historyLocationInfo.setUpdateTime(historyLocationRequestInfo.clientUpdateTime);

                // Picks the coordinates for the chosen type from the per-type map of each point.
                HistoryLocationRequestInfo.GpsInfoTransformedDTO gpsInfoTransformedDTO = historyLocationRequestInfo.gpsInfoMap.get(coordinateType);
                historyLocationInfo.setLatitude(gpsInfoTransformedDTO.latitude);
                historyLocationInfo.setAccuracy(gpsInfoTransformedDTO.accuracy);
                historyLocationInfo.setLongitude(gpsInfoTransformedDTO.longitude);
                historyLocationInfo.setCoordinateType(gpsInfoTransformedDTO.coordinateType);
                historyLocationInfoList.add(historyLocationInfo);
            });
            // Unpacked by getNextTask as the URL and the point list.
            doFinish(new Pair<>(geoLocationURL, historyLocationInfoList));
        }
    }

    /**
     * Loads offline (fcsn) locations up to endTime and turns them into HistoryLocationInfo items.
     */
    public static class GetOfflineLocaitonTask extends Task {
        long endTime;
        FDevice device;

        public GetOfflineLocaitonTask(long endTime, FDevice device) {
            super(endTime);
            this.endTime = endTime;
            this.device = device;
        }

        @Override
        public void run(Object input) {
            try {
                // Blocks until the helper returns, on whatever thread runs this task.
                List<FcsnLocation> fcsnLocations = OfflineLocationHelper.blockingGetOfflineLocations(device.getFid(), endTime, false, Application.getCurrent(), false);
                List<HistoryLocationInfo> historyLocationInfoList = new ArrayList<>();
                fcsnLocations.forEach(fcsnLocation -> {
                    HistoryLocationInfo historyLocationInfo = new HistoryLocationInfo();
                    historyLocationInfo.setUpdateTime(fcsnLocation.locationRealTime);
                    historyLocationInfo.setLatitude(fcsnLocation.latitude);
                    historyLocationInfo.setAccuracy(fcsnLocation.accuracy);
                    historyLocationInfo.setLongitude(fcsnLocation.longitude);
                    // Offline points are always labelled "original" whatever coordinate type was
                    // asked for online.
                    historyLocationInfo.setCoordinateType("original");
                    historyLocationInfoList.add(historyLocationInfo);
                });
                doFinish(historyLocationInfoList);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
                // On failure an empty list is returned, so the chain goes on with online points
                // only.
                doFinish(new ArrayList<>());
            }
        }
    }

    /**
     * Thins a newest-first list greedily: each point is compared only with the last point kept.
     */
    public static class GetValidHistoryLocationListTask extends Task {
        List<HistoryLocationInfo> historyList;
        int MAX_LOCATION_COUNT = 14; // 最多显示14个轨迹点
        /**
         * The meter threshold is divided by 1000, so 500 m becomes 0.5. This value is compared
         * directly with the HaversineDistance result.
         */
        float MIN_LOCATION_DISTANCE = NativePolicy.getInstance().locationDistanceThresholdMeter / 1000.0f; // 最小位置变化距离
        /**
         * With 0, any strictly positive time gap passes.
         */
        int MIN_LOCATION_TIME_INTERVAL = 0; // in ms
        FDevice device;

        public GetValidHistoryLocationListTask(List<HistoryLocationInfo> historyList, FDevice device) {
            super(historyList);
            this.historyList = historyList;
            this.device = device;
        }

        @Override
        public void run(Object input) {
            List<HistoryLocationInfo> result = new ArrayList<>();
            // An empty input finishes empty, and the device's current position is not added
            // either.
            if (historyList.isEmpty()) {
                doFinish(result);
                return;
            }
            // 当前位置
            HistoryLocationInfo locationInfo = new HistoryLocationInfo();
            // The seed point is the first location of the device's current component, using its
            // first transformed GPS fix.
            List<LocationInfo> locationInfoList = DeviceExtensionsKt.getCurrentComponentInfo(device).getLocationList();
            if (locationInfoList != null && !locationInfoList.isEmpty() && !locationInfoList.get(0).getGpsInfoTransformed().isEmpty()) {
                GpsInfo gpsInfo = locationInfoList.get(0).getGpsInfoTransformed().get(0);
                locationInfo.setAccuracy(gpsInfo.getAccuracy());
                locationInfo.setAddress(gpsInfo.getAddress());
                locationInfo.setLatitude(gpsInfo.getLatitude());
                locationInfo.setLongitude(gpsInfo.getLongitude());
                locationInfo.setCoordinateType(gpsInfo.getCoordinateType());
                locationInfo.setUpdateTime(locationInfoList.get(0).getClientUpdateTime());
                // Baidu (BD-09) and AutoNavi (GCJ-02) coordinates are converted to WGS-84, and the
                // point is then relabelled "original".
                if (locationInfo.getCoordinateType().equals("baidu")) {
                    double[] wgsLocation = CoordinateUtils.bd09ToWgs84(locationInfo.getLongitude(), locationInfo.getLatitude());
                    locationInfo.setLongitude(wgsLocation[0]);
                    locationInfo.setLatitude(wgsLocation[1]);
                }
                if (locationInfo.getCoordinateType().equals("autonavi")) {
                    double[] wgsLocation = CoordinateUtils.gcj02ToWgs84(locationInfo.getLongitude(), locationInfo.getLatitude());
                    locationInfo.setLongitude(wgsLocation[0]);
                    locationInfo.setLatitude(wgsLocation[1]);
                }
                locationInfo.setCoordinateType("original");
                result.add(0, locationInfo);
            }

            if (result.isEmpty()) {
                // With no current position, the newest history point becomes the anchor and is
                // removed from the input list.
                result.add(historyList.remove(0));
            }
            Logger.info("result：" + result);
            // Stops at 14 points, anchor included, or when the input runs out.
            while (result.size() < MAX_LOCATION_COUNT && !historyList.isEmpty()) {
                HistoryLocationInfo currentLocation = historyList.remove(0);
                HistoryLocationInfo lastLocation = result.get(result.size() - 1);
                // 删除时间无效的点
                if (lastLocation.getUpdateTime() < currentLocation.getUpdateTime()) continue;
                // 计算上一个保留点与当前点的距离
                double distance = HaversineDistance.calculateDistance(
                        lastLocation.getLatitude(), lastLocation.getLongitude(),
                        currentLocation.getLatitude(), currentLocation.getLongitude());
                // After the skip above, current is never newer than last, so this equals last
                // minus current. For example, last at 10000 ms and current at 9000 ms gives 1000,
                // which passes; an equal timestamp gives 0 and is dropped.
                long timeInterval = Math.abs(currentLocation.getUpdateTime() - lastLocation.getUpdateTime());

                // 只有当位置变化足够大且时间间隔足够长时才保留
                if (distance > MIN_LOCATION_DISTANCE
                        && timeInterval > MIN_LOCATION_TIME_INTERVAL
                        && (currentLocation.getLatitude() != 0 || currentLocation.getLongitude() != 0)) {
                    // Points at exactly (0, 0) are rejected. A dropped point does not move the
                    // anchor, so with a 0.5 threshold a point 0.3 away is skipped and the next one
                    // is still measured from the same kept point.
                    result.add(currentLocation);
                }
            }
            Logger.info("GetValidHistoryLocationList result size: " + result.size());
            // The order is the current position or anchor first, then older kept points.
            doFinish(result);
        }

    }

    /**
     * Asks the cloud for addresses of the filtered points.
     */
    public static class GetAddressTask extends Task {
        List<HistoryLocationInfo> historyList;
        String url;

        public GetAddressTask(List<HistoryLocationInfo> historyList, String url) {
            super(historyList);
            this.historyList = historyList;
            this.url = url;
        }

        @Override
        public void run(Object input) {
            CloudApi cloudApi = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
            try {
                List<HistoryLocationInfo> result = cloudApi.getLocationAddresses(historyList);
                doFinish(result);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
                // On failure the mission result is null rather than a list without addresses.
                doFinish(null);
            } finally {
                // Released on both the success path and the failure path.
                cloudApi.release();
            }

        }
    }
}
