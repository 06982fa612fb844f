/*
 * Stores an on/off advertising status under one shared-preferences key as the string "ON" or
 * "OFF".
 */
package app.passport;

import android.content.Context;

import app.prefs.SharedPrefs;

public class PassportAdPrefs {
    public static final String AD_STATUS_KEY = "passport_ad_status";
    public static final String STATUS_ON = "ON";
    public static final String STATUS_OFF = "OFF";

    public static void putAdStatus(Context context, String status) {
        SharedPrefs.putString(context, AD_STATUS_KEY, status);
    }

    /**
     * Maps true to "ON" and false to "OFF".
     */
    public static void setAdEnabled(Context context, boolean enabled) {
        putAdStatus(context, enabled ? STATUS_ON : STATUS_OFF);
    }

    public static void clearAdStatus(Context context) {
        SharedPrefs.putString(context, AD_STATUS_KEY, null);
    }
}
