/*
 * Decides whether the running device is a foldable by testing the build product name against a
 * fixed set, then trying three reflection probes of vendor or hidden system classes. isFoldable
 * joins the checks with short-circuit ||, so a later probe runs only when every earlier check
 * failed. Each probe turns the reflection failures it catches into false, so on devices without
 * those classes it simply falls through to the next check.
 */
package app.util5;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class FoldableDeviceUtil {
    // Build.PRODUCT values treated as foldable devices
    public static final Set<String> FOLDABLE_PRODUCTS = new HashSet<String>();
    static {
        FOLDABLE_PRODUCTS.add("EVR-L29");
        FOLDABLE_PRODUCTS.add("TET-AN00");
        FOLDABLE_PRODUCTS.add("ALT-AL00");
        FOLDABLE_PRODUCTS.add("TAH-AN00m");
        FOLDABLE_PRODUCTS.add("PAL-AL00");
        FOLDABLE_PRODUCTS.add("FRI-AN00");
        FOLDABLE_PRODUCTS.add("FRI-AN10");

        FOLDABLE_PRODUCTS.add("zodiaczc");
        FOLDABLE_PRODUCTS.add("victoryzc");
        FOLDABLE_PRODUCTS.add("v2qzc");
        FOLDABLE_PRODUCTS.add("e4qzc");

        // Each product name is its own entry, matched against Build.PRODUCT as a whole string.
        FOLDABLE_PRODUCTS.add("winnerltexx");
        FOLDABLE_PRODUCTS.add("winnerxks");
        // One entry per product name.
        FOLDABLE_PRODUCTS.add("f2qksx");
        FOLDABLE_PRODUCTS.add("f2qxeea");
        FOLDABLE_PRODUCTS.add("f2qxxx");
        FOLDABLE_PRODUCTS.add("f2qsqw");
        FOLDABLE_PRODUCTS.add("q2qcsx");
        FOLDABLE_PRODUCTS.add("q2qksx");
        FOLDABLE_PRODUCTS.add("q2qsqw");
        FOLDABLE_PRODUCTS.add("q2quew");
        FOLDABLE_PRODUCTS.add("q2qxeea");
        FOLDABLE_PRODUCTS.add("q2qxxx");
        FOLDABLE_PRODUCTS.add("SCG11_jp_kdi");
        FOLDABLE_PRODUCTS.add("SC-55B");
        FOLDABLE_PRODUCTS.add("q4qcsx");
        FOLDABLE_PRODUCTS.add("q4qksx");
        FOLDABLE_PRODUCTS.add("q4qsqw");
        FOLDABLE_PRODUCTS.add("q4quew");
        FOLDABLE_PRODUCTS.add("q4qxeea");
        FOLDABLE_PRODUCTS.add("q4qxxx");
        FOLDABLE_PRODUCTS.add("q4qzhx");
        FOLDABLE_PRODUCTS.add("SC-55C");

        FOLDABLE_PRODUCTS.add("SCG16_jp_kdi");
    }


    /**
     * The set lookup runs first because it needs no reflection; true is returned as soon as any
     * check succeeds.
     */
    public static boolean isFoldable() {
        return FOLDABLE_PRODUCTS.contains(Build.PRODUCT) || hasOplusFoldFeature() || isFtFoldable() || hasXiaomiFoldDisplay();
    }

    public static boolean hasOplusFoldFeature() {
        Class<?> clazz;
        try {
            // If the class is absent, Class.forName throws ClassNotFoundException, which is caught
            // below and leads to false.
            clazz = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            final Method getInstance = clazz.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver.
            Object featureManager = getInstance.invoke(null);

            // getDeclaredMethod finds only a method declared on this class itself, not one it
            // inherits.
            Method hasFeature = clazz.getDeclaredMethod("hasFeature", String.class);
            Object o = hasFeature.invoke(featureManager, "oplus.hardware.type.fold");

            // A null or non-Boolean result skips this return and ends in false.
            if (o instanceof Boolean) {
                return (Boolean) o;
            }
        } catch (ClassNotFoundException e) {
            //ignore
        } catch (NoSuchMethodException e) {
            //ignore
        } catch (InvocationTargetException e) {
            //ignore
        } catch (IllegalAccessException e) {
            //ignore
        }
        return false;
    }

    public static boolean isFtFoldable() {
        try {
            Class clazz = Class.forName("android.util.FtDeviceInfo");
            Method method = clazz.getMethod("getDeviceType");
            // getDeviceType is looked up as a public method and called with the Class object as
            // the receiver, which invoke ignores for a static method.
            Object deviceType = method.invoke(clazz);
            // Calling equals on the literal makes a null or non-String result yield false.
            return "foldable".equals(deviceType);
        } catch (Exception e) {
            return false;
        }

    }

    public static boolean hasXiaomiFoldDisplay() {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            // Reads an integer system property through the hidden SystemProperties.getInt with
            // default 0, so an unset property gives 0; the cast unboxes the returned Integer.
            int type = (int)clazz.getMethod("getInt", String.class, int.class)
                    .invoke(clazz,"persist.sys.muiltdisplay_type",0);
            // Only the value 2 counts as foldable; the default 0 and every other value yield
            // false.
            return type == 2;
        } catch (Exception e) {
            return false;
        }
    }
}
