/*
 * Keeps the device's own latest location fix and feeds it to listeners along with address strings
 * when they are available. reportLocation stores the fix and starts a ReportLocationMission plus
 * an accessory online sync at most once per ten minutes. It then either starts an
 * UpdateSelfDeviceLocationAddressMission or tells listeners at once with empty address fields.
 * When that lookup mission finishes, onMissionFinish runs as its state listener, caches the
 * looked-up location and hands the returned strings to each listener.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.historylocation.HaversineDistance;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.sync.ReportOnlineBroadCastBusiness;

import java.util.ArrayList;
import java.util.List;

import app.proxy.Logger;

public class SelfDeviceLocationBusiness implements Mission.MissionStateListener {
    private static final String TAG = "SelfDeviceLocationBusiness";
    /**
     * Last fix given to reportLocation, returned by getLocation; null until the first report.
     */
    private LocationResult locationResult;

    public static SelfDeviceLocationBusiness getInstance() {
        return SelfDeviceLocationBusiness.Holder.getInstance();
    }

    /**
     * Location of the last lookup that finished with a list result, null before that; new fixes
     * are measured against it to decide whether another address lookup is needed.
     */
    LocationResult selfDeviceLocation = null;

    List<SelfLocationChangeListener> selfLocationChangeListenerList = new ArrayList<>();

    /**
     * Millis of the last upload start; 0 lets the first report pass the ten-minute check.
     */
    long reportLocation = 0;

    /**
     * Receives coordinates, two address strings that are empty when no lookup result is used, and
     * the fix's coordinate string.
     */
    public interface SelfLocationChangeListener {
        void selfLocationChange(double lat, double lng, String country, String countryCode, String coordinate);
    }

    public void addSelfLocationChangeListener(SelfLocationChangeListener listener) {
        selfLocationChangeListenerList.add(listener);
    }

    public LocationResult getLocation() {
        return locationResult;
    }

    /**
     * Only logs the failure; no listener gets a callback for it.
     */
    @Override
    public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {
        Logger.error("onMissionFinish:" + mission.getMissionName() + " ErrorEvent:" + errorEvent);
    }

    @Override
    public void onMissionFinish(Mission miss, Task lastTask, Object outParams) {
        // Only the address lookup's completion is handled; any other mission finishing here is
        // ignored.
        if (miss instanceof UpdateSelfDeviceLocationAddressMission) {
            // The whole branch runs once per listener, so the logs and the cache write repeat for
            // each one; with no listeners registered, selfDeviceLocation is not updated either.
            selfLocationChangeListenerList.forEach(selfLocationChangeListener -> {
                if (outParams instanceof List<?> || outParams == null) {
                    // The task's input params are the LocationResult it was built with, so
                    // listeners get the coordinates that were looked up, not a newer fix.
                    LocationResult params = (LocationResult) lastTask.getInParams();
                    Logger.info(TAG, "onMissionFinish: Extracted location from last task - Lat: " +
                            params.lat + ", Lng: " + params.lng);
                    // The task finishes with null when the cloud call threw; the cache stays
                    // unchanged, so the next fix triggers another lookup.
                    if (outParams == null) {
                        Logger.info(TAG, "onMissionFinish: outParams is null, " +
                                "invoking listener with empty address");
                        selfLocationChangeListener.selfLocationChange(params.lat, params.lng, "", "", params.coordinate);
                        return;
                    }
                    if (lastTask instanceof UpdateSelfDeviceLocationAddressMission.UpdateSelfDeviceLocationAddressTask) {
                        selfDeviceLocation = ((UpdateSelfDeviceLocationAddressMission.UpdateSelfDeviceLocationAddressTask) lastTask).locations;
                    }

                    // Unchecked cast; a list holding non-strings fails only when an element is
                    // read as String, which the catch below handles.
                    List<String> webPoiInfo = (List<String>) outParams;
                    // Elements 0 and 1 fill the country and countryCode parameters by position;
                    // for example, a one-element list gives both as empty strings.
                    if (webPoiInfo.size() < 2) {
                        Logger.info(TAG, "onMissionFinish: outParams list size is less than 2," +
                                " invoking listener with empty address");
                        selfLocationChangeListener.selfLocationChange(params.lat, params.lng, "", "", params.coordinate);
                        return;
                    }

                    try {
                        Logger.info(TAG, "onMissionFinish: outParams list size is sufficient, " +
                                "invoking listener with address - Address: " +
                                webPoiInfo.get(0) + ", Address Component: " + webPoiInfo.get(1));
                        selfLocationChangeListener.selfLocationChange(params.lat, params.lng,
                                webPoiInfo.get(0),
                                webPoiInfo.get(1), params.coordinate);
                    } catch (ClassCastException e) {
                        Logger.error(TAG, "onMissionFinish: ClassCastException occurred while" +
                                " casting outParams to List<String>, invoking listener with" +
                                " empty address. Error: " + e.getMessage());
                        selfLocationChangeListener.selfLocationChange(params.lat, params.lng, "", "", params.coordinate);
                    }
                } else {
                    Logger.info(TAG, "onMissionFinish: outParams is neither a List nor null," +
                            " skipping listener invocation");
                }
            });
        }
    }

    public void removeSelfLocationChangeListener(SelfLocationChangeListener listener) {
        selfLocationChangeListenerList.remove(listener);
    }

    /**
     * INSTANCE is created when Holder is first loaded, which the JVM does once and thread-safely.
     */
    public static class Holder {
        private final static SelfDeviceLocationBusiness INSTANCE = new SelfDeviceLocationBusiness();

        private Holder() {
        }

        public static SelfDeviceLocationBusiness getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Entry point for each new fix: records it, uploads it if the throttle allows, then refreshes
     * the address or notifies listeners.
     */
    public void reportLocation(LocationResult locationResult) {
        Logger.info(TAG, "reportLocation: Received location - " + locationResult);
        this.locationResult = locationResult;
        long now = System.currentTimeMillis();
        // 1000*60*10 = 600000 ms; with the last upload at t=0, a fix at 599999 is not uploaded and
        // one at 600001 is. The stamp moves only when an upload starts, so uploads are at least
        // ten minutes apart however often fixes arrive.
        if (now - reportLocation > 1000 * 60 * 10) {
            Logger.info(TAG, "reportLocation: Time interval exceeded 10 minutes, " +
                    "executing ReportLocationMission");
            CoreServer.getInstance().executeMission(new ReportLocationMission(this, locationResult));

            ReportOnlineBroadCastBusiness.getInstance().startSyncAccessoryOnlineMission(Application.getCurrent());
            reportLocation = now;
        }

        // Looks up again when nothing is cached or the fix lies more than 0.01 (in
        // HaversineDistance's units) from the cached location; otherwise listeners get empty
        // address fields, because only the location is cached, not the strings.
        if (selfDeviceLocation == null || (Math.abs(HaversineDistance.calculateDistance(locationResult.lat, locationResult.lng, selfDeviceLocation.lat, selfDeviceLocation.lng)) > 0.01)) {
            CoreServer.getInstance().executeMission(new UpdateSelfDeviceLocationAddressMission(locationResult, this));
        } else {
            selfLocationChangeListenerList.forEach(selfLocationChangeListener -> {
                Logger.info(TAG, "reportLocation: Notifying listener " +
                        selfLocationChangeListener.getClass().getSimpleName() +
                        " with location - Lat: " + locationResult.lat +
                        ", Lng: " + locationResult.lng + ", Coordinate: " + locationResult.coordinate);
                selfLocationChangeListener.selfLocationChange(locationResult.lat,
                        locationResult.lng, "", "", locationResult.coordinate);
            });
        }
    }
}
