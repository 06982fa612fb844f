/*
 * Finds offline-find points for a device by regenerating its rotating broadcast identifiers from
 * the decrypted root key and hashing them. The hashes are matched first against a local cache and
 * then against the cloud, walking back in half-day windows. Cloud results are decrypted locally,
 * older ones are cached, and saveTrackParam saves the matched and unmatched hashes as reports. A
 * separate DBSCAN clustering over latitude/longitude points uses a haversine distance in meters.
 */
package com.xiaomi.finddevice.coreserver.business.historylocation;

import android.content.Context;
import android.os.Binder;
import android.text.TextUtils;

import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.offlinelocation.OfflineLocationBusiness;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.data.CloudControlConfig;
import com.xiaomi.finddevice.v2.data.DeviceFcsnInfo;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfo;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfos;
import com.xiaomi.finddevice.v2.data.FcsnLocation;
import com.xiaomi.finddevice.v2.data.HashEidFcsnLocations;

import account.auth.CloudApi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import encoding.Base64Util;

import app.bluetooth.EidGenerator;
import app.bluetooth.DigestUtils;

import app.proxy.Logger;

public class OfflineLocationHelper {

    /**
     * Equatorial radius, which makes haversine return meters.
     */
    private static final double EARTH_RADIUS_METERS = 6378137.0;    /* 地球半径，单位：米 */

    /**
     * 用于获取离线定位位置
     *
     * @param fid                 fid
     * @param timeOutTs           查询截止时间
     * @param forceUp             获取最新离线定位，忽略本地缓存
     * @param context             context
     * @param dataWithin15Minutes true:只返回与最新定位点相差15分钟以内的点，false:返回全部查询结果
     * @return 按时间降序排列的离线定位
     */
    public static List<FcsnLocation> blockingGetOfflineLocations(String fid, long timeOutTs, boolean forceUp,
                                                                 Context context, boolean dataWithin15Minutes) throws Exception {
        if (TextUtils.isEmpty(fid)) {
            throw new IllegalArgumentException("fid can not be empty");
        }

        if (timeOutTs < 0) {
            throw new IllegalArgumentException("invalid endTime");
        }
        DeviceFcsnInfo deviceFcsnInfo;
        // The calling identity is cleared around the cloud call and restored in finally, and the
        // client is released even when the call throws.
        long token = Binder.clearCallingIdentity();
        CloudApi cloudApi = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            deviceFcsnInfo = cloudApi.getDeviceFcsnInfo(fid);
        } finally {
            cloudApi.release();
            Binder.restoreCallingIdentity(token);
        }

        // Fails fast when the device's offline finding is not on, before any key work.
        if (deviceFcsnInfo.fcsnStaus != DeviceFcsnInfo.Status.ON) {
            throw new IllegalStateException("offline find not enable for " + fid);
        }
        Logger.info(deviceFcsnInfo);


        /*
         * 记录本次查询生成的hashEid。
         * 查到定位结果的会在saveTrackParam中移除，其余作为失败上报。
         */
        Set<String> successEidSet = new HashSet<>();

        List<FcsnLocation> fcsnLocations = new ArrayList<>();
        // Slots covering half a day at the device's rotation interval, plus one. Example: a 900
        // 000 ms interval gives 86 400 000 / 900 000 = 96, / 2 = 48, + 1 = 49.
        int slotCount = (int) (86400000L / deviceFcsnInfo.advRotatingInterval / 2) + 1;
        // Hashes missing from the cache in the current window; they go to the cloud in one request
        // and the list is cleared afterwards.
        List<String> hashEids = new LinkedList<>();

