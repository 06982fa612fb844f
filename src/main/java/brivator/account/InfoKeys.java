/*
 * String constants that name keys for device, model, capability, status and URL parameter entries;
 * the class holds no logic.
 */
package brivator.account;

public class InfoKeys {
    public static final String MODEL = "model";
    public static final String DEVICE_NAME = "deviceName";
    public static final String OS_VERSION = "osVersion";
    public static final String CAPABILITY = "capability";
    public static final String PHONE_INFO = "_phoneInfo";
    public static final String DEV_ID = "devId";
    public static final String STATUS_BRIVATOR = "status_brivator";

    /**
     * Deprecated, but still defined so that existing references to this key keep compiling.
     */
    @Deprecated
    public static final String TRUST_DEVICE = "trust_device";

    public static final String MODEL_INFO = "model_info";

    public static final String BRIVATOR_FIND = "brivatorFind";

    public static final String URL_PARAM = "urlParam";
}
