/*
 * Holds the shared vocabulary that components use to talk through intents: action names, extra and
 * key names, category strings, a few single-bit flags and plain numeric and boolean values. Intent
 * routing and Bundle lookups compare strings exactly, so senders and receivers stay in step only
 * if both read these fields instead of retyping the text. Every field is a compile-time constant,
 * so the class keeps no state and needs no call order. The one method builds a fresh intent for
 * the memory-check service action, limited to a single package.
 */
package intents;

import android.content.Intent;

/**
 * Declares only static members on top of IntentBase, so callers reach them through the class name
 * and have no need for an instance. The String and int fields are compile-time constants, so javac
 * copies their values into each class that uses them. After a value changes, every such class must
 * be recompiled, or it keeps the old text.
 */
public class MiuiIntents extends IntentBase {
    /**
     * Single-bit masks with values 1, 2, 4, 8 and 16 that can be combined with OR and tested with
     * AND. For example, optionOne | optionFour gives 5, (5 & optionFour) != 0 is true, and (5 &
     * optionTwo) is 0.
     */
    public static final int optionOne = 1 << 0;
    public static final int optionTwo = 1 << 1;
    public static final int optionFour = 1 << 2;
    public static final int optionEight = 1 << 3;
    public static final int optionSixteen = 1 << 4;
    /**
     * bitTwo equals optionTwo (2), so a flag word cannot show which of the two names set that bit.
     * The same holds for bitFour, bitEight and bitSixteen against optionFour, optionEight and
     * optionSixteen.
     */
    public static final int bitTwo = 1 << 1;
    public static final int bitFour = 1 << 2;
    /**
     * bitFourPad has the same value 4 as bitFour and optionFour, so (flags & bitFourPad) != 0 is
     * also true when either of the others was set.
     */
    public static final int bitFourPad = 1 << 2;
    public static final int bitEight = 1 << 3;
    public static final int bitSixteen = 1 << 4;
    /**
     * No field here uses 32 (1 << 5); the sequence goes from bitSixteen straight to bitSixtyFour,
     * and bitTwoFiftySix (1 << 8) is the highest mask.
     */
    public static final int bitSixtyFour = 1 << 6;
    public static final int bitOneTwentyEight = 1 << 7;
    public static final int bitTwoFiftySix = 1 << 8;
    /**
     * The named int values -1, 0, 1 and 1000 are constant expressions, so they can serve as case
     * labels in a switch as well as arguments.
     */
    public static final int minusOneValue = -1;
    public static final int zeroValue = 0;
    public static final int oneValue = 1;
    public static final int thousandValue = 1000;
    /**
     * defaultTimeout holds 0 and is the only long field in the class.
     */
    public static final long defaultTimeout = 0;
    public static final boolean falseValue = false;
    public static final boolean trueValue = true;
    /**
     * Category strings are added with addCategory. When an activity intent is resolved, every
     * category on the intent must appear in the target's filter, so adding one of these narrows
     * the set of matches.
     */
    public static final String sysappSystemCategory = "miui.intent.category.SYSAPP_SYSTEM";
    public static final String sysappToolCategory = "miui.intent.category.SYSAPP_TOOL";
    public static final String sysappRecommendCategory = "miui.intent.category.SYSAPP_RECOMMEND";

    /**
     * Action names and extra keys are compared by exact, case-sensitive string equality, so a
     * sender and a receiver interoperate only when both use identical text. The pairs in this
     * block follow an ACTION_x / EXTRA_x naming pattern, but no code ties each extra to its
     * action.
     */
    public static final String ACTION_SOC_DECIMAL = "miui.intent.action.ACTION_SOC_DECIMAL";
    public static final String EXTRA_SOC_DECIMAL = "miui.intent.extra.soc_decimal";
    public static final String ACTION_SOC_DECIMAL_RATE = "miui.intent.action.ACTION_SOC_DECIMAL_RATE";
    public static final String EXTRA_SOC_DECIMAL_RATE = "miui.intent.extra.soc_decimal_rate";

    public static final String ACTION_HVDCP_TYPE = "miui.intent.action.ACTION_HVDCP_TYPE";
    public static final String EXTRA_HVDCP_TYPE = "miui.intent.extra.hvdcp_type";

