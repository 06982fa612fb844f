/*
 * String constants used as lookup keys, grouped by topic: the find-feature guide, welcome page and
 * compliance, CTA agreement, location and identity sharing, screen on and off times, last map
 * choice, first run, and device identity and JSON data.
 */
package app.prefs2;

public class PrefKeys {
    /**
     * Changing any value here makes lookups through the constant miss anything kept under the old
     * string.
     */
    public static final String KEY_GUIDE_OPEN_FIND = "key_guide_user_open_find";
    public static final String KEY_FIND_WELCOME_SHOWN = "key_user_enter_find_welcome_page";
    public static final String KEY_FIND_COMPLIANCE_AGREED = "key_user_agree_find_compliance_permission";

    /**
     * Agreement and non-agreement have separate keys, so each can be written or read on its own.
     */
    public static final String KEY_CTA_AGREED = "key_cta_status_user_agree";
    public static final String KEY_CTA_NOT_AGREED = "key_cta_status_user_not_agree";

    public static final String KEY_SHARE_LOCATION_STATUS = "key_user_share_location_status";
    public static final String KEY_SHARE_USER_NAME = "key_user_share_user_name";
    public static final String KEY_SHARE_DEVICE_INFO = "key_user_share_device_info";
    public static final String KEY_MESSAGE_LOCATION_TIME = "key_user_message_location_time";


    public static final String KEY_SCREEN_ON_TIME = "key_screen_on_time";
    public static final String KEY_SCREEN_OFF_TIME = "key_screen_off_time";
    public static final String KEY_LAST_MAP_CHOICE = "key_user_last_choice_map";

    public static final String KEY_APP_FIRST_RUN="key_app_first_run";

    public static final String KEY_LYR_DEVICE_ID = "key_lyr_device_id";
    public static final String KEY_SUPPORT_THING = "key_support_thing";
    public static final String KEY_DEVICE_NAME = "key_device_name";
    public static final String KEY_JSON_PHONE = "key_json_phone";
    public static final String KEY_JSON_WATCH = "key_json_watch";
}
