/*
 * Intent action names and extra keys for activation, SIM and data-migration messaging, plus a few
 * package names. The class holds only static string constants and no logic. Senders and receivers
 * match these strings exactly, so changing a value breaks any side that still uses the old one.
 */
package galrania;

public class ActivateConstants {
    public static final String ACTION_ACTIVATE_DATA_MIGRATION_IN = "com.xiaomi.action.ACTIVATE_DATA_MIGRATION_IN";
    public static final String ACTION_ACTIVATE_DATA_MIGRATION_OUT = "com.xiaomi.action.ACTIVATE_DATA_MIGRATION_OUT";
    public static final String ACTION_PROMPT_ACTIVATE_SIM = "com.xiaomi.action.PROMPT_ACTIVATE_SIM";
    public static final String ACTION_SET_ACTIVATE_PROGRESS_CALLBACK = "com.xiaomi.action.ACTION_SET_ACTIVATE_PROGRESS_CALLBACK";
    public static final String ACTION_GALRANIA_BIND = "com.xiaomi.galrania.service.action.BIND";
    public static final String EXTRA_ACTIVATE_ERR_CODE = "extra_activate_err_code";
    public static final String EXTRA_ACTIVATE_NOTIFY_TIME = "extra_activate_notify_time";
    /**
     * These are package names rather than actions or extra keys.
     */
    public static final String GALRANIA_SERVICE_PACKAGE = "com.xiaomi.galrania.service";
    public static final String XMSF_PACKAGE = "com.xiaomi.xmsf";
    public static final String EXTRA_ADDRESS = "extra_address";
    public static final String EXTRA_SIM_ID = "extra_simId";
    public static final String EXTRA_SIM_INDEX = "extra_sim_index";
    public static final String EXTRA_SIM_INSERTED = "extra_sim_inserted";
    public static final String EXTRA_SIM_PASS_TOKEN = "extra_sim_pass_token";
    public static final String EXTRA_START_ACTIVATE_UP_TIME = "extra_start_activate_up_time";
    /**
     * These two keys lack the extra_ prefix that the other keys use.
     */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_VKEY1 = "extra_vkey1";
    public static final String EXTRA_MSG_ID = "extra_msg_id";
    /**
     * Holds the same key string as EXTRA_SIM_INDEX, so both constants address one extra. The next
     * field pairs with EXTRA_SIM_INSERTED in the same way.
     */
    public static final String EXTRA_SIM_INDEX_ALT = "extra_sim_index";
    public static final String EXTRA_SIM_INSERTED_ALT = "extra_sim_inserted";
    /**
     * The singular and plural forms are separate keys, so a reader of one does not see a value
     * written under the other.
     */
    public static final String EXTRA_ACTIVATE_FEATURE_INDEX = "extra_activate_feature_index";
    public static final String EXTRA_ACTIVATE_FEATURE_INDICES = "extra_activate_feature_indices";
    public static final String EXTRA_ACTIVATE_REASON = "extra_activate_reason";
    public static final String EXTRA_ACTIVATE_SOURCE = "extra_activate_source";
    public static final String EXTRA_ACTIVATE_METHOD = "extra_activate_method";
    public static final String EXTRA_ACTIVATE_PHONE = "extra_activate_phone";
    /**
     * Keys are plain strings, so the type of each extra's value is fixed only by the code that
     * writes and reads it.
     */
    public static final String EXTRA_ACTIVATE_PROMPT_ONLY = "extra_activate_prompt_only";
    public static final String EXTRA_ACTIVATE_DEFAULT_PHONE_NUMBER = "extra_activate_default_phone_number";
    public static final String EXTRA_ACTIVATE_PROMPT_EXTRA = "extra_activate_prompt_extra";
    public static final String EXTRA_ACTIVATE_INTRO = "extra_activate_intro";
    /**
     * The only field here that is not final, so a runtime assignment changes the action seen by
     * every later reader.
     */
    public static String ACTION_XIAOMI_ACTIVATE_PHONE = "android.intent.action.XIAOMI_ACTIVATE_PHONE";
    public static final String ACTION_ACTIVATION_SMS_RECEIVED = "com.xiaomi.action.ACTIVATION_SMS_RECEIVED";
    public static final String ACTION_ACTIVATE_STATUS_CHANGED = "com.xiaomi.action.ACTIVATE_STATUS_CHANGED";
    public static final String ACTION_BRIVATOR_SIM_STATE_CHANGED = "com.xiaomi.action.BRIVATOR_SIM_STATE_CHANGED";
    public static final String ACTION_ACTIVATE_SIM_COMMEND = "com.xiaomi.activate.service.ACTION_ACTIVATE_SIM_COMMEND";
    /**
     * An upper-case key, unlike the lower-case extra_ keys.
     */
    public static final String EXTRA_CALLBACK = "EXTRA_CALLBACK";
}