    public static final String ACTION_QUICK_CHARGE_TYPE = "miui.intent.action.ACTION_QUICK_CHARGE_TYPE";
    public static final String EXTRA_QUICK_CHARGE_TYPE = "miui.intent.extra.quick_charge_type";

    public static final String ACTION_WIRELESS_TX_TYPE = "miui.intent.action.ACTION_WIRELESS_TX_TYPE";
    public static final String EXTRA_WIRELESS_TX_TYPE = "miui.intent.extra.wireless_tx_type";

    public static final String ACTION_SHUTDOWN_DELAY = "miui.intent.action.ACTION_SHUTDOWN_DELAY";
    public static final String EXTRA_SHUTDOWN_DELAY = "miui.intent.extra.shutdown_delay";

    /**
     * Two trigger actions are followed by two upper-case extra keys, unlike the lower-case extra
     * keys above. Because keys are case-sensitive, usb_liquid_detection would not find a value
     * stored under EXTRA_USB_LIQUID_DETECTION.
     */
    public static final String ACTION_LIQUID_DETECTION_TRIGGER = "miui.intent.action.ACTION_LIQUID_DETECTION_TRIGGER";
    public static final String ACTION_CONNECTOR_HEALTH_TRIGGER = "miui.intent.action.ACTION_CONNECTOR_HEALTH_TRIGGER";
    public static final String EXTRA_USB_LIQUID_DETECTION = "miui.intent.extra.USB_LIQUID_DETECTION";
    public static final String EXTRA_USBCONNECTOR_HEALTH = "miui.intent.extra.USBCONNECTOR_HEALTH";

    public static final String ACTION_WIRELESS_POSITION = "miui.intent.action.ACTION_WIRELESS_POSITION";
    public static final String EXTRA_WIRELESS_POSITION = "miui.intent.extra.wireless_position";

    public static final String ACTION_CHANGE_AUTO_DISABLE_BTN_STATUS = "miui.intent.action.CHANGE_AUTO_DISABLE_BTN_STATUS";

    public static final String ACTION_POWER_MANAGER = "miui.intent.action.POWER_MANAGER";

    public static final String ACTION_APP_SETTINGS = "miui.intent.action.APP_SETTINGS";

    public static final String ACTION_APP_SETTINGS_SHORTCUT = "miui.intent.action.APP_SETTINGS_SHORTCUT";

    public static final String ACTION_CHECK_ACCESS_CONTROL = "miui.intent.action.CHECK_ACCESS_CONTROL";

    /**
     * The prefix is part of the compared string. A filter listing the CHECK_ACCESS_CONTROL form
     * above never matches this android.app.action form, and each string must be declared
     * separately.
     */
    public static final String ACTION_CHECK_ACCESS_CONTROL_PAD = "android.app.action.CHECK_ACCESS_CONTROL_PAD";

    public static final String ACTION_CONFIRM_ACCESS_CONTROL = "android.app.action.CONFIRM_ACCESS_CONTROL";

    public static final String ACTION_ACCESS_CONTROL_CHANGED = "android.intent.action.ACCESS_CONTROL_CHANGED";

    public static final String ACTION_CHECK_ALLOW_START_ACTIVITY = "android.app.action.CHECK_ALLOW_START_ACTIVITY";

    public static final String ACTION_CHECK_ALLOW_START_ACTIVITY_PAD = "android.app.action.CHECK_ALLOW_START_ACTIVITY_PAD";

    public static final String ACTION_ACCESS_WINDOW_CALL_ACTIVITY = "com.miui.gamebooster.action.ACCESS_WINDOWCALLACTIVITY";

    public static final String ACTION_CROP_SET_WALLPAPER = "android.intent.action.CROP_SET_WALLPAPER";

    public static final String ACTION_CROP_SET_LOCKSCREEN_WALLPAPER = "android.intent.action.CROP_SET_LOCKSCREEN_WALLPAPER";

    public static final String ACTION_SWITCH_TO_WIFI = "miui.intent.action.SWITCH_TO_WIFI";

    public static final String ACTION_CONNECTIVITY_CHANGED = "miui.intent.action.CONNECTIVITY_CHANGED";

