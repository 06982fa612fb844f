/*
 * Reports whether the device is a flip device by calling a framework method through reflection,
 * and returns false whenever the class, method or call cannot be used.
 */
package com.xiaomi.finddevice.v2.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class DeviceUtils {

    // Looked up by reflection because the MIUI framework class may be absent
    public static boolean isFlipDevice() {
        boolean isFlip = false;
        try {
            Class clz = Class.forName("miui.util.MiuiMultiDisplayTypeInfo");
            Method method = clz.getMethod("isFlipDevice");
            // Invoke ignores the receiver for a static method.
            Object object = method.invoke(clz);
            // A null or non-Boolean result leaves the false default.
            if (object instanceof Boolean) {
                isFlip = (boolean) object;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return isFlip;
    }

}
