package app.proxy;

import android.content.Context;

import miui.cloud.common.XDeviceInfo;

/**
 * This device's identity as the cloud requests send it (the cloudsp_devId, devType, model,
 * keystoreType, sn, mac and imei parameters), read from the host's device info.
 */
public class DeviceIdSource {

    /**
     * Where the device id and keys live: the TrustZone keystore or the software one.
     */
    public enum DeviceIdMode {
        TZ(XDeviceInfo.KeyStoreType.TZ),
        SOFT(XDeviceInfo.KeyStoreType.SOFT);

        public final XDeviceInfo.KeyStoreType keyStoreType;

        DeviceIdMode(XDeviceInfo.KeyStoreType keyStoreType) {
            this.keyStoreType = keyStoreType;
        }

        public String getName() {
            return keyStoreType.getDesc();
        }

        public static DeviceIdMode of(XDeviceInfo.KeyStoreType keyStoreType) {
            return keyStoreType == XDeviceInfo.KeyStoreType.TZ ? TZ : SOFT;
        }
    }

    public enum DeviceType {
        PHONE(XDeviceInfo.DeviceType.PHONE),
        PAD(XDeviceInfo.DeviceType.PAD);

        public final XDeviceInfo.DeviceType type;

        DeviceType(XDeviceInfo.DeviceType type) {
            this.type = type;
        }

        public String getName() {
            return type.getDesc();
        }

        public static DeviceType of(XDeviceInfo.DeviceType type) {
            return type == XDeviceInfo.DeviceType.PAD ? PAD : PHONE;
        }
    }

    public final String devId;
    public final DeviceType devType;
    public final String model;
    public final DeviceIdMode keystoreType;
    public final String sn;
    public final String mac;
    public final String imei;

    public DeviceIdSource(XDeviceInfo info) {
        this.devId = info.deviceId;
        this.devType = DeviceType.of(info.type);
        this.model = info.model;
        this.keystoreType = DeviceIdMode.of(info.keyStoreType);
        this.sn = info.SN;
        this.mac = info.MAC;
        this.imei = info.IMEI;
    }

    public static DeviceIdSource get(Context context) {
        return get(context, false);
    }

    /**
     * forceReload reads the device info again instead of the cached copy.
     */
    public static DeviceIdSource get(Context context, boolean forceReload) {
        return new DeviceIdSource(XDeviceInfo.syncGet(context, forceReload));
    }

    /**
     * Reads the keystore type without waiting on any service.
     */
    public static DeviceIdMode getIdMode() {
        return DeviceIdMode.of(XDeviceInfo.getKeyStoreTypeUnblocking());
    }
}