    public static final String ACTION_LICENSE_MANAGER = "miui.intent.action.LICENSE_MANAGER";

    public static final String ACTION_LOW_MEMORY_GARBAGE_DEEPCLEAN = "miui.intent.action.LOW_MEMORY_GARBAGE_DEEPCLEAN";

    /**
     * EXTRA_NEED_UPDATE_APP_COUNT has no namespace prefix. If it is read with getIntExtra, a
     * missing key or a value stored under another type yields the default that the reader passes
     * in.
     */
    public static final String ACTION_APP_UPDATE_CHECKED = "com.xiaomi.market.action.APP_UPDATE_CHECKED";

    public static final String EXTRA_NEED_UPDATE_APP_COUNT = "extra_need_update_app_count";

    public static final String ACTION_CHANGE_POWER_SAVE_MODE = "miui.intent.action.CHANGE_POWER_SAVE_MODE";

    /**
     * POWER_SAVE_MODE_OPEN_KEY is a bare upper-case key. Nothing in this class ties it to either
     * of the neighbouring power-save actions.
     */
    public static final String POWER_SAVE_MODE_OPEN_KEY = "POWER_SAVE_MODE_OPEN";

    public static final String ACTION_POWER_SAVE_MODE_CHANGED = "miui.intent.action.POWER_SAVE_MODE_CHANGED";

    public static final String ACTION_POWER_MODE_CHANGE = "miui.intent.action.POWER_MODE_CHANGE";

    public static final String ACTION_RESTORE_FINISH = "miui.intent.action.RESTORE_FINISH";

    public static final String ACTION_DEVICE_PROVISIONED = "miui.intent.action.ACTION_DEVICE_PROVISIONED";

    /**
     * These two cache actions omit the .action. segment that most actions here carry, so a filter
     * must use the literal exactly as written, without inserting that segment.
     */
    public static final String ACTION_CACHE_OPENWIFI = "miui.intent.CACHE_OPENWIFI";

    public static final String ACTION_DUAL_WIFI_CACHE_OPENWIFI = "miui.intent.DUAL_WIFI.CACHE_OPENWIFI";

    public static final String ACTION_UPDATE_OPENWIFI_ADDRESS = "miui.intent.action.UPDATE_OPENWIFI_ADDRESS";

    public static final String ACTION_WIFI_CONNECTION_FAILURE = "miui.intent.action.WIFI_CONNECTION_FAILURE";

    public static final String ACTION_FORCE_SELECT_WIFI = "miui.intent.action.FORCE_SELECT_WIFI";

    public static final String ACTION_TRACK_EVENT = "miui.intent.action.TRACK_EVENT";

    /**
     * These four bare keys share one namespace with every other extra on the same intent. Putting
     * another extra named eventId on an intent already carrying EXTRA_EVENT_ID replaces the
     * earlier value, because a later putExtra with an existing key overwrites it.
     */
    public static final String EXTRA_EVENT_OBJ = "eventObj";

    public static final String EXTRA_BUSINESS_ID = "businessId";

    public static final String EXTRA_EVENT_ID = "eventId";

    public static final String EXTRA_EVENT_BUNDLE = "eventBundle";

    public static final String ACTION_DIRAC_SETTINGS = "miui.intent.action.DIRAC_SETTINGS";

    public static final String ACTION_DOLBY_SETTINGS = "miui.intent.action.DOLBY_SETTINGS";

    public static final String ACTION_CALL_FIREWALL = "miui.intent.action.CALL_FIREWALL";

    public static final String ACTION_FIREWALL_UPDATED = "miui.intent.action.FIREWALL_UPDATED";

    public static final String EXTRA_BLOCK_LOG_TYPE = "key_block_log_type";

    public static final String ACTION_SET_FIREWALL = "miui.intent.action.SET_FIREWALL";

    public static final String ACTION_ADD_FIREWALL = "miui.intent.action.ADD_FIREWALL";

    public static final String ACTION_REMOVE_BLACKLIST = "miui.intent.action.REMOVE_BLACKLIST";

    public static final String ACTION_TURN_ON_SMART_ANTISPAM = "miui.intent.action.TURN_ON_SMART_ANTISPAM";

    public static final String ACTION_GARBAGE_CLEANUP = "miui.intent.action.GARBAGE_CLEANUP";

