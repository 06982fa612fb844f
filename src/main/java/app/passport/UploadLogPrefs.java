package app.passport;

import android.content.Context;

import app.prefs.SharedPrefs;

import app.upload.UploadConfig;

public class UploadLogPrefs {
    public static final String LAST_STATUS_PREF_KEY = "upload_log_pref_last_status_for_passport";
    public static final String LOG_PREF_KEY = "upload_log_pref";

    // Saves the current upload status, then switches uploading off when the config asks for it.
    public static void backupLastStatus(Context context, UploadConfig uploadConfig) {
        // Copies the current status, or -1 when none was ever set, so restore can put back an
        // unset state.
        SharedPrefs.putInt(context, LAST_STATUS_PREF_KEY, SharedPrefs.getInt(context, LOG_PREF_KEY, -1));
        if (uploadConfig.disableLogUpload) {
            SharedPrefs.putInt(context, LOG_PREF_KEY, 0);
        }
    }

    // Puts the saved status back unless the status was changed to 1 in the meantime.
    public static void restoreLastStatus(Context context) {
        int lastStatus = SharedPrefs.getInt(context, LAST_STATUS_PREF_KEY, -1);
        int currentStatus = SharedPrefs.getInt(context, LOG_PREF_KEY, lastStatus);
        // A later change to 1 is kept; any other differing value, including 0 written by backup,
        // is overwritten with the saved one.
        if (lastStatus != currentStatus && currentStatus != 1) {
            SharedPrefs.putInt(context, LOG_PREF_KEY, lastStatus);
        }
    }
}
