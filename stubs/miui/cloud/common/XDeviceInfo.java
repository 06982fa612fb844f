// Stand-in for miui.cloud.common.XDeviceInfo of the OS vendor's cloud framework (the host on a real
// phone): identity facts of this device, answered from the Android host (ANDROID_ID, android.os.Build,
// SystemProperties, TelephonyManager). A plain host has no TrustZone keystore, so the keystore type
// reports SOFT, never TZ.
package miui.cloud.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XDeviceInfo {
    public enum DeviceType {
        PHONE("phone"), PAD("pad");

        private final String mDesc;

        DeviceType(String desc) {
            mDesc = desc;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    public enum KeyStoreType {
        TZ("tz"), SOFT("soft");

        private final String mDesc;

        KeyStoreType(String desc) {
            mDesc = desc;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    private static volatile XDeviceInfo sCached;

    public final String deviceId;
    public final DeviceType type;
    public final String model;
    public final KeyStoreType keyStoreType;
    public final String SN;
    public final String MAC;
    public final String IMEI;

    private XDeviceInfo(String deviceId, DeviceType type, String model, KeyStoreType keyStoreType, String sn,
            String mac, String imei) {
        this.deviceId = deviceId;
        this.type = type;
        this.model = model;
        this.keyStoreType = keyStoreType;
        this.SN = sn;
        this.MAC = mac;
        this.IMEI = imei;
    }

    public static XDeviceInfo syncGet(Context context) {
        return syncGet(context, false);
    }

    public static XDeviceInfo syncGet(Context context, boolean forceReload) {
        XDeviceInfo info = sCached;
        if (info == null || forceReload) {
            info = load(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            sCached = info;
        }
        return info;
    }

    /** Reads the keystore type without waiting on any service. */
    public static KeyStoreType getKeyStoreTypeUnblocking() {
        String tee = SystemProperties.get("ro.boot.hardware.keystore.tz", "");
        return "true".equals(tee) ? KeyStoreType.TZ : KeyStoreType.SOFT;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static XDeviceInfo load(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = TextUtils.isEmpty(androidId) ? null : "an_" + sha256(androidId);
        Configuration conf = context.getResources().getConfiguration();
        DeviceType type = conf.smallestScreenWidthDp >= 600 ? DeviceType.PAD : DeviceType.PHONE;
        String sn = SystemProperties.get("ro.serialno", "");
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getImei();
            }
        } catch (SecurityException | UnsupportedOperationException e) {
            XLogger.log("IMEI not readable", e.getMessage());
        }
        return new XDeviceInfo(deviceId, type, android.os.Build.MODEL, getKeyStoreTypeUnblocking(),
                TextUtils.isEmpty(sn) ? null : sn, null, imei);
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