    public static final String ACTION_GARBAGE_DEEPCLEAN = "miui.intent.action.GARBAGE_DEEPCLEAN";

    public static final String ACTION_START_LOW_MEMORY_CLEAN = "com.miui.securitycenter.action.START_LOW_MEMORY_CLEAN";

    public static final String ACTION_GARBAGE_CLEANUP_SETTINGS = "com.miui.securitycenter.action.GARBAGE_CLEANUP_SETTINGS";

    public static final String ACTION_ANTIVIRUS_SETTINGS = "com.miui.securitycenter.action.ANTIVIRUS_SETTINGS";

    public static final String ACTION_ANTISPAM_SETTINGS = "com.miui.antispam.action.ANTISPAM_SETTINGS";

    public static final String ACTION_POWER_SETTINGS = "com.miui.securitycenter.action.POWER_SETTINGS";

    public static final String ACTION_MEMORY_CHECK_SERVICE = "miui.intent.action.MEMORY_CHECK_SERVICE";

    public static final String ACTION_GARBAGE_CLEANUP_SERVICE = "miui.intent.action.GARBAGE_CLEANUP_SERVICE";

    public static final String ACTION_CREATE_QUICK_CLEANUP_SHORTCUT = "miui.intent.action.CREATE_QUICK_CLEANUP_SHORTCUT";

    public static final String ACTION_APP_LOCK_CLEAR_STATE = "miui.intent.action.APP_LOCK_CLEAR_STATE";

    public static final String ACTION_BACKUP_PROXY = "miui.intent.action.BACKUP_PROXY";

    public static final String ACTION_BACKUP_PROXY_SERVICE = "miui.intent.action.BACKUP_PROXY_SERVICE";

    /**
     * pkg_list, successed_pkg_list and failed_pkg_list are three separate keys. A reader that asks
     * for a list under one key gets null from the array-list extra getters if the sender used
     * another.
     */
    public static final String KEY_PKG_LIST = "pkg_list";

    public static final String KEY_SUCCESSED_PKG_LIST = "successed_pkg_list";

    public static final String KEY_FAILED_PKG_LIST = "failed_pkg_list";

    public static final String IS_AUTO_DISABLE_BTN_ROTATION = "is_auto_disable_btn_rotation";

    public static final String KEY_OWNER_INFO_CHANGED = "owner_info_changed";

    public static final String KEY_KEYCODE_EXTERNAL = "miui.intent.action.KEYCODE_EXTERNAL";

    public static final String ACTION_SHOW_LOCK_SCREEN = "miui.intent.action.ACTION_SHOW_LOCK_SCREEN";

    /**
     * Three distinct screenshot strings, two under android.intent.action and one without the
     * .action. segment. Each is a separate action, so a receiver registered for one is not
     * delivered the others.
     */
    public static final String ACTION_CAPTURE_SCREENSHOT = "android.intent.action.CAPTURE_SCREENSHOT";

    public static final String ACTION_CAPTURE_PARTIAL_SCREENSHOT = "android.intent.action.CAPTURE_PARTIAL_SCREENSHOT";

    public static final String ACTION_TAKE_SCREENSHOT = "miui.intent.TAKE_SCREENSHOT";

    public static final String ACTION_SERVICE_NUMBER = "miui.intent.SERVICE_NUMBER";

    public static final String ACTION_FINISH_BOOTING = "miui.intent.action.FINISH_BOOTING";

    public static final String EXTRA_IS_FINISHED = "IsFinished";

    public static final String ACTION_EXPERIMENTAL_VALIDATE = "miui.intent.action.EXPERIMENTAL_VALIDATE";

    public static final String KEY_EXPERIMENTAL_VALIDATE_DESCRIPT = "experimental_validate_descript";

    public static final String KEY_SET_KEYGUARD_PASSWORD = "set_keyguard_password";

    public static final String KEY_COMMON_PASSWORD_BUSINESS = "common_password_business_key";

    /**
     * The pick extras mix android.intent.extra and vendor prefixes. EXTRA_EXPLICIT_SELECTED
     * differs from its neighbours in both namespace and case style, so a lookup using the wrong
     * form finds nothing.
     */
    public static final String EXTRA_EXCLUDE_SELECTED_NUMBERS = "android.intent.extra.exclude_selected_numbers";

