package app.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import app.bluetooth.util.AppContextUtils;
import app.proxy.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud's product policy (refresh times, location provider, tag, tracking, offline-find helper
 * and seeker limits), as CloudApi.refreshProductPolicy reads it. It is kept in device-protected
 * storage, so it can be read before the user unlocks; until the first fetch the defaults that
 * refreshProductPolicy uses for missing keys apply.
 */
public class NativePolicy {
    public static final String PREFS_NAME = "native_policy";
    public static final String KEY_POLICY = "policy";

    public final long refreshPolicy;
    public final int detailRefreshTime;
    public final int locatingRefreshTime;
    public final String locationProvider;
    public final int locationDistanceThresholdMeter;
    public final int baseReportTime;
    public final int noiseTimeout;
    public final int noiseDuration;
    public final int lostTimeout;
    public final int wipeTimeout;
    public final int smsLocateTimeout;
    public final int tagNameLengthLimit;
    public final boolean tagEnabled;
    public final String deviceLostTip;
    public final String assistOthers;
    public final String findFaqs;
    public final String legacyEarphoneModelNames;
    public final long lowLatencyScanDuration;
    public final int locationCount;
    public final long locationInterval;
    public final String appSignaturePolicy;
    public final int trackingNoticeSecs;
    public final int locationVisibleCount;
    public final int locationVisibleSecs;
    public final int newLocationDistance;
    public final boolean enableUwb;
    public final long offlineBatchUploadInterval;
    public final long offlineLocationTimeWindow;
    public final int offlineMaxLocationCountInTimeWindow;
    public final int offlineMinAssistIntervalPerEid;
    public final int lowBatteryThreshold;
    public final int seekerMaxAccuracy;
    public final long separateNotifyThresholdMs;

    public NativePolicy(long refreshPolicy, int detailRefreshTime, int locatingRefreshTime, String locationProvider,
                        int locationDistanceThresholdMeter, int baseReportTime, int noiseTimeout, int noiseDuration,
                        int lostTimeout, int wipeTimeout, int smsLocateTimeout, int tagNameLengthLimit, boolean tagEnabled,
                        String deviceLostTip, String assistOthers, String findFaqs, String legacyEarphoneModelNames,
                        long lowLatencyScanDuration, int locationCount, long locationInterval, String appSignaturePolicy,
                        int trackingNoticeSecs, int locationVisibleCount, int locationVisibleSecs, int newLocationDistance,
                        boolean enableUwb, long offlineBatchUploadInterval, long offlineLocationTimeWindow,
                        int offlineMaxLocationCountInTimeWindow, int offlineMinAssistIntervalPerEid, int lowBatteryThreshold,
                        int seekerMaxAccuracy, long separateNotifyThresholdMs) {
        this.refreshPolicy = refreshPolicy;
        this.detailRefreshTime = detailRefreshTime;
        this.locatingRefreshTime = locatingRefreshTime;
        this.locationProvider = locationProvider;
        this.locationDistanceThresholdMeter = locationDistanceThresholdMeter;
        this.baseReportTime = baseReportTime;
        this.noiseTimeout = noiseTimeout;
        this.noiseDuration = noiseDuration;
        this.lostTimeout = lostTimeout;
        this.wipeTimeout = wipeTimeout;
        this.smsLocateTimeout = smsLocateTimeout;
        this.tagNameLengthLimit = tagNameLengthLimit;
        this.tagEnabled = tagEnabled;
        this.deviceLostTip = deviceLostTip;
        this.assistOthers = assistOthers;
        this.findFaqs = findFaqs;
        this.legacyEarphoneModelNames = legacyEarphoneModelNames;
        this.lowLatencyScanDuration = lowLatencyScanDuration;
        this.locationCount = locationCount;
        this.locationInterval = locationInterval;
        this.appSignaturePolicy = appSignaturePolicy;
        this.trackingNoticeSecs = trackingNoticeSecs;
        this.locationVisibleCount = locationVisibleCount;
        this.locationVisibleSecs = locationVisibleSecs;
        this.newLocationDistance = newLocationDistance;
        this.enableUwb = enableUwb;
        this.offlineBatchUploadInterval = offlineBatchUploadInterval;
        this.offlineLocationTimeWindow = offlineLocationTimeWindow;
        this.offlineMaxLocationCountInTimeWindow = offlineMaxLocationCountInTimeWindow;
        this.offlineMinAssistIntervalPerEid = offlineMinAssistIntervalPerEid;
        this.lowBatteryThreshold = lowBatteryThreshold;
        this.seekerMaxAccuracy = seekerMaxAccuracy;
        this.separateNotifyThresholdMs = separateNotifyThresholdMs;
    }

    /**
     * The saved policy, or the defaults when none was saved or it can't be read.
     */
    public static NativePolicy getInstance() {
        Context context = AppContextUtils.getContext().createDeviceProtectedStorageContext();
        String saved = prefs(context).getString(KEY_POLICY, null);
        if (saved != null) {
            try {
                return fromJson(new JSONObject(saved));
            } catch (JSONException e) {
                Logger.error("NativePolicy: bad saved policy", e);
            }
        }
        return fromJson(new JSONObject());
    }

