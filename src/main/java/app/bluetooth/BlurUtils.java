/*
 * Applies a view's background blur by looking up View methods by name through reflection, with one
 * reflective call per setter. applyBackgroundBlur is the entry point. It clears earlier blend
 * colors, sets the radius and modes, enables pass-window blur, then adds the blend colors from a
 * resource array. Each helper catches its own reflection failures and only logs them, so a missing
 * method skips that step and later steps still run.
 */
package app.bluetooth;

import android.content.Context;
import android.os.SystemProperties;
import android.view.View;

import androidx.annotation.FloatRange;

import app.proxy.Logger;

import java.lang.reflect.InvocationTargetException;

/**
 * Reflection helpers for the MIUI background blur methods on {@link View}.
 */
public class BlurUtils {
    public static final String TAG = "BlurUtils";

    /**
     * Reads the boolean system property and falls back to false when it is unset or not a boolean.
     */
    public static boolean isBackgroundBlurSupported() {
        return SystemProperties.getBoolean("persist.sys.background_blur_supported", false);
    }

    /**
     * radius is in dp, and id names an integer-array resource of (color, mode) pairs that are
     * added at full alpha.
     */
    public static void applyBackgroundBlur(Context context, View view, float radius, int id) {
        // Clearing comes before the additions below because setBackgroundBlendColors only adds
        // colors and never removes any.
        clearBackgroundBlendColor(view);
        setBackgroundBlurRadius(view, dipToPx(context, radius));
        setViewBlurMode(view, 1);
        enablePassWindowBlur(view, true);
        setBackgroundBlendColors(view, context.getResources().getIntArray(id), 1.0f);
    }

    public static void enablePassWindowBlur(View view, boolean isEnable) {
        try {
            // The method is looked up on every call; when it is absent, NoSuchMethodException is
            // logged and swallowed like the other reflection failures.
            Class.forName("android.view.View").getMethod("setPassWindowBlurEnabled", Boolean.TYPE).invoke(view, Boolean.valueOf(isEnable));
            Logger.log(TAG, "setPassWindowBlurEnabled");
        } catch (ClassNotFoundException e) {
            Logger.log("ClassNotFoundException", "ClassNotFoundException" + e);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.log(TAG, "Exception" + e);
        }
    }

    public static void setViewBlurMode(View view, int mode) {
        try {
            Class.forName("android.view.View").getMethod("setMiViewBlurMode", Integer.TYPE).invoke(view, Integer.valueOf(mode));
        } catch (ClassNotFoundException e) {
            Logger.log(TAG, "ClassNotFoundException" + e);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.log(TAG, "Exception" + e);
        }
    }

    public static void setBackgroundBlurRadius(View view, int radius) {
        try {
            Class<?> cls = Class.forName("android.view.View");
            // The background blur mode is set to 1 before the radius, so every radius update also
            // sets that mode again.
            cls.getMethod("setMiBackgroundBlurMode", Integer.TYPE).invoke(view, 1);
            cls.getMethod("setMiBackgroundBlurRadius", Integer.TYPE).invoke(view, Integer.valueOf(radius));
        } catch (ClassNotFoundException e) {
            Logger.log(TAG, "ClassNotFoundException" + e);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.log(TAG, "Exception" + e);
        }
    }

    /**
     * The array holds pairs of (color, blend mode); the alpha of each color is scaled by {@code alpha}.
     */
    public static void setBackgroundBlendColors(View view, int[] blendColors, @FloatRange(from = 0.0d, to = 1.0d) float alpha) {
        // Walks blendColors.length / 2 pairs, so an odd-length array drops its last entry; for
        // example, length 5 uses indices 0,1 and 2,3.
        int index = 0;
        while (index < blendColors.length / 2) {
            int colorIndex = index * 2;
            int color = blendColors[colorIndex];
            if (alpha != 1.0f) {
                // The mask undoes sign extension from the shift; for example, 0x80FF0000 with
                // alpha 0.5 gives 128, scaled to 64, and is rebuilt as 0x40FF0000 with the RGB
                // bits kept.
                int colorAlpha = (color >> 24) & 0xff;
                int scaledAlpha = (int) (colorAlpha * alpha);
                color = (scaledAlpha << 24) | (color & 0x00ffffff);
            }
            Logger.debug(TAG, " setMiBackgroundBlendColors " + color + "   " + blendColors[colorIndex + 1]);
            addBackgroundBlendColor(view, color, blendColors[colorIndex + 1]);
            index++;
        }
    }

    public static void addBackgroundBlendColor(View view, int color, int mode) {
        try {
            Class.forName("android.view.View").getMethod("addMiBackgroundBlendColor", Integer.TYPE, Integer.TYPE).invoke(view, Integer.valueOf(color), Integer.valueOf(mode));
        } catch (ClassNotFoundException e) {
            Logger.log(TAG, "ClassNotFoundException" + e);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.log(TAG, "Exception" + e);
        }
    }

    public static void clearBackgroundBlendColor(View view) {
        try {
            Class.forName("android.view.View").getMethod("clearMiBackgroundBlendColor", new Class[0]).invoke(view, new Object[0]);
        } catch (ClassNotFoundException e) {
            Logger.log(TAG, "ClassNotFoundException" + e);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.log(TAG, "Exception" + e);
        }
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive values to the nearest integer; for
        // example, 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) ((dip * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