    public static final String EXTRA_PICKED_ITEMS = "android.intent.extra.picked_items";

    public static final String EXTRA_EXPLICIT_SELECTED = "miui.intent.extra.EXPLICIT_SELECTED";

    public static final String EXTRA_PICK_MULTIPLE_CONTACTS_MODE = "android.intent.extra.pick_multiple_contacts_mode";

    public static final String EXTRA_PICKED_MULTIPLE_CONTACTS = "android.intent.extra.picked_multiple_contacts";

    public static final String EXTRA_PICK_MULTIPLE = "android.intent.extra.pick_multiple";

    public static final String EXTRA_PICK_GROUP_ID = "android.intent.extra.pick_group_id";

    public static final String USE_LOCK_PASSWORD_TO_ENCRYPT_DEVICE = "use_lock_password_to_encrypt_device";

    public static final String EXTRA_PICK_ACCOUNT_NAME = "android.intent.extra.pick_account_name";

    public static final String EXTRA_PICK_ACCOUNT_TYPE = "android.intent.extra.pick_account_type";

    public static final String EXTRA_PICK_ACCOUNT_DATASET = "android.intent.extra.pick_account_dataset";

    public static final String EXTRA_ACCOUNT_SUPPORT_CONTACTS = "miui.intent.extra.account_support_contacts";

    public static final String EXTRA_FILTER_TYPE_GROUP = "android.intent.extra.filter_type_group";

    public static final String ACTION_NETWORKASSISTANT_SETTINGS = "miui.intent.action.NETWORKASSISTANT_SETTINGS";

    public static final String ACTION_NETWORKASSISTANT_ENTRANCE = "miui.intent.action.NETWORKASSISTANT_ENTRANCE";

    public static final String EXTRA_NETWORK = "miui.intent.extra.NETWORK";

    public static final String ACTION_MEDIASCANNER_TIMEOUT = "miui.intent.ACTION_MEDIASCANNER_TIMEOUT";

    public static final String ACTION_QUIET_MODE = "miui.intent.action.QUIET_MODE";

    public static final String ACTION_QUIET_MODE_NOTIFICATION = "miui.intent.action.QUIET_MODE_NOTIFICATION";

    public static final String EXTRA_QUIET_MODE_ENABLE = "miui.intent.extra.QUIET_MODE_ENABLE";

    public static final String EXTRA_YID = "com.miui.yellowpage.extra.yid";

    public static final String ACTION_YELLOWPAGE_VIEW = "com.miui.yellowpage.action.VIEW";

    public static final String ACTION_YELLOWPAGE_UPDATE_CACHED = "com.miui.yellowpage.UPDATE_CACHED";

    public static final String ACTION_REMIND_USER_SUSPECT_NUMBER = "com.miui.yellowpage.intent.action.REMIND_USER_SUSPECT_NUMBER";

    public static final String VIEW_SIM_CONTACTS = "view_sim_contacts";

    public static final String ACTION_XIAOMI_ACTIVATE_PHONE = "android.intent.action.XIAOMI_ACTIVATE_PHONE";

    public static final String ACTION_START_ACTIVATE = "com.xiaomi.action.START_ACTIVATE";

    public static final String ACTION_ACTIVATE_STATUS_CHANGED = "com.xiaomi.action.ACTIVATE_STATUS_CHANGED";

    public static final String ACTION_FIND_DEVICE_STATUS_CHANGED = "com.xiaomi.action.FIND_DEVICE_STATUS_CHANGED";

    public static final String EXTRA_FIND_DEVICE_ENABLED = "extra_find_device_enabled";

    public static final String ACTION_ENABLE_FIND_DEVICE = "com.xiaomi.action.ENABLE_FIND_DEVICE";

    public static final String ACTION_DISABLE_FIND_DEVICE = "com.xiaomi.action.DISABLE_FIND_DEVICE";

    public static final String ACTION_ENABLE_FIND_DEVICE_COMPLETED = "com.xiaomi.action.ENABLE_FIND_DEVICE_COMPLETED";

    public static final String EXTRA_FORCE_SEND = "extra_force_send";

