package app.proxy;

import android.content.Context;

import miui.cloud.common.XDeviceInfo;

/**
 * This device's identity as the cloud requests send it (id, type, model, keystore type, serial,
 * MAC, IMEI), taken from the system's XDeviceInfo. The id mode is TZ when the keystore is backed
 * by TrustZone, otherwise SOFT.
 */
public class DeviceIdSource {

    public enum DeviceIdMode {
        TZ, SOFT
    }

    public enum DevType {
        PHONE("phone"), PAD("pad");

        private final String value;

        DevType(String value) {
            this.value = value;
        }

        public String getName() {
            return value;
        }
    }

    public enum KeystoreType {
        TZ("tz"), SOFT("soft");

        private final String value;

        KeystoreType(String value) {
            this.value = value;
        }

        public String getName() {
            return value;
        }
    }

    public final String devId;
    public final DevType devType;
    public final String model;
    public final KeystoreType keystoreType;
    public final String sn;
    public final String mac;
    public final String imei;

    public DeviceIdSource(XDeviceInfo info) {
        this.devId = info.deviceId;
        this.devType = info.type == XDeviceInfo.DeviceType.PAD ? DevType.PAD : DevType.PHONE;
        this.model = info.model;
        this.keystoreType = info.keyStoreType == XDeviceInfo.KeyStoreType.TZ ? KeystoreType.TZ : KeystoreType.SOFT;
        this.sn = info.SN;
        this.mac = info.MAC;
        this.imei = info.IMEI;
    }

    public static DeviceIdSource get(Context context) {
        return get(context, false);
    }

    /**
     * With reload, the identity is read again instead of taken from the cache.
     */
    public static DeviceIdSource get(Context context, boolean reload) {
        return new DeviceIdSource(XDeviceInfo.syncGet(context, reload));
    }

    public static DeviceIdMode getIdMode() {
        return XDeviceInfo.getKeyStoreTypeUnblocking() == XDeviceInfo.KeyStoreType.TZ ? DeviceIdMode.TZ : DeviceIdMode.SOFT;
    }
}
