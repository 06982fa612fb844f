/*
 * Keeps the set of feature keys this side advertises, and reads a peer's feature list from JSON.
 * initFeatures fills the shared supportedFeatures set, with the NFC and remote-connection keys
 * depending on its arguments, and setNfcEnabled later toggles the NFC key. checkFeature answers
 * lookups against that set and reports NOT_INIT until something has been added. getDefaultFeatures
 * builds a separate fixed set once and caches it. buildFeaturesJson writes a set as a JSON
 * features array, and parseFeatureInfo, hasFeature and getVersion read such JSON back; a parse
 * failure gives a partly or wholly empty FeatureInfo instead of an exception.
 */
package app.continuity;

import android.text.TextUtils;
import android.util.ArraySet;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureRegistry {
    /**
     * JSON key names shared by buildFeaturesJson and parseFeatureInfo, so writer and reader stay
     * in step only while both use these strings.
     */
    public static final String KEY_VERSION = "version";
    public static final String KEY_FEATURES = "features";
    /**
     * Process-wide live set read by checkFeature. CopyOnWriteArraySet lets readers iterate without
     * locking while initFeatures or setNfcEnabled change it, at the cost of copying the backing
     * array on every change. getSupportedFeatures hands out this same instance, so a caller's
     * changes affect checkFeature.
     */
    public static final Set<String> supportedFeatures = new CopyOnWriteArraySet<>();
    /**
     * Built lazily by getDefaultFeatures under the class lock, and null until its first call.
     */
    public static Set<String> cachedFeatures;

    public static String buildFeaturesJson(Set<String> features) {
        JSONObject root = new JSONObject();

        try {
            // With org.json, putting a null value removes the key, so the output has no version
            // entry and parseFeatureInfo on it yields a null version.
            root.put(KEY_VERSION, null);
            // The array follows the set's iteration order, e.g. a set holding event and
            // network.UNTRUSTED gives {"features":["event","network.UNTRUSTED"]} in whichever
            // order the set iterates.
            root.put(KEY_FEATURES, new JSONArray(features));
        } catch (JSONException e) {
            // The failure is only printed, and the method still returns the JSON built so far, at
            // worst "{}".
            e.printStackTrace();
        }

        return root.toString();
    }

    public static Set<String> getSupportedFeatures() {
        return supportedFeatures;
    }

    /**
     * Builds the fixed set on the first call inside a class-level lock, so concurrent first
     * callers build it only once, then returns that same mutable HashSet to every caller. Unlike
     * initFeatures it ignores NFC support and region. It always includes
     * CHANNEL_SUPPORT_REMOTE_CONNECTION, plus RECEIVE_WITH_PAYLOAD_INFO and
     * SDK_SUPPORT_USER_SECURITY_KEY, which initFeatures never adds.
     */
    public static Set<String> getDefaultFeatures() {
        synchronized (FeatureRegistry.class) {
            if (cachedFeatures != null) return cachedFeatures;

            cachedFeatures = new HashSet<>();
            cachedFeatures.add(FeatureKeys.DEVICE_INFO_V2);
            cachedFeatures.add(FeatureKeys.CONFIRM_WITH_USER_DATA);
            cachedFeatures.add(FeatureKeys.NOTIFY_SERVER_CONNECTED);
            cachedFeatures.add(FeatureKeys.NOTIFY_QOS_STATUS_CHANGED);
            cachedFeatures.add(FeatureKeys.MESSAGE_DST_DEVICE_IDS);
            cachedFeatures.add(FeatureKeys.MESSAGE_LINK_DATA);
            // wear:
            cachedFeatures.add(FeatureKeys.WEAR_PLATFORM);
            cachedFeatures.add(FeatureKeys.RECEIVE_WITH_PAYLOAD_INFO);
            // share memory:
            cachedFeatures.add(FeatureKeys.SUPPORT_SHARE_MEMORY);
            cachedFeatures.add(FeatureKeys.RT_SUPPORT_QOS_DECISION);
            // remote
            cachedFeatures.add(FeatureKeys.CHANNEL_SUPPORT_REMOTE_CONNECTION);
            // User security Key
            cachedFeatures.add(FeatureKeys.SDK_SUPPORT_USER_SECURITY_KEY);

            // Support Wifi Aware Connection V2
            cachedFeatures.add(FeatureKeys.SUPPORT_WIFI_AWARE_CONNECTION_V2);

            // Support Tcp Tunnel
            cachedFeatures.add(FeatureKeys.SUPPORT_TCP_TUNNEL);

            cachedFeatures.add(FeatureKeys.SUPPORT_OFFLINE_SERVICE_QUERY);

            cachedFeatures.add(FeatureKeys.SERVICE_INFO_V2);
        }
        return cachedFeatures;
    }

    /**
     * Returns null when the input is null, empty, unparsable or lacks a version key.
     */
    public static String getVersion(String jsonStr) {
        return parseFeatureInfo(jsonStr).version;
    }

    /**
     * Uses exact string matching. features is null when the JSON has no features key or parsing
     * stopped before it, and that counts as unsupported. E.g. {"features":["event"]} with "event"
     * gives true, and with "weltara.NFC" gives false.
     */
    public static boolean hasFeature(String jsonStr, String feature) {
        Set<String> features = parseFeatureInfo(jsonStr).features;
        return features != null && features.contains(feature);
    }

    /**
     * The three-way answer lets callers tell an unfilled registry from a missing feature. Any
     * entry at all counts as initialised, even the NFC key alone added by setNfcEnabled.
     */
    public static SupportStatus checkFeature(String feature) {
        if (supportedFeatures.isEmpty()) {
            // 未初始化
            return SupportStatus.NOT_INIT;
        }
        return supportedFeatures.contains(feature) ? SupportStatus.OK : SupportStatus.NOT_OK;
    }

    /**
     * Adds to the shared set without clearing it, so repeated calls only ever add. A later call
     * with isNfcSupport false or a different region does not remove NFC or remote keys added
     * earlier; setNfcEnabled is the way to drop NFC.
     */
    public static void initFeatures(boolean isNfcSupport, String region) {
        Set<String> sF = supportedFeatures;
        sF.add(FeatureKeys.GET_LINK_ADDRESS_LIST);
        sF.add(FeatureKeys.DEVICE_INFO_V2);
        sF.add(FeatureKeys.DEVICE_POSITION_INFO);
        sF.add(FeatureKeys.PERMISSION_MISHARE);
        sF.add(FeatureKeys.CONFIRM_WITH_USER_DATA);
        sF.add(FeatureKeys.NOTIFY_QOS_STATUS_CHANGED);
        sF.add(FeatureKeys.NOTIFY_SERVER_CONNECTED);
        sF.add(FeatureKeys.SDK_SUPPORT_NEGOTIATION);
        sF.add(FeatureKeys.SUPPORT_SDK_REPORT);
        sF.add(FeatureKeys.DISC_ADV_OPTION_V2);
        sF.add(FeatureKeys.MESSAGE_SUPPORT_DYNAMIC_TOPIC);
        sF.add(FeatureKeys.MESSAGE_DST_DEVICE_IDS);
        sF.add(FeatureKeys.MESSAGE_LINK_DATA);
        sF.add(FeatureKeys.CONTINUOUS_APPLE_BLE);
        sF.add(FeatureKeys.SET_NETWORKING_TYPE_WITH_TOKEN);
        sF.add(FeatureKeys.DEVICE_FILTER);
        sF.add(FeatureKeys.DEVICE_ASYNCRESULT);
        sF.add(FeatureKeys.SERVICE_OPTION);

        // wear:
        sF.add(FeatureKeys.WEAR_PLATFORM);
        sF.add(FeatureKeys.WEAR_CORE);
        sF.add(FeatureKeys.CHANNEL_SET_CHANNEL_OPTIONS);
        // share memory:
        sF.add(FeatureKeys.SUPPORT_SHARE_MEMORY);
        sF.add(FeatureKeys.SUPPORT_SERVER_OPTIONS);
        // support Wifi Aware Connection
        sF.add(FeatureKeys.SUPPORT_WIFI_AWARE_CONNECTION_V2);
        // apple ble
        sF.add(FeatureKeys.APPLE_BLE);
        // event
        sF.add(FeatureKeys.EVENT);
        // disc auto scan
        sF.add(FeatureKeys.DISC_AUTO_SCAN);
        // NFC
        if (isNfcSupport) sF.add(FeatureKeys.NFC);

        sF.add(FeatureKeys.NETWORK_UNTRUSTED);
        sF.add(FeatureKeys.RT_SUPPORT_QOS_DECISION);
        // TextUtils.equals is null-safe and case-sensitive, so a null region or "CN" skips the two
        // remote-connection keys.
        if (TextUtils.equals(region, "cn")) {
            sF.add(FeatureKeys.SUPPORT_REMOTE);
            sF.add(FeatureKeys.CHANNEL_SUPPORT_REMOTE_CONNECTION);
        }
        // Support Tcp Tunnel
        sF.add(FeatureKeys.SUPPORT_TCP_TUNNEL);
        sF.add(FeatureKeys.SUPPORT_NONE_ENHANCE);

        sF.add(FeatureKeys.SUPPORT_OFFLINE_SERVICE_QUERY);
        sF.add(FeatureKeys.SERVICE_INFO_V2);
    }

    /**
     * Changes only the NFC key in the live set, so NFC availability can follow changes after
     * initFeatures. Removing a key that is absent does nothing.
     */
    public static void setNfcEnabled(boolean enabled) {
        if (enabled) {
            supportedFeatures.add(FeatureKeys.NFC);
        } else {
            supportedFeatures.remove(FeatureKeys.NFC);
        }
    }

    /**
     * Never throws for bad input. Null or empty input returns a FeatureInfo with both fields null,
     * and a JSONException stops parsing and returns what was filled so far. Only keys that are
     * present are read, so a missing version leaves version null and a missing features key leaves
     * features null. An empty array gives an empty set.
     */
    public static FeatureInfo parseFeatureInfo(String jsonStr) {
        FeatureInfo info = new FeatureInfo();
        if (jsonStr == null || jsonStr.isEmpty()) {
            return info;
        }

        try {
            JSONObject root = new JSONObject(jsonStr);

            if (root.has(KEY_VERSION)) {
                info.version = root.getString(KEY_VERSION);
            }

            if (root.has(KEY_FEATURES)) {
                // The set is created before the array is fetched, so if the features value is not
                // an array the result holds an empty set rather than null.
                info.features = new ArraySet<>();
                JSONArray array = root.getJSONArray(KEY_FEATURES);
                for (int i = 0; i < array.length(); i++) {
                    String feature = array.getString(i);
                    info.features.add(feature);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Mutable result of parseFeatureInfo, where a null field means the key was absent or parsing
     * stopped before reaching it.
     */
    public static class FeatureInfo {
        public String version;
        public Set<String> features;
    }

    /**
     * Wire names of features. Lookups are exact string equality, so "miwear" being present says
     * nothing about "miwear.MIWEAR_CORE".
     */
    public static class FeatureKeys {
        public static final String WEAR_CORE = "miwear.MIWEAR_CORE";
        public static final String CHANNEL_SET_CHANNEL_OPTIONS = "channel.CHANNEL_SET_CHANNEL_OPTIONS";
        public static final String APPLE_BLE = "weltara.BLE.APPLE_BLE";
        public static final String NFC = "weltara.NFC";
        public static final String EVENT = "event";
        public static final String DISC_AUTO_SCAN = "weltara.DISC_AUTO_SCAN";
        public static final String NETWORK_UNTRUSTED = "network.UNTRUSTED";
        public static final String CONTINUOUS_APPLE_BLE = "network.BLE.CONTINUOUS_APPLE_BLE";
        public static final String SUPPORT_TCP_TUNNEL = "channel.SUPPORT_TCP_TUNNEL";
        public static final String SUPPORT_UDP_TUNNEL = "channel.SUPPORT_UDP_TUNNEL";
        public static final String SUPPORT_NONE_ENHANCE = "channel.SUPPORT_NONE_ENHANCE";

        public static final String SUPPORT_OFFLINE_SERVICE_QUERY = "network.SUPPORT_OFFLINE_SERVICE_QUERY";

        public static final String SERVICE_INFO_V2 = "network.SERVICE_INFO_V2";
        public static final String GET_LINK_ADDRESS_LIST = "device.GET_LINK_ADDRESS_LIST";
        public static final String DEVICE_INFO_V2 = "device.DEVICE_INFO_V2";
        public static final String DEVICE_POSITION_INFO = "device.DEVICE_POSITION_INFO";
        public static final String PERMISSION_MISHARE = "global.PERMISSION_MISHARE";
        public static final String CONFIRM_WITH_USER_DATA = "channel.CONFIRM_WITH_USER_DATA";
        public static final String NOTIFY_QOS_STATUS_CHANGED = "channel.NOTIFY_QOS_STATUS_CHANGED";
        public static final String NOTIFY_SERVER_CONNECTED =
                "channel.NOTIFY_SERVER_CONNECTED";
        public static final String SDK_SUPPORT_NEGOTIATION = "channel.SDK_SUPPORT_NEGOTIATION";
        public static final String RECEIVE_WITH_PAYLOAD_INFO = "channel.RECEIVE_WITH_PAYLOAD_INFO";
        // share memory
        public static final String SUPPORT_SHARE_MEMORY = "channel.SUPPORT_SHARE_MEMORY";
        public static final String SUPPORT_SERVER_OPTIONS = "channel.SUPPORT_SERVER_OPTIONS";
        public static final String RT_SUPPORT_QOS_DECISION = "channel.RT_SUPPORT_QOS_DECISION";
        // remoteConnection
        public static final String CHANNEL_SUPPORT_REMOTE_CONNECTION = "channel.CHANNEL_SUPPORT_REMOTE_CONNECTION";
        // User security Key
        public static final String SDK_SUPPORT_USER_SECURITY_KEY = "channel.SDK_SUPPORT_USER_SECURITY_KEY";
        // WifiAware
        public static final String SUPPORT_WIFI_AWARE_CONNECTION_V2 = "channel.SUPPORT_WIFI_AWARE_CONNECTION_V2";
        public static final String MESSAGE_SUPPORT_DYNAMIC_TOPIC = "message.MESSAGE_SUPPORT_DYNAMIC_TOPIC";
        public static final String SUPPORT_SDK_REPORT = "report.SUPPORT_SDK_REPORT";
        public static final String DISC_ADV_OPTION_V2 = "weltara.DISC_ADV_OPTION_V2";
        public static final String MESSAGE_DST_DEVICE_IDS = "message.MESSAGE_DST_DEVICE_IDS";
        public static final String MESSAGE_LINK_DATA = "message.MESSAGE_LINK_DATA";
        public static final String SET_NETWORKING_TYPE_WITH_TOKEN = "network.SET_NETWORKING_TYPE_WITH_TOKEN";
        public static final String DEVICE_FILTER = "network.DEVICE_FILTER";
        // 设备异步
        public static final String DEVICE_ASYNCRESULT = "network.DEVICE_ASYNCRESULT";
        public static final String SERVICE_OPTION = "network.SERVICE_OPTION";
        public static final String SUPPORT_REMOTE = "network.SUPPORT_REMOTE";
        // wear
        public static final String WEAR_PLATFORM = "miwear";
    }

    /**
     * Result of checkFeature, where NOT_INIT means supportedFeatures was empty at the time of the
     * call.
     */
    public enum SupportStatus {
        OK,
        NOT_OK,
        NOT_INIT;
    }
}