    public static final String EXTRA_ACTIVATE_ERR_CODE = "extra_activate_err_code";

    public static final String ACTION_MI_CLOUD_SIM_STATE_CHANGED = "com.xiaomi.action.BRIVATOR_SIM_STATE_CHANGED";

    public static final String EXTRA_SUBSCRIBERID = "subscriberId";

    public static final String ACTION_SWITCH_USER = "miui.intent.action.SWITCH_USER";

    public static final String EXTRA_USER_ID = "miui.intent.extra.USER_ID";

    public static final String ACTION_ICON_PANEL = "miui.intent.action.ICON_PANEL";

    public static final String ACTION_ICON_PANEL_COMMAND = "miui.intent.action.ICON_PANEL_COMMAND";

    public static final String EXTRA_ICON_PANEL_COMMAND = "miui.intent.extra.ICON_PANEL_COMMAND";

    public static final String EXTRA_ICON = "miui.intent.extra.ICON";

    /**
     * VALUE_HIDE and VALUE_OK are named as values, not keys. A check written as
     * VALUE_OK.equals(extra) is case-sensitive, so "OK" does not match, and it returns false
     * rather than throwing when extra is null.
     */
    public static final String VALUE_HIDE = "hide";

    public static final String VALUE_OK = "ok";

    public static final String EXTRA_IS_TOGGLE = "miui.intent.extra.IS_TOGGLE";

    public static final String EXTRA_IS_SHOW = "is_show";

    public static final String EXTRA_IS_ENABLE = "miui.intent.extra.IS_ENABLE";

    public static final String EXTRA_IS_SLAVE = "miui.intent.extra.IS_SLAVE";

    public static final String ACTION_PAYMENT = "com.xiaomi.xmsf.action.PAYMENT";

    public static final String ACTION_REMOTE_CONTROL = "miui.intent.action.REMOTE_CONTROL";

    public static final String ACTION_SHOW_MAGNIFIER = "android.intent.action.SHOW_MAGNIFIER";

    public static final String ACTION_ASSIST = "android.intent.action.ASSIST";

    public static final String PRIVACY_PASSWORD_CONFIRM_PASSWORD = "android.app.action.PRIVACY_PASSWORD_CONFIRM_PASSWORD";

    public static final String PRIVACY_PASSWORD_SET_NEW_PASSWORD = "android.app.action.PRIVACY_PASSWORD_SET_NEW_PASSWORD";

    /**
     * Unlike the other ACTION_ fields, this value starts with a colon and has no dotted namespace.
     * It is still matched as an exact string.
     */
    public static final String ACTION_STARTING_WINDOW_LABEL = ":miui:starting_window_label";

    /**
     * ADDRESSBOOK, CALLLOG, SMS, NOTE and WIFI each hold exactly their own field name as text.
     * They carry no prefix and are compared case-sensitively, so "sms" would not match SMS.
     */
    public static final String ADDRESSBOOK = "ADDRESSBOOK";

    public static final String CALLLOG = "CALLLOG";

    public static final String SMS = "SMS";

    public static final String NOTE = "NOTE";

    public static final String WIFI = "WIFI";

    public static final String ACTION_SCREEN_RECORDER_ENABLE_KEYEVENT = "miui.intent.SCREEN_RECORDER_ENABLE_KEYEVENT";

    public static final String ACTION_SCREEN_RECORDER_TRACK_KEYEVENT = "miui.intent.SCREEN_RECORDER_TRACK_KEYEVENT";

    public static final String ACTION_VOICE_ASSIST_TRACK_KEYEVENT = "miui.intent.VOICE_ASSIST_TRACK_KEYEVENT";

    public static final String ACTION_BLUETOOTH_HANDSFREE_BATTERY_CHANGED = "android.intent.action.BLUETOOTH_HANDSFREE_BATTERY_CHANGED";

    public static final String EXTRA_BLUETOOTH_HANDSFREE_BATTERY_LEVEL = "android.intent.extra.bluetooth_handsfree_battery_level";

    public static final String EXTRA_SHOW_BLUETOOTH_HANDSFREE_BATTERY = "android.intent.extra.show_bluetooth_handsfree_battery";

    public static final String ACTION_BLUETOOTH_OPP_OUTBOUND_START = "com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_START";

