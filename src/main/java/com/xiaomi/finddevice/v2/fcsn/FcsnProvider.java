package com.xiaomi.finddevice.v2.fcsn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.proxy.Logger;

/**
 * Entry point through which the Bluetooth app reports headset (AirPods and the like) state to this
 * app. Payloads are encrypted for a session: the caller first asks getSessionKey for a public key,
 * encrypts its JSON with it, and sends sessionId plus encryptedData. The same session scheme is
 * used in the other direction when this app queries the Bluetooth headset-data provider
 * (BleHeadsetUtils, AirPosHandler.getAirpodsStatus).
 * The provider has no table: query/insert/update/delete do nothing.
 */
public class FcsnProvider extends ContentProvider {
    private static final String TAG = "FcsnProvider";

    public static final String METHOD_GET_SESSION_KEY = "getSessionKey";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_PUBLIC_KEY = "publicKeyBase64";
    public static final String KEY_ENCRYPTED_DATA = "encryptedData";

    private static final AtomicLong sNextSessionId = new AtomicLong(System.currentTimeMillis());
    /**
     * The provider is created before Application.onCreate, so code that may run that early reads
     * its context from here.
     */
    private static volatile Context sProviderContext;

    public static Context getProviderContext() {
        return sProviderContext;
    }

    /**
     * Opens a decryption session and returns its id ("sessionId") and the session's RSA public
     * key, X.509 encoded in Base64 ("publicKeyBase64"; absent if the key could not be made).
     * name and extras are not used.
     */
    public static Bundle getSessionKey(Context context, String name, Bundle extras) {
        long sessionId = sNextSessionId.incrementAndGet();
        Bundle result = new Bundle();
        result.putLong(KEY_SESSION_ID, sessionId);
        PublicKey publicKey = SecureSessionManager.getInstance().getOrCreateKeyPair(sessionId);
        if (publicKey != null) {
            result.putString(KEY_PUBLIC_KEY, Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP));
        } else {
            Logger.error(TAG, "getSessionKey: no key pair for session " + sessionId);
        }
        return result;
    }

    /**
     * Decrypts a payload sent for sessionId and parses it as JSON. The session stays open.
     */
    public static JSONObject decryptData(long sessionId, String encryptedData) throws JSONException {
        if (encryptedData == null) {
            throw new JSONException("no encrypted data, session " + sessionId);
        }
        String decrypted = SecureSessionManager.getInstance().decrypt(sessionId, encryptedData);
        if (decrypted == null) {
            throw new JSONException("decrypt failed, session " + sessionId);
        }
        return new JSONObject(decrypted);
    }

    public static AccessoryInfo parseAndLogDeviceInfo(JSONObject data) {
        AccessoryInfo accessoryInfo = new AccessoryInfo(data);
        Logger.info(TAG, "accessory: " + accessoryInfo);
        return accessoryInfo;
    }

    @Override
    public boolean onCreate() {
        sProviderContext = getContext();
        return true;
    }

    /**
     * getSessionKey, and the AirPods connect, disconnect and close-find reports, which carry
     * sessionId and encryptedData in extras. Unknown methods return null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        Logger.info(TAG, "call: " + method);
        if (METHOD_GET_SESSION_KEY.equals(method)) {
            return getSessionKey(context, arg, extras);
        }
        if (method == null || extras == null) {
            Logger.error(TAG, "call " + method + ": no extras");
            return null;
        }
        switch (method) {
            case AirPosHandler.METHOD_AIRPODS_CONNECT:
                return AirPosHandler.getInstance().airpodsConnect(context, arg, extras);
            case AirPosHandler.METHOD_AIRPODS_DISCONNECT:
                return AirPosHandler.getInstance().airpodsDisConnect(context, arg, extras);
            case AirPosHandler.METHOD_CLOSE_ACCESSORY_FIND:
                try {
                    JSONObject data = decryptData(extras.getLong(KEY_SESSION_ID, -1L), extras.getString(KEY_ENCRYPTED_DATA));
                    return AirPosHandler.getInstance().closeAirpodsFind(context, parseAndLogDeviceInfo(data), extras);
                } catch (JSONException e) {
                    Logger.error(TAG, "closeAccessoryFind: bad payload", e);
                    return null;
                }
            default:
                Logger.warn(TAG, "call: unknown method " + method);
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * State of one headset as the Bluetooth app reports it: the headset itself plus one
     * DeviceDetail per part (left and right bud, case, or a single-battery headset). Flags and
     * battery levels come as strings ("true", "85"). The same field names are used in the JSON
     * and in the database copy (Gson).
     */
    public static class AccessoryInfo {
        public String mac;
        public String deviceType;
        public String modelName;
        public String sn;
        public String isSupportNewFind;
        /** "true" while the headset is connected to this phone (status replies only). */
        public String connect;
        public List<DeviceDetail> devices = new ArrayList<>();

        public AccessoryInfo() {
        }

        public AccessoryInfo(JSONObject json) {
            this.mac = json.optString("mac", null);
            this.deviceType = json.optString("deviceType", null);
            this.modelName = json.optString("modelName", null);
            this.sn = json.optString("sn", null);
            this.isSupportNewFind = json.optString("isSupportNewFind", "false");
            this.connect = json.optString("connect", "false");
            JSONArray array = json.optJSONArray("devices");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        devices.add(new DeviceDetail(item));
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "AccessoryInfo{mac=" + mac + ", deviceType=" + deviceType + ", modelName=" + modelName
                    + ", isSupportNewFind=" + isSupportNewFind + ", devices=" + devices + '}';
        }

        /**
         * One part of a headset. type is "leftEarPhone", "rightEarphone", "case" or
         * "singlebatteryheadset". The location fields are filled in by this app from the phone's
         * fix while the part is connected; lastUpdateTimestamp is when its battery was last read.
         */
        public static class DeviceDetail {
            public String type;
            public String batteryLevel;
            public String isInbox;
            public String isWearing;
            public boolean isMmaConnect;
            public boolean isAirpodsConnect;
            public double latitude;
            public double longitude;
            public float accuracy;
            public String coordinateType;
            public long locationTimestamp;
            public long lastUpdateTimestamp;

            public DeviceDetail() {
            }

            public DeviceDetail(JSONObject json) {
                this.type = json.optString("type", null);
                this.batteryLevel = json.optString("batteryLevel", "0");
                this.isInbox = json.optString("isInbox", "false");
                this.isWearing = json.optString("isWearing", "false");
                this.isMmaConnect = json.optBoolean("isMmaConnect", false);
                this.isAirpodsConnect = json.optBoolean("isAirpodsConnect", false);
            }

            /**
             * A part has a location once this app has given it a fix (locationTimestamp set).
             */
            public boolean hasLocationInfo() {
                return locationTimestamp > 0;
            }

            public double getLatitudeAsDouble() {
                return latitude;
            }

            public double getLongitudeAsDouble() {
                return longitude;
            }

            public float getAccuracyAsFloat() {
                return accuracy;
            }

            public long getLocationTimestampAsLong() {
                return locationTimestamp;
            }

            @Override
            public String toString() {
                return "DeviceDetail{type=" + type + ", batteryLevel=" + batteryLevel + ", isInbox=" + isInbox
                        + ", isWearing=" + isWearing + ", isMmaConnect=" + isMmaConnect
                        + ", isAirpodsConnect=" + isAirpodsConnect + ", locationTimestamp=" + locationTimestamp
                        + ", lastUpdateTimestamp=" + lastUpdateTimestamp + '}';
            }
        }
    }
}
