/*
 * Fetches a device's offline-find assist records page by page from the cloud API, decrypts each
 * page, turns each record into an FcsnLocation and keeps those below the policy's maximum
 * accuracy. Paging stops when no next-page etag is returned or when getNeedLoad judges the
 * collected points sufficient. The points are then sorted newest first and reduced to those within
 * 900000 ms (15 minutes) of the newest. For "mi_earphones" that window is applied per header
 * component (bytes 0, 1, 2 of advHeader) via getTargetList, and the results are merged. The
 * caller's Binder identity is cleared for the whole run, and the cloud client is released in a
 * finally block.
 */
package com.xiaomi.finddevice.coreserver.business.historylocation;

import android.content.Context;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.common.util.Hex;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfo;
import com.xiaomi.finddevice.v2.data.FcsnLocation;

import account.auth.CloudApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.DeviceNameUtils;
import app.bluetooth.NativePolicy;
import app.bluetooth.EidGenerator;

import app.proxy.Logger;

public class AccessoryInfoOfflineLocationHelper {

    /**
     * Numeric fields missing from the decrypted JSON become -1, while RSSI, times, key hash and
     * advHeader come from the assist record. Returns null on malformed JSON so the caller skips
     * that entry.
     */
    private static FcsnLocation fcsnAssistInfo2FcsnLocation(FcsnAssistInfo fcsnAssistInfo, String decryptLocation) {
        try {
            JSONObject json = new JSONObject(decryptLocation);
            FcsnLocation fcsnLocation = new FcsnLocation(
                    json.optDouble("longitude", -1D),
                    json.optDouble("latitude", -1D),
                    json.optDouble("altitude", -1D),
                    json.optDouble("accuracy", -1D),
                    fcsnAssistInfo.rssi,
                    fcsnAssistInfo.receiveAdvTime,
                    fcsnAssistInfo.locationRealTime,
                    fcsnAssistInfo.ePubKeyHash,
                    json.optString("locationType", null)
            );
            fcsnLocation.advHeader = fcsnAssistInfo.advHeader;
            return fcsnLocation;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(e + ": " + decryptLocation);
            return null;
        }
    }

    public static List<FcsnLocation> blockingGetOfflineLocations(FDevice fDevice, Context context) throws Exception {
        boolean needLoad = true;
        List<FcsnAssistInfo> fcsnAssistInfoList = new ArrayList<>();
        // Cloud calls run under this process's identity rather than the IPC caller's; the token is
        // restored in the finally block whatever happens.
        long token = Binder.clearCallingIdentity();
        CloudApi fcsn =
                CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        boolean hasNextPage = true;
        String lastEtag = "";
        try {
            List<FcsnLocation> fcsnLocationList = new ArrayList<>();
            while (hasNextPage && needLoad) {
                // The first request uses an empty etag; each response's etag is the next-page
                // token, and a null or empty one ends paging.
                Pair<List<FcsnAssistInfo>, String> result = fcsn.getOfflineFindAssistInfos(fDevice, lastEtag);
                hasNextPage = !TextUtils.isEmpty(result.second);
                lastEtag = result.second;
                fcsnAssistInfoList.clear();
                fcsnAssistInfoList.addAll(result.first);
                // Decrypted strings are matched to assist records by position, so entry i pairs
                // with record i; the loop is bounded by the decrypted list's size.
                List<String> decryptedLocations = new EidGenerator().decryptLocations(context, fcsnAssistInfoList);
                if (decryptedLocations != null && !decryptedLocations.isEmpty()) {
                    for (int i = 0; i < decryptedLocations.size(); i++) {
                        FcsnLocation fcsnLocation = fcsnAssistInfo2FcsnLocation(fcsnAssistInfoList.get(i), decryptedLocations.get(i));
                        // Points whose accuracy is at or above seekerMaxAccuracy are dropped.
                        if (fcsnLocation != null && fcsnLocation.accuracy < NativePolicy.getInstance().seekerMaxAccuracy) {
                            fcsnLocationList.add(fcsnLocation);
                        }
                    }
                } else {
                    Logger.error("fcsnAssistInfoList->" + fcsnLocationList);
                    Logger.error("decryptedLocations->" + decryptedLocations);
                }
                // Re-evaluated after every page over all points gathered so far, not only the
                // current page.
                needLoad = getNeedLoad(fcsnLocationList, fDevice);
            }
            List<FcsnLocation> result = new ArrayList<>();
            if (!fcsnLocationList.isEmpty()) {
                // Newest first by locationRealTime, so index 0 is the latest point.
                fcsnLocationList.sort((o1, o2) -> Long.compare(o2.locationRealTime, o1.locationRealTime));

                if (!"mi_earphones".equals(fDevice.getDeviceType())) {
                    // The newest point is kept along with any point strictly newer than 15 minutes
                    // before it. Example: newest at 1,000,000 ms gives a cutoff of 100,000; a
                    // point at 100,000 is excluded.
                    FcsnLocation fcsnLocation = fcsnLocationList.remove(0);
                    result.add(fcsnLocation);
                    fcsnLocationList.forEach(fcsnLocation1 -> {
                        if (fcsnLocation1.locationRealTime > fcsnLocation.locationRealTime - 900000L) {
                            result.add(fcsnLocation1);
                        }
                    });
                } else {
                    // Earphones are handled per component index 0..2. The set ensures a point
                    // picked for several components is added only once.
                    List<Integer> indexList = Arrays.asList(0, 1, 2);
                    // 收集所有符合条件的点位
                    Set<FcsnLocation> collected = new HashSet<>();
                    for (Integer integer : indexList) {
                        List<FcsnLocation> targetList = getTargetList(fcsnLocationList, integer);
                        if (targetList.isEmpty()) {
                            Logger.error("targetList is empty:" + integer);
                            continue;
                        }
                        FcsnLocation first = targetList.get(0);
                        for (FcsnLocation item : targetList) {
                            // The window is measured from the newest point of this component,
                            // because targetList keeps the sorted order.
                            if (item.locationRealTime > first.locationRealTime - 900000L) {
                                collected.add(item);
                            }
                        }
                    }

                    // 排序并构造最终结果
                    ArrayList<FcsnLocation> sortedList = new ArrayList<>(collected);
                    sortedList.sort((o1, o2) -> Long.compare(o2.locationRealTime, o1.locationRealTime));

                    result.addAll(sortedList);
                }
            }
            Logger.info("result size " + result.size());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        } finally {
            fcsn.release();
            Binder.restoreCallingIdentity(token);
        }
        // Reached only when an exception was caught above, so failures yield an empty list rather
        // than propagating.
        return new ArrayList<>();
    }

