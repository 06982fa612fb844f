/*
 * Connects accessory-finding features to a headset data content provider and to the local
 * Bluetooth stack. Three calls (MMA connection, headset status, find support) share one round
 * trip: they get a session from FcsnProvider.getSessionKey, send its Base64 public key with the
 * MAC through ContentResolver.call, decrypt one reply field with SecureSessionManager using the
 * session id, and remove that session in a finally block. uploadFcsnConfig works the other way
 * round: it asks the provider for a session and encrypts the config with the provider's public
 * key. Device ids come from a cursor query that keeps classifications prefixed "headset/". Two
 * static holders, a foreground flag and a per-MAC offline-find map, are written and read through
 * the static methods here.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.xiaomi.finddevice.v2.fcsn.FcsnConfigInfo;
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider;
import com.xiaomi.finddevice.v2.fcsn.SecureSessionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.finddevice.common.util.SecureDataManager;
import app.proxy.Logger;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BleHeadsetUtils {
    public static final String LOG_TAG = "BleUtils";
    public static final String METHOD_GET_HEADSET_MMA_CONNECT = "getHeadsetMmaConnect";
    public static final String METHOD_GET_HEADSET_STATUS = "getHeadsetStatus";
    public static final String METHOD_GET_SESSION_KEY = "getSessionKey";
    public static final String METHOD_IS_SUPPORT_FIND_HEADSET = "isSupportFindHeadset";
    public static final String METHOD_SAVE_CONFIG_AND_EID = "saveConfigAndEid";
    public static final String METHOD_SET_APP_FOREGROUND_STATE = "setAppForegroundState";
    public static final String PROVIDER_URI_STRING = "content://com.android.bluetooth.ble.app.headsetdata.provider";
    /**
     * Atomic, so setForegroundState and reportForegroundState can run on different threads without
     * a lock; it starts as false.
     */
    public static final AtomicBoolean foregroundState = new AtomicBoolean(false);
    /**
     * Keys are the MAC strings exactly as passed, so "AA:BB:CC:DD:EE:FF" and its lower-case form
     * are separate entries; values are never null because putOfflineFindStatus always boxes a
     * boolean.
     */
    public static final ConcurrentHashMap<String, Boolean> offlineFindStatusMap = new ConcurrentHashMap<>();
    /**
     * The MACs are sent as selection arguments with a null selection, so the provider decides how
     * they are matched.
     */
    public static final Uri DEVICE_CLASSIFY_URI = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/device_classify/bluetoothaddress");

    /**
     * Immutable per-MAC snapshot of whether each earbud is in its case and whether it is being
     * worn; the fields are public and final, so the getters return the same values as direct
     * access.
     */
    public static class EarbudStatus {
        public final boolean leftInbox;
        public final boolean leftWearing;
        public final String mac;
        public final boolean rightInbox;
        public final boolean rightWearing;

        public EarbudStatus(String mac, boolean isLeftInbox, boolean isLeftWearing, boolean isRightInbox, boolean isRightWearing) {
            this.mac = mac;
            this.leftInbox = isLeftInbox;
            this.leftWearing = isLeftWearing;
            this.rightInbox = isRightInbox;
            this.rightWearing = isRightWearing;
        }

        public String getMac() {
            return this.mac;
        }

        public boolean getLeftInbox() {
            return this.leftInbox;
        }

        public boolean getLeftWearing() {
            return this.leftWearing;
        }

        public boolean getRightInbox() {
            return this.rightInbox;
        }

        public boolean getRightWearing() {
            return this.rightWearing;
        }
    }

    /**
     * Resolves a MAC in three steps: bonded devices first, then devices the BluetoothManager
     * reports as connected, then getRemoteDevice, which builds a device object from the address
     * alone. It returns null when there is no adapter, the string is empty, or
     * checkBluetoothAddress rejects it; that check accepts only upper-case hex, so a lower-case
     * address returns null before the case-insensitive comparisons run.
     */
    @Nullable
    public static BluetoothDevice getBluetoothDevice(@NonNull Context context, @NonNull String macAddress) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }
        if (!macAddress.isEmpty()) {
            if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                return null;
            }
            for (BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices()) {
                String address = bluetoothDevice.getAddress();
                if (macAddress.equalsIgnoreCase(address)) {
                    return bluetoothDevice;
                }
            }
            // getSystemService can return null, so the connected-device lookup is skipped in that
            // case and the fallback below is used.
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
            if (bluetoothManager != null) {
                Iterator<BluetoothDevice> it = bluetoothManager.getConnectedDevices(7).iterator();
                while (it.hasNext()) {
                    BluetoothDevice connectedDevice = it.next();
                    if (macAddress.equalsIgnoreCase(connectedDevice.getAddress())) {
                        return connectedDevice;
                    }
                }
            }
            // Reached only when no bonded or connected device matched, so the returned object may
            // refer to a device that is neither bonded nor connected.
            try {
                return bluetoothAdapter.getRemoteDevice(macAddress);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads column 1 of the first row only and returns the text after the prefix, e.g.
     * "headset/abc" gives "abc". Any other classification, no row, or an exception gives null. The
     * query time is logged together with the result.
     */
    public static String getHeadsetDeviceId(Context context, String mac) {
        String deviceId = null;
        long startTime = SystemClock.elapsedRealtime();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DEVICE_CLASSIFY_URI, null, null, new String[]{mac}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String string = cursor.getString(1);
                // 8 is the length of "headset/", so substring(8) keeps only the id part.
                if (string != null && string.startsWith("headset/")) {
                    deviceId = string.substring(8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when the query or a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.info(LOG_TAG, "getHeadsetDeviceId cost: " + (SystemClock.elapsedRealtime() - startTime) + " ms, mac: " + mac + ", deviceId: " + deviceId);
        return deviceId;
    }

    /**
     * Batch form: all MACs go into one query, and each row gives the MAC (column 0) and its
     * classification (column 1). Rows not classified as headsets are dropped, so the map can hold
     * fewer entries than MACs passed. Its keys are the MAC text the provider returns. If an
     * exception occurs, the entries read before it are still returned.
     */
    public static Map<String, String> getHeadsetDeviceIds(Context context, String... macs) {
        long startTime = SystemClock.elapsedRealtime();
        Map<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DEVICE_CLASSIFY_URI, null, null, macs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // moveToFirst followed by isAfterLast and moveToNext visits each row exactly once.
                while (!cursor.isAfterLast()) {
                    String mac = cursor.getString(0);
                    String classification = cursor.getString(1);
                    if (classification != null && classification.startsWith("headset/")) {
                        map.put(mac, classification.substring(8));
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // count is the number of MACs requested and resultSize the number recognised as headsets,
        // so the two can be compared in the log.
        Logger.info(LOG_TAG, "getHeadsetDeviceIds cost: " + (SystemClock.elapsedRealtime() - startTime) + " ms, count: " + macs.length + ", resultSize: " + map.size());
        return map;
    }

    /**
     * Sends the device as a parcelable and returns the provider's reply unchanged, which may be
     * null; a null device is passed on as it is.
     */
    public static Bundle getHeadsetInfoBundle(Context context, BluetoothDevice bluetoothDevice) {
        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider");
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_bluetooth_device", bluetoothDevice);
        return context.getContentResolver().call(uri, "getHeadsetInfo", (String) null, bundle);
    }

    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case, so null or any other
     * decrypted text gives false, as do a null reply and any exception.
     */
    public static boolean isHeadsetMmaConnected(Context context, String mac) {
        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider");
        Bundle bundle = new Bundle();
        Bundle sessionKey = FcsnProvider.getSessionKey(context, "", null);
        bundle.putString("pubkey", sessionKey.getString("publicKeyBase64"));
        bundle.putString("mac", mac);
        // Read before the try so that the finally block removes the same session that was used to
        // decrypt.
        long sessionId = sessionKey.getLong("sessionId");
        try {
            Bundle result = context.getContentResolver().call(uri, METHOD_GET_HEADSET_MMA_CONNECT, (String) null, bundle);
            if (result == null) {
                Logger.warn(LOG_TAG, "Failed to get headset MMA connect status");
                return false;
            }
            String decrypted = SecureSessionManager.getInstance().decrypt(sessionId, result.getString("mmaConnect"));
            // The session is removed in the finally block, on every outcome.
            Logger.info(LOG_TAG, "getHeadsetMmaConnect: " + decrypted);
            return Boolean.parseBoolean(decrypted);
        } catch (Exception e) {
            Logger.warn(LOG_TAG, "Failed to get headset MMA connect status", e);
            return false;
        } finally {
            com.xiaomi.finddevice.v2.fcsn.SecureSessionManager.getInstance().removeSession(sessionId);
        }
    }

    /**
     * Uses the same session round trip, but decrypts encryptedData as JSON and builds an
     * AccessoryInfo from it, logging each device detail first. It returns null on a null reply or
     * when decryption, JSON parsing or construction throws.
     */
    public static FcsnProvider.AccessoryInfo getHeadsetAccessoryInfo(Context context, String mac) {
        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider");
        Bundle bundle = new Bundle();
        Bundle sessionKey = FcsnProvider.getSessionKey(context, "", null);
        bundle.putString("pubkey", sessionKey.getString("publicKeyBase64"));
        bundle.putString("mac", mac);
        long sessionId = sessionKey.getLong("sessionId");
        try {
            Bundle result = context.getContentResolver().call(uri, METHOD_GET_HEADSET_STATUS, (String) null, bundle);
            if (result == null) {
                Log.e(LOG_TAG, "Failed to get getHeadsetStatus");
                return null;
            }
            // The session is removed in the finally block, on every outcome.
            String decrypted = SecureSessionManager.getInstance().decrypt(sessionId, result.getString("encryptedData"));
            FcsnProvider.AccessoryInfo accessoryInfo = new FcsnProvider.AccessoryInfo(new JSONObject(decrypted));
            Iterator<FcsnProvider.AccessoryInfo.DeviceDetail> it = accessoryInfo.devices.iterator();
            while (it.hasNext()) {
                FcsnProvider.AccessoryInfo.DeviceDetail next = it.next();
                Logger.warn(LOG_TAG, "Device info: type=" + next.type + ", batteryLevel=" + next.batteryLevel + ", isInbox=" + next.isInbox + ", isWearing=" + next.isWearing);
            }
            return accessoryInfo;
        } catch (Exception e) {
            Logger.warn(LOG_TAG, "Failed to getHeadsetStatus", e);
            return null;
        } finally {
            SecureSessionManager.getInstance().removeSession(sessionId);
        }
    }

    /**
     * Null means nothing has been recorded for this exact MAC string, which is different from a
     * stored false.
     */
    @Nullable
    public static Boolean getOfflineFindStatus(String macAddress) {
        return offlineFindStatusMap.get(macAddress);
    }

    /**
     * Needs an enabled adapter and a connected headset or A2DP profile. In the loop the profile
     * states are read again from the adapter, not from the device, so a bonded device whose
     * address matches, ignoring case, counts as connected whenever either profile is connected on
     * the adapter.
     */
    public static boolean isHeadsetConnected(Context context, String targetMac) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }
        int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int a2dpState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        // Returns early unless the headset or the A2DP profile is connected.
        if (headsetState != BluetoothProfile.STATE_CONNECTED && a2dpState != BluetoothProfile.STATE_CONNECTED) {
            return false;
        }
        for (BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices()) {
            if (bluetoothDevice.getAddress().equalsIgnoreCase(targetMac) && (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED || bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same session round trip and reads fdIsSupport. It returns true only when the
     * decrypted text parses as true, and false on a null reply or any exception.
     */
    public static boolean isSupportFindHeadset(Context context, String mac) {
        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider");
        Bundle bundle = new Bundle();
        Bundle sessionKey = FcsnProvider.getSessionKey(context, "", null);
        bundle.putString("pubkey", sessionKey.getString("publicKeyBase64"));
        bundle.putString("mac", mac);
        long sessionId = sessionKey.getLong("sessionId");
        try {
            Bundle result = context.getContentResolver().call(uri, METHOD_IS_SUPPORT_FIND_HEADSET, (String) null, bundle);
            if (result == null) {
                Logger.warn(LOG_TAG, "Failed to get isSupportFindHeadset");
                return false;
            }
            String decrypted = SecureSessionManager.getInstance().decrypt(sessionId, result.getString("fdIsSupport"));
            Logger.info(LOG_TAG, "IS_SUPPORT_FIND_HEADSET: " + decrypted);
            return Boolean.parseBoolean(decrypted);
        } catch (Exception e) {
            Logger.warn(LOG_TAG, "Failed to IS_SUPPORT_FIND_HEADSET", e);
            return false;
        } finally {
            com.xiaomi.finddevice.v2.fcsn.SecureSessionManager.getInstance().removeSession(sessionId);
        }
    }

    /**
     * A null device from getBluetoothDevice is still passed to the provider query and put into the
     * intent extra; the activity is started whatever the provider answers.
     */
    public static void jumpToHeadsetActivity(Context context, String mac) {
        BluetoothDevice bluetoothDevice = getBluetoothDevice(context, mac);
        Logger.info(LOG_TAG, "jumpToHeadsetActivity");
        Bundle headsetInfoBundle = getHeadsetInfoBundle(context, bluetoothDevice);
        String headsetInfo = headsetInfoBundle != null ? headsetInfoBundle.getString("headsetInfo") : null;
        String pluginVersion = headsetInfoBundle != null ? headsetInfoBundle.getString("pluginVersion") : null;
        Logger.info(LOG_TAG, "switchToHeadsetActivity info = " + headsetInfo + ", ret = " + pluginVersion);
        // Calling equals on the literal means a missing bundle or key gives false instead of
        // throwing.
        boolean usePlugin = "true".equals(pluginVersion);
        Logger.info(LOG_TAG, "switchToHeadsetActivity create intent");
        Intent intent = new Intent("miui.bluetooth.action.HEADSET_SETTINGS");
        intent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
        intent.addFlags(268468224);
        intent.putExtra("MIUI_HEADSET_SUPPORT", headsetInfo);
        intent.putExtra("COME_FROM", "MIUI_BLUETOOTH_SETTINGS");
        // setAction replaces only the action; the extras and flags set above stay on the intent.
        if (usePlugin) {
            intent.setAction("miui.bluetooth.action.HEADSET_SETTINGS_PLUGIN");
        }
        context.startActivity(intent);
    }

    /**
     * Overwrites any earlier value stored for the same MAC string.
     */
    public static void putOfflineFindStatus(String macAddress, boolean isEnabled) {
        Logger.info(LOG_TAG, "putOfflineFindStatus: " + macAddress + ", isEnabled: " + isEnabled);
        offlineFindStatusMap.put(macAddress, Boolean.valueOf(isEnabled));
    }

    /**
     * Here the provider supplies the session: its public key encrypts the Gson JSON of the config,
     * which is sent as Base64 with no line breaks, along with the session id. Nothing is sent if
     * the session reply is null, a missing sessionId is sent as -1, and the reply to
     * saveConfigAndEid is not read.
     */
    public static void uploadFcsnConfig(Context context, FcsnConfigInfo fcsnConfigInfo) {
        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider");
        Bundle sessionBundle = context.getContentResolver().call(uri, METHOD_GET_SESSION_KEY, (String) null, (Bundle) null);
        if (sessionBundle != null) {
            long sessionId = sessionBundle.getLong("sessionId", -1L);
            PublicKey publicKey = SecureDataManager.StringToPubKey(sessionBundle.getString("publicKeyBase64"));
            String json = new Gson().toJson(fcsnConfigInfo);
            Bundle bundle = new Bundle();
            bundle.putLong("sessionId", sessionId);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            bundle.putString("encryptedData", Base64.encodeToString(SecureSessionManager.getInstance().encryptWithPublicKey(json.getBytes(), publicKey), Base64.NO_WRAP));
            context.getContentResolver().call(uri, METHOD_SAVE_CONFIG_AND_EID, (String) null, bundle);
            Logger.warn("success sessionId" + sessionId);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it get this.
     */
    public static void sendCloseAccessoryFindBroadcast(Context context, String macAddress) {
        Intent intent = new Intent("com.xiaomi.finddevice.action.ACCESSORY_CLOSE_SUCCESS");
        intent.putExtra("mac", macAddress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.info(LOG_TAG, "sendCloseAccessoryFindBroadcast: MAC: " + macAddress);
    }

    /**
     * Unlike sendCloseAccessoryFindBroadcast, this goes through Context.sendBroadcast with no
     * receiver permission, so it is a system-wide broadcast. The status is sent as an int, 1 for
     * enabled and 0 for disabled, and action and result are passed through unchanged.
     */
    public static void sendOfflineFindStatusBroadcast(Context context, String macAddress, boolean isEnabled, String action, int result) {
        Intent intent = new Intent("com.xiaomi.accessory.offlineFind.result");
        intent.putExtra("mac", macAddress);
        intent.putExtra("offline_status", isEnabled ? 1 : 0);
        intent.putExtra("action", action);
        intent.putExtra("result", result);
        context.sendBroadcast(intent);
        StringBuilder sb = new StringBuilder();
        sb.append("sendOfflineFindStatusBroadcast: MAC: ");
        sb.append(macAddress);
        sb.append(" Status: ");
        sb.append(isEnabled ? "Enabled" : "Disabled");
        sb.append(" Action: ");
        sb.append(action);
        sb.append(" Result: ");
        sb.append(result);
        Logger.info(LOG_TAG, sb.toString());
    }

    public static void reportForegroundState(Context context) {
        boolean isForeground = foregroundState.get();
        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isForeground", isForeground);
    }

    /**
     * Sets the flag that reportForegroundState reads.
     */
    public static void setForegroundState(boolean isForeground) {
        foregroundState.set(isForeground);
    }
}
