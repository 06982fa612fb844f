/*
 * Runs a one-task mission that takes a location fix and uploads it once as a receipt, with one
 * component entry for each region key. If no regions are given, it uses components "1" and "2".
 * Both next-task methods return null, so the mission ends after FirstOpenReportTask whatever
 * happens. The task tells its caller the outcome through FirstOpenReportCallback and calls
 * doFinish(null) on each path it handles. Failures to obtain a location client are caught in the
 * constructor and surface in run as an IllegalStateException.
 */
package com.xiaomi.finddevice.coreserver.business.sync;

import response.ResponseContent;

import android.Manifest;
import android.content.Context;

import androidx.annotation.RequiresPermission;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.location.CTANotAgreeException;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper;
import com.xiaomi.finddevice.coreserver.business.location.LocationTimeoutException;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.OwnerChecker;
import app.device.common.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.ReceiptReportUtils;
import app.bluetooth.FindDeviceEnums;

import app.proxy.Logger;

import wearable.protocol.Region;

public class ReportForFirstOpenAccessoryMission extends Mission {

    static final String TAG = "ReportForFirstOpenAccessoryMission";

    private final String mDid;
    private final String mFid;

    /**
     * The task reads only the keys of this map, turning each into a component id. The
     * ResponseContent values are never read.
     */
    private final Map<Region, ResponseContent > componentIdResponseContentMap;
    private final FirstOpenReportCallback mCallback;
    private final String mDeviceType;

    public ReportForFirstOpenAccessoryMission(MissionStateListener listener, String did, String fid, Map<Region, ResponseContent > map, String deviceType, FirstOpenReportCallback callback) {
        super(listener);
        mDid = did;
        mFid = fid;
        mDeviceType = deviceType;
        componentIdResponseContentMap = map;
        mCallback = callback;
    }

    @Override
    public Task createFirstTask() {
        // The context comes from the current Application, not from any caller, so the task does
        // not depend on a caller-supplied context.
        return new FirstOpenReportTask(Application.getCurrent(), mDid, mFid, componentIdResponseContentMap, mDeviceType, mCallback);
    }

    @Override
    public Task getNextTask(Task endedTask, Object result) {
        // Returning null after the single task ends the mission, and the same holds on error.
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task endedTask, ErrorEvent error) {
        return null;
    }

    public static class FirstOpenReportTask extends Task {

        /**
         * Sent unchanged as the connection type of every component entry.
         */
        private static final String PHONE_CONNECT_TYPE = "connected";

        private final Context mCtx;
        private final String mDid;
        private final String mFid;

        private final Map<Region, ResponseContent > mComponentIdResponseContentMap;
        private final FirstOpenReportCallback mCallback;
        private final String mDeviceType;

        /**
         * Not final because it is assigned inside a try. It stays null when getLocationClient
         * throws, and run checks for that first.
         */
        private FindDeviceLocationClient mLocationClient;

        public FirstOpenReportTask(Context ctx, String did, String fid, Map<Region, ResponseContent > map, String deviceType, FirstOpenReportCallback callback) {
            super(null);
            mCtx = ctx;
            mDid = did;
            mFid = fid;

            mComponentIdResponseContentMap = map;
            mDeviceType = deviceType;
            mCallback = callback;
            try {
                // Any exception here is only logged, so building the task never fails. The missing
                // client is reported later, when run is called.
                mLocationClient = LocationBusiness.getInstance().getLocationClient(ctx);
            } catch (Exception e) {
                Logger.debug("getLocationClient failed");
            }
        }

        /**
         * Restores the thread's interrupt flag so code further up can still see the interruption.
         * The report is then marked finished rather than failed.
         */
        private void handleInterruptedException() {
            Thread.currentThread().interrupt();
            doFinish(null);
            if (mCallback != null) {
                mCallback.onReportFinished();
            }
        }