    public static final String ACTION_BLUETOOTH_OPP_OUTBOUND_END = "com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_END";

    public static final String ACTION_BLUETOOTH_OPP_INBOUND_START = "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_START";

    public static final String ACTION_BLUETOOTH_OPP_INBOUND_END = "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_END";

    public static final String ACTION_TOGGLE_TORCH = "miui.intent.action.TOGGLE_TORCH";

    public static final String EXTRA_CAMERA_LAUNCH_SOURCE = "com.android.systemui.camera_launch_source";

    public static final String EXTRA_SPLITMODE = "miui.extra.splitmode";

    public static final String ACTION_SYSTEM_UI_VISIBILITY_CHANGED = "android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED";

    public static final String ACTION_CLOUD_RESTORE = "android.intent.action.CLOUD_RESTORE";

    public static final String EXTRA_CLOUD_RESTORE_TYPE = "cloud_restore_type";

    public static final String ACTION_BLUETOOTH_DEVICE_UNLOCK = "com.miui.keyguard.bluetoothdeviceunlock";

    public static final String ACTION_BLUETOOTH_DEVICE_UNLOCK_DISABLE = "com.miui.keyguard.bluetoothdeviceunlock.disable";

    public static final String APPLICATION_SHOW_CORNER = "miui.intent.extra.application_show_corner";

    public static final String ACTION_APPLICATION_MESSAGE_QUERY = "android.intent.action.APPLICATION_MESSAGE_QUERY";

    public static final String ACTION_UPDATE_APPLICATION_MESSAGE_TEXT = "android.intent.action.APPLICATION_MESSAGE_UPDATE";

    public static final String UPDATE_APPLICATION_MESSAGE_TEXT = "android.intent.extra.update_application_message_text";

    public static final String UPDATE_APPLICATION_MESSAGE_TEXT_BACKGROUND_COLOR = "android.intent.extra.update_application_message_text_background";

    public static final String UPDATE_APPLICATION_MESSAGE_ICON = "android.intent.extra.update_application_message_icon_tile";

    public static final String UPDATE_APPLICATION_COMPONENT_NAME = "android.intent.extra.update_application_component_name";

    /**
     * ACTION_CAPTURE_DELAY and ACTION_START_ACTIVITY_WHEN_LOCKED hold short words rather than
     * dotted names. One uses snake_case and the other CamelCase, and each must be copied exactly.
     */
    public static final String ACTION_CAPTURE_DELAY = "capture_delay";

    public static final String ACTION_START_ACTIVITY_WHEN_LOCKED = "StartActivityWhenLocked";

    public static final String ACTION_SMART_COVER = "miui.intent.action.SMART_COVER";

    public static final String EXTRA_QUERY_IS_SMART_COVER_OPEN = "is_smart_cover_open";

    public static final String ACTION_VIEW_CONTACT_SHORTCUT = "android.intent.action.VIEW_CONTACT_SHORTCUT";

    public static final String ACTION_WIFI_SYNC = "miui.intent.action.WIFI_SYNC";

    public static final String EXTRA_SYNC_ON_WIFI_ONLY = "extra_sync_on_wifi_only";

    public static final String ACTION_SYNC_ON_WIFI_ONLY_CHANGED = "com.miui.action.SYNC_ON_WIFI_ONLY_CHANGED";

    public static final String ACTION_MIDROP_ON = "miui.intent.action.midrop_on";

    public static final String ACTION_MIDROP_OFF = "miui.intent.action.midrop_off";

    /**
     * POWER_MODE_CHOOSER has no ACTION_ prefix in its field name, but its value has the dotted
     * action form used by the fields around it.
     */
    public static final String POWER_MODE_CHOOSER = "miui.intent.action.POWER_MODE_CHOOSER";

    /**
     * The share-net strings come in two action-and-key pairs matched only by naming: CONTROL with
     * KEY_USB_SHARENET_CONTROL, and STATE_CHANGE with KEY_USB_SHARENET_STATE, whose key drops the
     * _CHANGE part.
     */
    public static final String ACTION_USB_SHARENET_CONTROL = "miui.usb.action.USB_SHARENET_CONTROL";

    public static final String KEY_USB_SHARENET_CONTROL = "usb_sharenet_control";