        // Its root key IV and algorithm type are needed to decrypt the root key, which is then
        // kept as a Base64 string for the identifier generator.
        final FDevice mCurrentDevice = DeviceListBusiness.getInstance().getDeviceByFid(fid);
        String rootKeyIv = mCurrentDevice.getRootKeyIv();
        String algorithmType = mCurrentDevice.getAlgorithmType();
        String decryptedRootKey = Base64Util.encode(
                EidGenerator.getRootKey(deviceFcsnInfo.fcsnEncryptInfo.encryptedRootKey, deviceFcsnInfo.fcsnEncryptInfo.appKeyVersion, rootKeyIv, algorithmType));
        // Up to 14 windows, each 12 hours earlier than the one before: window p starts at now - (p
        // + 1) * 12 h, so the walk covers at most seven days.
        for (int p = 0; p < 14; p++) {
            long timestamp = System.currentTimeMillis() - (p + 1) * 86400000L / 2;
            // Stops once the window's end (timestamp + 12 h) is earlier than timeOutTs; with
            // timeOutTs 0, every window is queried.
            if(timeOutTs > timestamp + 12*3600*1000L) {
                Logger.info("current time has override end time,break! endtime:"+timeOutTs+",current:"+timestamp);
               break;
            }
            // One identifier per slot for this window, derived from the rotation interval, the
            // time offline finding was turned on, and the root key.
            List<String> eids = new EidGenerator()
                    .buildEidList(slotCount, timestamp, deviceFcsnInfo.advRotatingInterval, deviceFcsnInfo.openFcsnTs, decryptedRootKey);
            /*
             * 为每个eid生成两种HashEid：
             * 1. SHA256字节流后直接用BASE64
             * 2. SHA256结果经另一种编码后按UTF-8转成字符串
             */


            List<String> hashEidList = new ArrayList<>();
            for (String item : eids) {
                // Two hash forms of each identifier are looked up. Only the second form goes into
                // successEidSet, so only that form appears in the reports.
                String base64HashEid = Base64Util.encode(DigestUtils.sha256Digest(Base64Util.decode(item)));
                hashEidList.add(base64HashEid);
                String encodedHashEid = new String(Base64Util.encodeBytes(DigestUtils.sha256Digest(Base64Util.decode(item))),
                        StandardCharsets.UTF_8);
                hashEidList.add(encodedHashEid);
                successEidSet.add(encodedHashEid);
            }

            for (String key : hashEidList) {
                // The newest window always drops its cache entries, and with forceUp every window
                // does, so those hashes are fetched again.
                if (forceUp || p == 0) {
                    HashEidFcsnLocations.remove(context, key);
                }
                List<FcsnLocation> locations = HashEidFcsnLocations.get(context, key);
                // Cache hits are used directly; misses are queued for the cloud request.
                if (locations != null) {
                    fcsnLocations.addAll(locations);
                } else {
                    hashEids.add(key);
                }
            }
            Logger.info("query hash eids size=" + hashEids.size());

            Logger.info("before request fcsnLocations size：" + fcsnLocations.size());

            if (!hashEids.isEmpty()) {
                /*
                 * eidHash的请求方法：向云端查询本地未缓存的hashEid对应的离线定位信息
                 */

                token = Binder.clearCallingIdentity();
                // Same identity and release handling as the first cloud call.
                CloudApi cloudApi1 = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
                FcsnAssistInfos fcsnAssistInfos;
                try {
                    fcsnAssistInfos = cloudApi1.fetchOfflineLocations(hashEids, true);
                } finally {
                    cloudApi1.release();
                    Binder.restoreCallingIdentity(token);
                }

                // A non-empty provider or URL from the response is stored in the cloud control
                // config.
                if (!TextUtils.isEmpty(fcsnAssistInfos.geoLocationProvider)) {
                    CloudControlConfig.set(context, "geoLocationProvider", fcsnAssistInfos.geoLocationProvider);
                }
                if (!TextUtils.isEmpty(fcsnAssistInfos.geoLocationURL)) {
                    CloudControlConfig.set(context, "geoLocationURL", fcsnAssistInfos.geoLocationURL);
                }

                /*
                 * 本地解密定位数据
                 */


                List<String> decryptedLocations = new EidGenerator().decryptLocations(context, fcsnAssistInfos.fcsnAssistInfoList);
                // When the counts differ, results cannot be paired with their assist records by
                // index, so the whole batch is logged and skipped.
                if (decryptedLocations == null || decryptedLocations.size() != fcsnAssistInfos.fcsnAssistInfoList.size()) {
                    Logger.error("fcsnAssistInfoList->" + fcsnAssistInfos.fcsnAssistInfoList);
                    Logger.error("decryptedLocations->" + decryptedLocations);
                } else {
                    for (int i = 0; i < decryptedLocations.size(); ++i) {
                        FcsnAssistInfo assistInfo = fcsnAssistInfos.fcsnAssistInfoList.get(i);
                        JSONObject jo = new JSONObject(decryptedLocations.get(i));
                        // Coordinates missing from the decrypted JSON default to -1; rssi, receive
                        // time, location time and hash come from the assist record.
                        FcsnLocation location = new FcsnLocation(jo.optDouble("longitude", -1),
                                jo.optDouble("latitude", -1),
                                jo.optDouble("altitude", -1), jo.optDouble("accuracy", -1), assistInfo.rssi, assistInfo.receiveAdvTime,
                                assistInfo.locationRealTime, assistInfo.ePubKeyHash,
                                jo.optString("locationType", null));
                        long now = System.currentTimeMillis();
                        // Only points whose broadcast was received more than 6 hours (21 600 000
                        // ms) ago are cached; newer ones are returned now but fetched again next
                        // time.
                        if (now - assistInfo.receiveAdvTime > 21600000L) {
                            // store and no interfere with latest location
                            HashEidFcsnLocations.add(context, assistInfo.ePubKeyHash, location);
                        }
                        fcsnLocations.add(location);
                    }
                }
                // Cleared so the next window sends only its own misses.
                hashEids.clear();
            }
            Logger.info("end request fcsnLocations size=" + fcsnLocations.size());

            // After each window, the points are sorted newest first. If the newest lies more than
            // 15 minutes after this window's start, only points within 15 minutes of it are kept,
            // reported and returned, which ends the walk. Example: newest at T, others at T - 10
            // min and T - 20 min keeps the first two.
            if (dataWithin15Minutes && !fcsnLocations.isEmpty()) {//只查询15min内的离线定位
                fcsnLocations.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
                FcsnLocation lastFcsnLocation = fcsnLocations.get(0);
                long deltaTimeStamp = lastFcsnLocation.locationRealTime - timestamp;
                if (deltaTimeStamp > 15 * 60 * 1000L) {//最新定位点晚于本轮查询时间点十五分钟以上
                    List<FcsnLocation> result = new ArrayList<>();
                    fcsnLocations.forEach(location -> {
                        if (lastFcsnLocation.locationRealTime - location.locationRealTime < 15 * 60 * 1000L) {
                            result.add(location);
                        }
                    });
                    Logger.info("dataWithin15Minutes:true. return result");
                    saveTrackParam(fid, successEidSet, result);
                    return result;
                }
            }

        }
        // Reached after all windows or after the break on timeOutTs; the result is newest first.
        fcsnLocations.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        saveTrackParam(fid, successEidSet, fcsnLocations);
        return fcsnLocations;
    }

    /**
     * DBSCAN over rows of [latitude, longitude] in degrees, with eps in meters. visited holds 0
     * for unvisited, -1 for noise, and a cluster id counting up from 1. The result has one index
     * list per cluster, with cluster k at position k - 1, indices in ascending order and noise
     * left out; empty input gives an empty list.
     */
    public static List<List<Integer>> dbscan(double[][] points, double eps, int minPts) {
        int n = points.length;
        int[] visited = new int[n];
        int clusterId = 0;

        for (int i = 0; i < n; i++) {
            if (visited[i] == 0) {
                List<Integer> neighbors = getNeighbors(points, i, eps);
                // getNeighbors counts the point itself, so minPts includes it.
                if (neighbors.size() < minPts) {
                    // Noise may later be claimed as a border point by expandCluster.
                    visited[i] = -1; // noise
                } else {
                    clusterId++;
                    expandCluster(points, visited, i, neighbors, clusterId, eps, minPts);
                }
            }
        }
        List<List<Integer>> clusters = new ArrayList<>();
        for (int i = 1; i <= clusterId; i++) {
            clusters.add(new ArrayList<>());
        }
        for (int i = 0; i < n; i++) {
            int clusterIdx = visited[i];
            if (clusterIdx > 0) {
                clusters.get(clusterIdx - 1).add(i);
            }
        }
        return clusters;
    }

    /**
     * Grows a cluster breadth-first by appending to the caller's neighbors list while iterating
     * it; size is re-read each pass, so appended points are visited too. Noise joins as a border
     * point without expanding. An unvisited point joins and, if it is itself a core point, adds
     * its neighbors. Points already assigned are skipped, so duplicates in the list do no harm.
     */
    private static void expandCluster(double[][] points, int[] visited, int point, List<Integer> neighbors,
                                      int clusterId, double eps, int minPts) {
        visited[point] = clusterId;
        for (int i = 0; i < neighbors.size(); i++) {
            int neighbor = neighbors.get(i);
            int status = visited[neighbor];
            if (status == -1) { // noise
                visited[neighbor] = clusterId;
            } else if (status == 0) {
                visited[neighbor] = clusterId;
                List<Integer> newNeighbors = getNeighbors(points, neighbor, eps);
                if (newNeighbors.size() >= minPts) {
                    neighbors.addAll(newNeighbors);
                }
            }
        }
    }

    private static List<Integer> getNeighbors(double[][] points, int point, double eps) {
        List<Integer> neighbors = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            // Every point is compared, including the point itself at distance 0, so each call is
            // O(n) and dbscan is O(n²) in the worst case.
            if (haversine(points[point], points[i]) <= eps) {
                neighbors.add(i);
            }
        }
        return neighbors;
    }

    /**
     * Great-circle distance in meters between [latitude, longitude] pairs in degrees. Example: two
     * points one degree of latitude apart on the same meridian give c ≈ 0.017453 rad, about 111
     * 319 m.
     */
    public static double haversine(double[] p1, double[] p2) {
        double lat1 = Math.toRadians(p1[0]);
        double lon1 = Math.toRadians(p1[1]);
        double lat2 = Math.toRadians(p2[0]);
        double lon2 = Math.toRadians(p2[1]);
        // Haversine公式
        double dlon = lon2 - lon1;
        double dlat = lat2 - lat1;
        double a = Math.sin(dlat / 2) * Math.sin(dlat / 2) +
                Math.cos(lat1) * Math.cos(lat2) *
                        Math.sin(dlon / 2) * Math.sin(dlon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = EARTH_RADIUS_METERS * c;
        return distance;
    }


    /**
     * Each returned location's hash is removed from failEid, which changes the caller's set, and
     * is reported as a success with its location time. The hashes left over are reported as
     * failures with time 0. With no locations, every hash is a failure and the success array stays
     * empty. Both messages are saved either way, and JSON or runtime errors are only logged.
     */
    private static void saveTrackParam(String fid, Set<String> failEid, List<FcsnLocation> result) {
        try {
            JSONArray failEidJsonArray = new JSONArray();
            JSONArray successEidJsonArray = new JSONArray();
            if (result == null || result.isEmpty()) {
                for (String item : failEid) {
                    JSONObject eidJson = new JSONObject();
                    eidJson.put("recv_broadcast_time", 0L);
                    eidJson.put("mask_eid", item);
                    failEidJsonArray.put(eidJson);
                }
                OfflineLocationBusiness.getInstance().saveFailMessage(fid, failEidJsonArray.toString());
                OfflineLocationBusiness.getInstance().saveSuccessMessage(fid, successEidJsonArray.toString());
                return;
            }
            for (FcsnLocation location : result) {
                failEid.remove(location.hashEid);
                JSONObject eidJson = new JSONObject();
                eidJson.put("recv_broadcast_time", location.locationRealTime);
                eidJson.put("mask_eid", location.hashEid);
                successEidJsonArray.put(eidJson);
            }

            for (String item : failEid) {
                JSONObject eidJson = new JSONObject();
                eidJson.put("recv_broadcast_time", 0L);
                eidJson.put("mask_eid", item);
                failEidJsonArray.put(eidJson);
            }
            OfflineLocationBusiness.getInstance().saveFailMessage(fid, failEidJsonArray.toString());
            OfflineLocationBusiness.getInstance().saveSuccessMessage(fid, successEidJsonArray.toString());
        } catch (RuntimeException | JSONException e) {
            Logger.error(e);
        }
    }
}