        @RequiresPermission(allOf = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION})
        @Override
        public void run(Object params) {
            if (mLocationClient == null) {
                Logger.error(TAG, "Location client is null, abort FirstOpenReportTask.");
                if (mCallback != null) {
                    // With no client no location can be taken, so the task fails with an
                    // IllegalStateException before any receipt is built.
                    mCallback.onReportFailed(new IllegalStateException("Location client is null"));
                }
                doFinish(null);
                return;
            }

            try {
                ReceiptReportUtils.ReceiptInfo info = new ReceiptReportUtils.ReceiptInfo();
                info.command = FindDeviceEnums.CommandType.GET_NEAR_INFO.getCode();
                info.timestamp = System.currentTimeMillis();
                info.fid = mFid;
                info.deviceType = mDeviceType;

                // A device type of "child_watch", in any letter case, ends the task as finished
                // without taking a location or uploading anything.
                if (shouldSkipReport(info.deviceType)) {
                    Logger.info(TAG, "Skip FirstOpenReportTask for deviceType: " + mDeviceType);
                    if (mCallback != null) {
                        mCallback.onReportFinished();
                    }
                    doFinish(null);
                    return;
                }
                if (mLocationClient == null) {
                    doFinish(null);
                    return;
                }

                // Waits on the calling thread for a fix. The interrupt, timeout and consent
                // exceptions caught below end the task through the catch blocks instead.
                LocationResult loc = mLocationClient.blockingGetLocation();
                // Only fresh fixes are recorded in statistics. A fix served from the cache is
                // uploaded but not tracked.
                if (loc != null && !loc.isFromCache()) {
                    LocationStatHelper.trackLocationResult(mLocationClient.getLocateType(), loc, "配件首次上报定位", true, "", null);
                }
                JSONObject loc_json = loc.toServerJson();
                List<String> componentIds = new ArrayList<>();
                // A null or empty map falls back to components "1" and "2". Otherwise each region
                // contributes its numeric code as a string, for example a region whose code is 3
                // gives "3", in the map's key order.
                if (mComponentIdResponseContentMap == null || mComponentIdResponseContentMap.isEmpty()) {
                    componentIds.add("1");
                    componentIds.add("2");
                } else {
                    for (Region  id : mComponentIdResponseContentMap.keySet()) {
                        componentIds.add(String.valueOf(id.getCode()));
                    }
                }

                for (String componentId : componentIds) {
                    // Every component shares the same did, server timestamp, connection label and
                    // location JSON. Only the component id differs between entries.
                    ReceiptReportUtils.ReceiptInfo.ComponentInfo2 tmpInfo = new ReceiptReportUtils.ReceiptInfo.ComponentInfo2(mDid, componentId, false, false, -1, false, TimeUtils.currentServerTime(), PHONE_CONNECT_TYPE, loc_json);
                    info.componentList.add(tmpInfo);
                }

                List<ReceiptReportUtils.ReceiptInfo> rspList = new ArrayList<>();
                // The single receipt is wrapped in a list because the status manager's report
                // method takes many receipts at once.
                rspList.add(info);
                FindDeviceStatusManagerInternal.get(mCtx).reportLocationInfoWithMultipleReceipts(mCtx, rspList);
                if (mCallback != null) {
                    mCallback.onReportFinished();
                }
                doFinish(null);
            } catch (InterruptedException e) {
                handleInterruptedException();
            } catch (JSONException
                    |OwnerChecker.NotOwnerException
                    | LocationTimeoutException
                    | CTANotAgreeException e) {
                // Failure statistics are recorded only for location timeouts and missing consent.
                // JSON and owner-check errors are just logged and passed to the callback.
                if (e instanceof LocationTimeoutException || e instanceof CTANotAgreeException){
                    if (mLocationClient != null) {
                        LocationStatHelper.trackLocationResult(mLocationClient.getLocateType(), null, "配件首次上报定位", false, e.toString(), null);
                    }
                }
                Logger.error("happen exception: " + e);
                if (mCallback != null) {
                    mCallback.onReportFailed(e);
                }
                doFinish(null);
            }
        }
        private boolean shouldSkipReport(String deviceType) {
            // A null device type is never skipped.
            if (deviceType == null) return false;
            return deviceType.equalsIgnoreCase("child_watch");
        }
    }

    /**
     * Each run calls at most one of these methods. The task also accepts a null callback and then
     * reports nothing.
     */
    public interface FirstOpenReportCallback {

        void onReportFinished();

        void onReportFailed(Exception exception);

    }
}
