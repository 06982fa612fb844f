package com.xiaomi.micloudsdk.sync;

import android.net.Uri;

/**
 * Constants and URIs for brivator sync statistics.
 */
public class SyncStatContract {
    /**
     * The authority for the sync stat provider.
     */
    public static final String AUTHORITY = "com.miui.cloudservice.StatProvider";

    /**
     * Constants for the sub path.
     */
    public static final String PATH_OPEN_SYNC_RESULT = "open_sync_result";

    public static final String PATH_OPEN_SYNC_PHONE_STATE = "open_sync_phone_state";

    /**
     * Sub path for time consumed statistics, combined into URI_OPEN_SYNC_TIME_CONSUME the same way
     * as the other paths. As a compile-time constant, it is inlined into callers. Callers built
     * against the old value keep the old string until they are rebuilt.
     */
    public static final String PATH_OPEN_SYNC_TIME_CONSUME = "open_sync_time_consume";

    /**
     * Key for the sync reason.
     */
    public static final String KEY_SYNC_REASON = "stat_key_sync_reason";

    /**
     * Key for the sync authority.
     */
    public static final String KEY_SYNC_AUTHORITY = "stat_key_sync_authority";

    /**
     * Key for the sync result.
     */
    public static final String KEY_SYNC_SUCCESSFUL = "stat_key_sync_successful";

    /**
     * Key for the time the sync took.
     */
    public static final String KEY_SYNC_TIME_CONSUME = "stat_key_sync_time_consume";

    /**
     * Key for the sync start state.
     */
    public static final String KEY_SYNC_START = "stat_key_sync_start";

    /**
     * Key for the sync start time in milliseconds.
     */
    public static final String KEY_SYNC_TIME_START_IN_MILLIS = "stat_key_sync_time_start_in_millis";

    /**
     * Key for the sync end time in milliseconds.
     */
    public static final String KEY_SYNC_TIME_END_IN_MILLIS = "stat_key_sync_time_end_in_millis";

    /**
     * Key for the unsynced count before sync.
     */
    public static final String KEY_UNSYNCED_COUNT_BEFORE_SYNC = "stat_key_unsynced_count_before_sync";

    /**
     * Key for the unsynced count after sync.
     */
    public static final String KEY_UNSYNCED_COUNT_AFTER_SYNC = "stat_key_unsynced_count_after_sync";

    /**
     * Key for the retry state.
     */
    public static final String KEY_SYNC_RETRY = "stat_key_sync_retry";

    /**
     * Key for ignoring the temperature setting.
     */
    public static final String KEY_IGNORE_TEMPERATURE = "brivator_ignore_temperature";

    /**
     * Key for ignoring the wifi settings.
     */
    public static final String KEY_IGNORE_WIFI_SETTINGS = "brivator_ignore_wifi_settings";

    /**
     * Key for ignoring a low battery.
     */
    public static final String KEY_IGNORE_BATTERY_LOW = "brivator_ignore_battery_low";

    /**
     * Key for a forced sync.
     */
    public static final String KEY_FORCE = "brivator_force";

    /**
     * The value of the error. Represents the default unknown error.
     */
    public static final String ERROR_DEFAULT = "default_error";

    /**
     * The value of the error. Represents no error.
     */
    public static final String ERROR_NONE = "no_error";

    /**
     * URI for the sync result.
     */
    public static final Uri URI_OPEN_SYNC_RESULT = Uri.parse("content://" + AUTHORITY + "/" +
            PATH_OPEN_SYNC_RESULT);

    /**
     * URI for the sync phone state.
     */
    public static final Uri URI_OPEN_SYNC_PHONE_STATE = Uri.parse("content://" + AUTHORITY + "/" +
            PATH_OPEN_SYNC_PHONE_STATE);

    /**
     * URI for the sync time consumed.
     */
    public static final Uri URI_OPEN_SYNC_TIME_CONSUME = Uri.parse("content://" + AUTHORITY + "/" +
            PATH_OPEN_SYNC_TIME_CONSUME);
}