    public void save(Context context) {
        try {
            prefs(context).edit().putString(KEY_POLICY, toJson().toString()).apply();
        } catch (JSONException e) {
            Logger.error("NativePolicy: save failed", e);
        }
    }

    /**
     * legacyEarphoneModelNames is a JSON array of model names; an unreadable list holds none.
     */
    public boolean isLegacyEarphoneModel(String modelName) {
        if (modelName == null || legacyEarphoneModelNames == null) {
            return false;
        }
        try {
            JSONArray names = new JSONArray(legacyEarphoneModelNames);
            for (int i = 0; i < names.length(); i++) {
                if (modelName.equals(names.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Logger.error("NativePolicy: bad legacyEarphoneModelNames", e);
        }
        return false;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("refreshPolicy", refreshPolicy)
                .put("detailRefreshTime", detailRefreshTime)
                .put("locatingRefreshTime", locatingRefreshTime)
                .put("locationProvider", locationProvider)
                .put("locationDistanceThresholdMeter", locationDistanceThresholdMeter)
                .put("baseReportTime", baseReportTime)
                .put("noiseTimeout", noiseTimeout)
                .put("noiseDuration", noiseDuration)
                .put("lostTimeout", lostTimeout)
                .put("wipeTimeout", wipeTimeout)
                .put("smsLocateTimeout", smsLocateTimeout)
                .put("tagNameLengthLimit", tagNameLengthLimit)
                .put("tagEnabled", tagEnabled)
                .put("deviceLostTip", deviceLostTip)
                .put("assistOthers", assistOthers)
                .put("findFaqs", findFaqs)
                .put("legacyEarphoneModelNames", legacyEarphoneModelNames)
                .put("lowLatencyScanDuration", lowLatencyScanDuration)
                .put("locationCount", locationCount)
                .put("locationInterval", locationInterval)
                .put("appSignaturePolicy", appSignaturePolicy)
                .put("trackingNoticeSecs", trackingNoticeSecs)
                .put("locationVisibleCount", locationVisibleCount)
                .put("locationVisibleSecs", locationVisibleSecs)
                .put("newLocationDistance", newLocationDistance)
                .put("enableUwb", enableUwb)
                .put("offlineBatchUploadInterval", offlineBatchUploadInterval)
                .put("offlineLocationTimeWindow", offlineLocationTimeWindow)
                .put("offlineMaxLocationCountInTimeWindow", offlineMaxLocationCountInTimeWindow)
                .put("offlineMinAssistIntervalPerEid", offlineMinAssistIntervalPerEid)
                .put("lowBatteryThreshold", lowBatteryThreshold)
                .put("seekerMaxAccuracy", seekerMaxAccuracy)
                .put("separateNotifyThresholdMs", separateNotifyThresholdMs);
    }

    /**
     * Missing keys take the defaults CloudApi.refreshProductPolicy uses for a missing policy key.
     */
    public static NativePolicy fromJson(JSONObject json) {
        return new NativePolicy(
                json.optLong("refreshPolicy", 0L),
                json.optInt("detailRefreshTime", 0),
                json.optInt("locatingRefreshTime", 10),
                json.optString("locationProvider", "autonavi"),
                json.optInt("locationDistanceThresholdMeter", 200),
                json.optInt("baseReportTime", 0),
                json.optInt("noiseTimeout", 0),
                json.optInt("noiseDuration", 0),
                json.optInt("lostTimeout", 0),
                json.optInt("wipeTimeout", 0),
                json.optInt("smsLocateTimeout", 0),
                json.optInt("tagNameLengthLimit", 20),
                json.optBoolean("tagEnabled", false),
                json.optString("deviceLostTip", null),
                json.optString("assistOthers", null),
                json.optString("findFaqs", null),
                json.optString("legacyEarphoneModelNames", "[]"),
                json.optLong("lowLatencyScanDuration", 10000L),
                json.optInt("locationCount", 1),
                json.optLong("locationInterval", 15000L),
                json.optString("appSignaturePolicy", null),
                json.optInt("trackingNoticeSecs", 21600),
                json.optInt("locationVisibleCount", 50),
                json.optInt("locationVisibleSecs", 86400),
                json.optInt("newLocationDistance", 200),
                json.optBoolean("enableUwb", true),
                json.optLong("offlineBatchUploadInterval", 1800000L),
                json.optLong("offlineLocationTimeWindow", 600000L),
                json.optInt("offlineMaxLocationCountInTimeWindow", 10),
                json.optInt("offlineMinAssistIntervalPerEid", 600000),
                json.optInt("lowBatteryThreshold", 5),
                json.optInt("seekerMaxAccuracy", 100),
                json.optLong("separateNotifyThresholdMs", 300000L));
    }
}
