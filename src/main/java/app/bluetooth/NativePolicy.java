/*
 * Holds the product policy as one immutable object whose fields are filled from the cloud or from
 * saved preferences. getInstance keeps a single process-wide copy in a volatile field and fills it
 * lazily under a class lock, the first time a context is available. save writes every field under
 * its own key to the preferences file PREFS_NAME and then makes this object the shared copy. load
 * reads the same keys back with fixed defaults. When there is no context, load reads through
 * EmptyPreferences, so every value takes its default.
 */
package app.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import app.bluetooth.util.AppContextUtils;

/**
 * The product policy fetched from the cloud (refresh times, location, tags, tracking, offline
 * finding, UWB). CloudApi.refreshProductPolicy builds one and saves it in device-protected
 * storage; getInstance reads the saved copy, or the defaults when none was saved yet.
 */
public final class NativePolicy {

    /**
     * save and load both use this file name, and each key written in save must be spelled exactly
     * as in load, or that value falls back to its default after a restart.
     */
    public static final String PREFS_NAME = "native_policy";

    /**
     * volatile, so a thread that sees a non-null reference through the unlocked fast path also
     * sees all of the object's final fields as they were set.
     */
    private static volatile NativePolicy instance;

    /**
     * Every field is final, so a policy never changes after it is built; a new policy means
     * building a new object and calling save.
     */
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

