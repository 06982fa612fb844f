/*
 * Classifies the device as pad, fold-phone or phone, with a normal or large size, by reading a
 * platform tablet flag and a multi-display system property through reflection. When the platform
 * Build class is absent, both type and size are reported as unknown.
 */
package brivator.account;

import android.content.Context;
import android.content.res.Configuration;

import app.bluetooth.ReflectUtils;
import util.common.AppLog;

/**
 * DeviceType 封装了设备的类型和屏幕大小
 */
public class DeviceType {
    //phone, pad, fold-phone
    public final String type;
    //normal, large
    public final String size;

    public static final String PHONE_TYPE = "phone";
    public static final String PAD_TYPE = "pad";
    public static final String FOLD_PHONE_TYPE = "fold-phone";
    public static final String UNKNOWN_TYPE = "unknown";

    public static final String NORMAL_SIZE = "normal";
    public static final String LARGE_SIZE = "large";
    public static final String UNKNOWN_SIZE = "unknown";

    public static final String TAG = "DeviceConfig";

    public DeviceType(String type, String size) {
        this.type = type;
        this.size = size;
    }

    public static DeviceType detect(Context context) {
        try {
            Class buildClz = Class.forName("miui.os.Build");
            Object tabletObj = ReflectUtils.getStaticField(buildClz, "IS_TABLET");
            boolean tablet = (boolean) tabletObj;
            // A tablet is reported as pad with large size without looking at the display property
            // or the screen configuration.
            if (tablet) {
                return new DeviceType(PAD_TYPE, LARGE_SIZE);
            }
            Object objType = ReflectUtils.invokeStatic("android.os.SystemProperties", "getInt", "persist.sys.muiltdisplay_type", 0);

            //多屏类型为 2 时按折叠屏处理
            if (objType != null && (Integer) objType == 2) {
                Configuration config = context.getResources().getConfiguration();
                String size = LARGE_SIZE;
                // On a fold-phone the size follows the current screen layout: only a layout size
                // bucket of exactly LARGE gives large, so XLARGE or NORMAL both give normal.
                if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    size = NORMAL_SIZE;
                }
                return new DeviceType(FOLD_PHONE_TYPE, size);
            } else {
                return new DeviceType(PHONE_TYPE, NORMAL_SIZE);
            }
        } catch (ClassNotFoundException e) {
            AppLog.i(TAG, e);
            return new DeviceType(UNKNOWN_TYPE, UNKNOWN_SIZE);
        }
    }
}
