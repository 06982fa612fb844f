/*
 * Permission name strings kept as constants, so code can refer to each permission by field instead
 * of repeating its literal text.
 */
package com.xiaomi.finddevice;

public final class Manifest {

    /**
     * Nested holder for the permission strings; the values do not share one prefix, so the field
     * name alone does not give the full string.
     */
    public static final class permission {
        public static final String AccessFindDevice = "miui.cloud.finddevice.AccessFindDevice";

        public static final String ControlKeyguard = "miui.cloud.finddevice.ControlKeyguard";

        public static final String MIPUSH_RECEIVE = "com.xiaomi.finddevice.permission.MIPUSH_RECEIVE";

        public static final String ManageFindDevice = "miui.cloud.finddevice.ManageFindDevice";

        public static final String Notification = "miui.cloud.finddevice.Notification";

        public static final String RECEIVE_COMMAND = "miui.cloud.finddevice.RECEIVE_COMMAND";

        public static final String SEND_COMMAND = "miui.cloud.finddevice.SEND_COMMAND";

        public static final String ACCESS_SECURITY_DEVICE_CREDENTIAL = "com.xiaomi.permission.ACCESS_SECURITY_DEVICE_CREDENTIAL";

        public static final String fdpp = "com.xiaomi.permission.fdpp";
    }
}