    public static final String ACTION_USB_SHARENET_STATE_CHANGE = "miui.usb.action.USB_SHARENET_STATE_CHANGE";

    public static final String KEY_USB_SHARENET_STATE = "usb_sharenet_state";

    public static final String ACTION_REQUEST_LOCKSCREEN_WALLPAPER = "android.miui.REQUEST_LOCKSCREEN_WALLPAPER";

    public static final String EXTRA_SHOW_SECURITY_NOTIFICATION = "extra_show_security_notification";

    public static final String EXTRA_EXTRA_PROCESS_NAME = "miui.intent.extra.EXTRA_PROCESS_NAME";

    public static final String EXTRA_PROTECTED_APP_TOKEN = "android.app.extra.PROTECTED_APP_TOKEN";

    public static final String APP_PERMISSION_CONTROL_OPEN = "extra_app_permission_control_open";

    public static final String EXTRA_SETTINGS_TITLE = "extra_settings_title";

    public static final String EXTRA_OPENWIFI_SSID = "miui.intent.extra.OPEN_WIFI_SSID";

    public static final String EXTRA_OPENWIFI_FINAL_URL = "miui.intent.extra.OPEN_WIFI_FINAL_URL";

    public static final String EXTRA_CAPTIVE_PORTAL = "miui.intent.extra.CAPTIVE_PORTAL";

    /**
     * EXTRA_BSSID and EXTRA_BSSIDS differ by one trailing letter. Reading under the wrong one
     * returns null from getStringExtra or the array getters, with no error raised.
     */
    public static final String EXTRA_BSSID = "miui.intent.extra.BSSID";

    public static final String EXTRA_BSSIDS = "miui.intent.extra.BSSIDS";

    public static final String ACTION_OPEN_WIFI_LOGIN = "com.miui.action.OPEN_WIFI_LOGIN";

    public static final String ACTION_PASSPOINT_WIFI_LOGIN = "com.miui.action.PASSPOINT_WIFI_LOGIN";

    public static final String EXTRA_BEST_AP = "extra_best_ap";

    public static final String ACTION_SELECT_WIFI_AP = "miui.intent.action.SELECT_WIFI_AP";

    public static final String ACTION_WIFI_SHARE_UPLOAD = "com.xiaomi.action.WIFI_SHARE_UPLOAD";

    public static final String ACTION_WIFI_SHARE_DOWNLOAD = "com.xiaomi.action.WIFI_SHARE_DOWNLOAD";

    public static final String ACTION_WIFI_SHARE_FEEDBACK = "com.xiaomi.action.WIFI_SHARE_FEEDBACK";

    public static final String ACTION_ANTI_VIRUS = "miui.intent.action.ANTI_VIRUS";

    /**
     * Holds the same string as ACTION_NETWORKASSISTANT_ENTRANCE, so the two fields are
     * interchangeable: an intent built with either matches a filter written for the other.
     */
    public static final String ACTION_NETWORK_ASSISTANT_ENTRANCE = "miui.intent.action.NETWORKASSISTANT_ENTRANCE";

    public static final String ACTION_LUNCH_MASTER = "com.miui.securitycenter.LunchCleanMaster";

    public static final String EXTRA_EXTRA_FILE_PATH = "miui.intent.extra.EXTRA_FILE_PATH";

    /**
     * SCREENSHOT_MODE is a system property name, not an intent string. On Android, properties
     * whose names start with persist. keep their value across reboots.
     */
    public static final String SCREENSHOT_MODE = "persist.sys.screenshot_mode";

    /**
     * Returns a new Intent on each call, so a caller can add extras or flags without affecting
     * other callers. If the intent is used with startService or bindService, the package set here
     * keeps it from being an implicit service intent, which the platform rejects with
     * IllegalArgumentException for apps targeting current API levels.
     */
    public static Intent createMemoryCheckIntent() {
        Intent mEnableIntent = new Intent(ACTION_MEMORY_CHECK_SERVICE);
        // Limits resolution to components in that one package. If the package is not installed,
        // nothing resolves, and the intent does not fall back to another app that declares the
        // same action.
        mEnableIntent.setPackage("com.miui.securitycenter");
        return mEnableIntent;
    }
}