    /**
     * The 33 parameters are positional and load passes them in this same order, so a new field has
     * to be added here, in save and in load, at matching positions.
     */
    public NativePolicy(long refreshPolicy, int detailRefreshTime, int locatingRefreshTime,
                        String locationProvider, int locationDistanceThresholdMeter, int baseReportTime,
                        int noiseTimeout, int noiseDuration, int lostTimeout, int wipeTimeout,
                        int smsLocateTimeout, int tagNameLengthLimit, boolean tagEnabled,
                        String deviceLostTip, String assistOthers, String findFaqs,
                        String legacyEarphoneModelNames, long lowLatencyScanDuration, int locationCount,
                        long locationInterval, String appSignaturePolicy, int trackingNoticeSecs,
                        int locationVisibleCount, int locationVisibleSecs, int newLocationDistance,
                        boolean enableUwb, long offlineBatchUploadInterval, long offlineLocationTimeWindow,
                        int offlineMaxLocationCountInTimeWindow, int offlineMinAssistIntervalPerEid,
                        int lowBatteryThreshold, int seekerMaxAccuracy, long separateNotifyThresholdMs) {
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

    /** The saved policy, read once from device-protected storage; the defaults if none is saved. */
    public static NativePolicy getInstance() {
        // Reads the volatile field once into a local, so the common path after loading costs a
        // single volatile read and no lock.
        NativePolicy policy = instance;
        if (policy == null) {
            synchronized (NativePolicy.class) {
                // Reads again under the lock, because another thread may have finished loading
                // while this one waited; without this check the policy would be loaded twice.
                policy = instance;
                if (policy == null) {
                    Context context = AppContextUtils.getContext();
                    // Without a context, each call builds a fresh default object and caches
                    // nothing, so the first call after the context exists reads storage.
                    if (context == null) {
                        // before the Application registered itself: defaults, read again later
                        return load(null);
                    }
                    // Device-protected storage can be read before the user unlocks the phone, so
                    // the policy is available at that point too. save must be given a context
                    // backed by this same storage, or the values it writes are not the ones read
                    // here.
                    policy = load(context.createDeviceProtectedStorageContext()
                            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
                    // Cached only after a real storage read; from then on only save replaces it.
                    instance = policy;
                }
            }
        }
        return policy;
    }

    /** Stores the policy in the context's preferences and makes it the current one. */
    public void save(Context context) {
        // apply writes to disk in the background. The shared copy is replaced just below, without
        // waiting, so readers in this process see the new policy at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong("refreshPolicy", refreshPolicy)
                .putInt("detailRefreshTime", detailRefreshTime)
                .putInt("locatingRefreshTime", locatingRefreshTime)
                .putString("locationProvider", locationProvider)
                .putInt("locationDistanceThresholdMeter", locationDistanceThresholdMeter)
                .putInt("baseReportTime", baseReportTime)
                .putInt("noiseTimeout", noiseTimeout)
                .putInt("noiseDuration", noiseDuration)
                .putInt("lostTimeout", lostTimeout)
                .putInt("wipeTimeout", wipeTimeout)
                .putInt("smsLocateTimeout", smsLocateTimeout)
                .putInt("tagNameLengthLimit", tagNameLengthLimit)
                .putBoolean("tagEnabled", tagEnabled)
                .putString("deviceLostTip", deviceLostTip)
                .putString("assistOthers", assistOthers)
                .putString("findFaqs", findFaqs)
                .putString("legacyEarphoneModelNames", legacyEarphoneModelNames)
                .putLong("lowLatencyScanDuration", lowLatencyScanDuration)
                .putInt("locationCount", locationCount)
                .putLong("locationInterval", locationInterval)
                .putString("appSignaturePolicy", appSignaturePolicy)
                .putInt("trackingNoticeSecs", trackingNoticeSecs)
                .putInt("locationVisibleCount", locationVisibleCount)
                .putInt("locationVisibleSecs", locationVisibleSecs)
                .putInt("newLocationDistance", newLocationDistance)
                .putBoolean("enableUwb", enableUwb)
                .putLong("offlineBatchUploadInterval", offlineBatchUploadInterval)
                .putLong("offlineLocationTimeWindow", offlineLocationTimeWindow)
                .putInt("offlineMaxLocationCountInTimeWindow", offlineMaxLocationCountInTimeWindow)
                .putInt("offlineMinAssistIntervalPerEid", offlineMinAssistIntervalPerEid)
                .putInt("lowBatteryThreshold", lowBatteryThreshold)
                .putInt("seekerMaxAccuracy", seekerMaxAccuracy)
                .putLong("separateNotifyThresholdMs", separateNotifyThresholdMs)
                .apply();
        // Done outside the class lock; the volatile write makes the new object visible to later
        // getInstance calls on any thread.
        instance = this;
    }

    /**
     * Whether the model is on the cloud's list of legacy earphones (a JSON array of model names).
     */
    public boolean isLegacyEarphoneModel(String modelName) {
        // An empty model name or an empty list string gives false. The default list "[]" parses to
        // an empty array and also gives false.
        if (TextUtils.isEmpty(modelName) || TextUtils.isEmpty(legacyEarphoneModelNames)) {
            return false;
        }
        try {
            // The JSON string is parsed again on each call, so the cost grows with the length of
            // the list.
            JSONArray names = new JSONArray(legacyEarphoneModelNames);
            for (int i = 0; i < names.length(); i++) {
                // Exact, case-sensitive match. For example, with the list ["A","B"] and the model
                // "B", i=0 fails and i=1 returns true. An entry that is null or missing reads as
                // "" and never matches a non-empty name.
                if (modelName.equals(names.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // A list string that is not a valid JSON array counts as no match instead of throwing
            // to the caller.
            return false;
        }
        return false;
    }

    /** Reads a saved policy; missing values (or no preferences) take the defaults of CloudApi. */
    private static NativePolicy load(SharedPreferences sp) {
        if (sp == null) {
            sp = new EmptyPreferences();
        }
        // Arguments follow the constructor's order. Any key that was never written, in a file that
        // exists, also takes the default shown beside it.
        return new NativePolicy(
                sp.getLong("refreshPolicy", 0L),
                sp.getInt("detailRefreshTime", 0),
                sp.getInt("locatingRefreshTime", 10),
                sp.getString("locationProvider", "autonavi"),
                sp.getInt("locationDistanceThresholdMeter", 200),
                sp.getInt("baseReportTime", 0),
                sp.getInt("noiseTimeout", 0),
                sp.getInt("noiseDuration", 0),
                sp.getInt("lostTimeout", 0),
                sp.getInt("wipeTimeout", 0),
                sp.getInt("smsLocateTimeout", 0),
                sp.getInt("tagNameLengthLimit", 20),
                sp.getBoolean("tagEnabled", false),
                sp.getString("deviceLostTip", ""),
                sp.getString("assistOthers", ""),
                sp.getString("findFaqs", ""),
                sp.getString("legacyEarphoneModelNames", "[]"),
                sp.getLong("lowLatencyScanDuration", 10000L),
                sp.getInt("locationCount", 1),
                sp.getLong("locationInterval", 15000L),
                sp.getString("appSignaturePolicy", null),
                sp.getInt("trackingNoticeSecs", 21600),
                sp.getInt("locationVisibleCount", 50),
                sp.getInt("locationVisibleSecs", 86400),
                sp.getInt("newLocationDistance", 200),
                sp.getBoolean("enableUwb", true),
                sp.getLong("offlineBatchUploadInterval", 1800000L),
                sp.getLong("offlineLocationTimeWindow", 600000L),
                sp.getInt("offlineMaxLocationCountInTimeWindow", 10),
                sp.getInt("offlineMinAssistIntervalPerEid", 600000),
                sp.getInt("lowBatteryThreshold", 5),
                sp.getInt("seekerMaxAccuracy", 100),
                sp.getLong("separateNotifyThresholdMs", 300000L));
    }

    /** No saved values: every read gives its default. */
    private static final class EmptyPreferences implements SharedPreferences {
        /**
         * Every read returns the default it is given, and contains is always false, so a policy
         * loaded through this class matches one loaded from a file with no keys.
         */
        @Override public java.util.Map<String, ?> getAll() { return java.util.Collections.emptyMap(); }
        @Override public String getString(String key, String defValue) { return defValue; }
        @Override public java.util.Set<String> getStringSet(String key, java.util.Set<String> defValues) { return defValues; }
        @Override public int getInt(String key, int defValue) { return defValue; }
        @Override public long getLong(String key, long defValue) { return defValue; }
        @Override public float getFloat(String key, float defValue) { return defValue; }
        @Override public boolean getBoolean(String key, boolean defValue) { return defValue; }
        @Override public boolean contains(String key) { return false; }
        /**
         * Throws, so nothing can write into it; load only reads and never calls edit.
         */
        @Override public Editor edit() { throw new UnsupportedOperationException(); }
        /**
         * Listener calls are ignored, since these values never change.
         */
        @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }
        @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }
    }
}
