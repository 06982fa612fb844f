package com.zenlero.continuity.weltara.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

import java.util.Objects;

import common.SystemProperties2;

/**
 * UI Mode Utils
 */
@Keep
public final class UIModeUtils {

    private UIModeUtils() {
    }


    /**
     * Phone UI Mode
     */
    public static final String UI_MODE_TYPE_PHONE = "phone";
    /**
     * Tablet UI Mode
     */
    public static final String UI_MODE_TYPE_TABLET = "tablet";
    /**
     * Desk UI Mode
     */
    public static final String UI_MODE_TYPE_DESK = "desk";
    /**
     * Car UI Mode
     */
    public static final String UI_MODE_TYPE_CAR = "car";
    /**
     * Watch UI Mode
     */
    public static final String UI_MODE_TYPE_WATCH = "watch";
    /**
     * Sound UI Mode
     */
    public static final String UI_MODE_TYPE_SOUND = "sound";
    /**
     * TV UI Mode
     */
    public static final String UI_MODE_TYPE_TELEVISION = "tv";
    /**
     * Normal UI Mode
     */
    public static final String UI_MODE_TYPE_NORMAL = "normal";
    /**
     * Unknown UI Mode
     */
    public static final String UI_MODE_TYPE_UNKNOWN = "unknown";


    /**
     * is specify UI Mode
     *
     * @param context Internal App Context
     * @param uimode  UI Mode
     * @return is specify
     */
    public static boolean is(@NonNull final Context context, @NonNull final String uimode) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(uimode);
        // Compares against the cached mode, so the first context passed to uiMode decides the
        // answer for all later callers.
        return uimode.equals(UIModeUtils.uiMode(context));
    }

    /**
     * is TABLE mode
     *
     * @param context Internal App Context
     * @return is TABLE mode
     */
    public static boolean isTablet(@NonNull final Context context) {
        return is(context, UI_MODE_TYPE_TABLET);
    }

    /**
     * is PHONE mode
     *
     * @param context Internal App Context
     * @return is PHONE mode
     */
    public static boolean isPhone(@NonNull final Context context) {
        return is(context, UI_MODE_TYPE_PHONE);
    }

    /**
     * is DESK mode
     *
     * @param context Internal App Context
     * @return is DESK mode
     */
    public static boolean isDesk(@NonNull final Context context) {
        return is(context, UI_MODE_TYPE_DESK);
    }

    /**
     * is CAR mode
     *
     * @param context Internal App Context
     * @return is CAR mode
     */
    public static boolean isCar(@NonNull final Context context) {
        return is(context, UI_MODE_TYPE_CAR);
    }

    /**
     * is WATCH mode
     *
     * @param context Internal App Context
     * @return is WATCH mode
     */
    public static boolean isWatch(@NonNull final Context context) {
        return is(context, UI_MODE_TYPE_WATCH);
    }

    /**
     * is SOUND mode
     *
     * @param context Internal App Context
     * @return is SOUND mode
     */
    public static boolean isSound(@NonNull final Context context) {
        return is(context, UI_MODE_TYPE_SOUND);
    }

    /**
     * is TV mode
     *
     * @param context Internal App Context
     * @return is TV mode
     */
    public static boolean isTV(@NonNull final Context context) {
        return is(context, UI_MODE_TYPE_TELEVISION);
    }


    private static String sUiModeType = null;

    /**
     * get UI Mode Type
     *
     * @param context Internal App Context
     * @return UI Mode Type
     */
    @NonNull
    public static String uiMode(@NonNull final Context context) {
        Objects.requireNonNull(context);
        // The first resolved mode is cached for the process lifetime, so later calls ignore the
        // context and any property changes.
        if (!TextUtils.isEmpty(sUiModeType)) {
            return sUiModeType;
        }
        // Order matters: a device matching several checks takes the first branch, so a MIUI phone
        // build is never reported as a speaker, TV or car.
        if (UIModeUtils.isMiPhone()) {
            sUiModeType = UI_MODE_TYPE_PHONE;
        } else if (UIModeUtils.isTablet()) {
            sUiModeType = UI_MODE_TYPE_TABLET;
        } else if (UIModeUtils.isXiaoAiTongXue()) {
            sUiModeType = UI_MODE_TYPE_SOUND;
        } else if (UIModeUtils.isMiTv()) {
            sUiModeType = UI_MODE_TYPE_TELEVISION;
        } else if (UIModeUtils.isMiAutomotive(context)) {
            sUiModeType = UI_MODE_TYPE_CAR;
        } else {
            // Desk, watch and normal are never produced here, so isDesk and isWatch always return
            // false unless this cache is set elsewhere.
            sUiModeType = UI_MODE_TYPE_UNKNOWN;
        }
        return sUiModeType;
    }


    /**
     * Whether the build characteristics mark the device as a tablet
     * @return true for a tablet build
     */
    private static boolean isTablet() {
        final String characteristics = SystemProperties2.get("ro.build.characteristics");
        // Substring match, so any characteristics value containing "tablet" counts, for example
        // "tablet,nosdcard".
        return characteristics != null && characteristics.contains(UI_MODE_TYPE_TABLET);
    }

    /**
     * Whether the device declares the automotive system feature
     * @return true for an automotive device
     */
    private static boolean isMiAutomotive(@NonNull final Context context) {
        // Asks the package manager, so this is the only check that needs the context.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
    }

    /**
     * Whether a MIUI version code is set and the device is not a tablet
     * @return true for a phone
     */
    private static boolean isMiPhone() {
        // Excludes tablets so a tablet that also sets the version code falls through to the tablet
        // branch instead of being reported as a phone.
        return !TextUtils.isEmpty(SystemProperties2.get("ro.miui.ui" +
                ".version.code")) && !isTablet();
    }

    /**
     * Whether the build characteristics mark the device as a TV
     * @return true for a TV build
     */
    private static boolean isMiTv() {
        final String characteristics = SystemProperties2.get("ro.build.characteristics");
        // Substring match on "tv", so any characteristics value containing those two letters
        // counts as a TV.
        return characteristics != null && characteristics.contains(UI_MODE_TYPE_TELEVISION);
    }

    /**
     * Whether the product brand names a XiaoAiTongXue speaker
     * @return true for a speaker
     */
    private static boolean isXiaoAiTongXue() {
        final String brandName = SystemProperties2.get("ro.product.brand");
        // Case-sensitive substring match on the brand property; a missing property yields false.
        return brandName != null && brandName.contains("XiaoAiTongXue");
    }
}