    /**
     * Finds the first location whose header byte at index is nonzero, then appends later locations
     * in their original order. If that first match also has byte 2 set, later points are matched
     * on byte 2 instead. Example: index 0 with a first header of [1,0,1] selects later points by
     * byte 2. Returns an empty list when nothing matches.
     */
    public static List<FcsnLocation> getTargetList(List<FcsnLocation> fcsnLocationList, int index) {
        FcsnLocation firstLoc = null;
        int firstPosition = 0;

        for (int i = 0; i < fcsnLocationList.size(); i++) {
            String advHeader = fcsnLocationList.get(i).advHeader;
            if (!TextUtils.isEmpty(advHeader) && headerContainsIndex(advHeader, index)) {
                firstLoc = fcsnLocationList.get(i);
                firstPosition = i;
                break;
            }
        }

        if (firstLoc == null) return new ArrayList<>();

        List<FcsnLocation> targetList = new ArrayList<>();
        int targetIndex = index;
        if (headerContainsIndex(firstLoc.advHeader, 2)) {
            targetIndex = 2;
        }
        targetList.add(firstLoc);

        for (int i = firstPosition + 1; i < fcsnLocationList.size(); i++) {
            FcsnLocation loc = fcsnLocationList.get(i);
            if (headerContainsIndex(loc.advHeader, targetIndex)) {
                targetList.add(loc);
            }
        }

        return targetList;
    }

    /**
     * advHeader is hex text; index must be 0..2, since only a minimum length of 3 bytes is
     * checked. Empty or null headers give false.
     */
    public static boolean headerContainsIndex(String advHeader, int index) {
        if (TextUtils.isEmpty(advHeader)) return false;
        byte[] bytes = Hex.stringToBytes(advHeader);
        return bytes.length >= 3 && bytes[index] != 0;
    }

    /**
     * Returns true (keep paging) when no points exist yet, or when the first and last collected
     * points' timestamps differ by less than 900000 ms. For devices that are not single-component
     * or AirPods, it also returns true until all three header bytes have been seen nonzero across
     * the points.
     */
    private static boolean getNeedLoad(List<FcsnLocation> fcsnLocationList, FDevice fDevice) {
        if (fcsnLocationList.isEmpty()) {
            return true;
        }
        FcsnLocation newer = fcsnLocationList.get(0);
        FcsnLocation older = fcsnLocationList.get(fcsnLocationList.size() - 1);
        if (newer.timestamp - older.timestamp < 900000L) {
            return true;
        }
        final Set<Integer> headerSet = new HashSet<>();
        final boolean singleComponentDeviceOrAirPods = DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(fDevice);
        if (!singleComponentDeviceOrAirPods) {
            fcsnLocationList.forEach(fcsnLocation -> {
                String advHeader = fcsnLocation.advHeader;
                if (TextUtils.isEmpty(advHeader)) {
                    return;
                }
                byte[] bytes = Hex.stringToBytes(advHeader);
                if (bytes.length >= 3) {
                    if (bytes[0] != 0) {
                        headerSet.add(0);
                    }
                    if (bytes[1] != 0) {
                        headerSet.add(1);
                    }
                    if (bytes[2] != 0) {
                        headerSet.add(2);
                    }
                }
            });
            if (headerSet.size() < 3) {
                return true;
            }
        }
        Logger.info(DeviceNameUtils.getDeviceNameForDevice(fDevice) + ": needLoad false!");
        return false;
    }
}
