/*
 * Holds the string constants for intent actions, intent extra keys and permission names used by
 * the continuity code, plus three char-array constants that spell short words. Intents match
 * actions and extras by exact string equality. Each value must therefore stay identical to the one
 * used on the other side. Changing a single character breaks the pairing silently instead of
 * failing at compile time.
 */
package app.continuity;

/**
 * <pre>
 *  Description: Continuity的各种 intent action
 * </pre>
 */
public class ContinuityIntents {

    /**
     * The four actions with the WELTARA_DISC prefix pair with the EXTRA_DISC keys below, which
     * share the same prefix.
     */
    public static final String ACTION_WELTARA_DEVICE_FOUND = "com.xiaomi.continuity.action.WELTARA_DISC_DEVICE_FOUND";

    public static final String ACTION_WELTARA_DEVICE_LOST = "com.xiaomi.continuity.action.WELTARA_DISC_DEVICE_LOST";

    public static final String ACTION_WELTARA_DEVICE_CHANGED = "com.xiaomi.continuity.action.WELTARA_DISC_DEVICE_CHANGED";

    public static final String ACTION_WELTARA_RECEIVE_DATA = "com.xiaomi.continuity.action.WELTARA_DISC_RECEIVE_DATA";

    public static final String EXTRA_DISC_SERVICE_ID = "com.xiaomi.continuity.WELTARA_DISC_SERVICE_ID";

    public static final String EXTRA_DISC_DEVICE_INFO = "com.xiaomi.continuity.WELTARA_DISC_DEVICE_INFO";

    public static final String EXTRA_DISC_DEVICE_ID = "com.xiaomi.continuity.WELTARA_DISC_DEVICE_ID";

    public static final String EXTRA_DISC_CHANGE_MASK = "com.xiaomi.continuity.WELTARA_DISC_CHANGE_MASK";

    public static final String EXTRA_DISC_DISCOVERY_DATA = "com.xiaomi.continuity.WELTARA_DISC_DISCOVERY_DATA";

    /**
     * These are stored as char arrays rather than String, so a caller turns one into text with new
     * String(array). The three arrays spell bindService, Ascii and Users.
     */
    public static final char[] BIND_SERVICE_METHOD_NAME = {'b', 'i', 'n', 'd', 'S', 'e', 'r', 'v', 'i', 'c', 'e'};

    public static final char[] ASCII_CHARSET_NAME = {'A', 's', 'c', 'i', 'i'};

    public static final char[] USERS_NAME = {'U', 's', 'e', 'r', 's'};

    /**
     * This prefix differs from most other actions here. Matching compares the full string, so the
     * value must be kept exactly as written.
     */
    public static final String ACTION_KEEP_ALIVE = "com.xiaomi.continuty.action.KEEP_ALIVE";

    /**
     * The three permission names are compared by exact string, so they must match the permission
     * declarations the platform holds for the bound services.
     */
    public static final String PERMISSION_BIND_SERVICE = "com.xiaomi.permission.BIND_CONTINUITY_SERVICE";

    public static final String PERMISSION_BIND_SERVICE_INTERNAL = "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL";

    public static final String PERMISSION_BIND_LISTENER_SERVICE = "com.xiaomi.permission.BIND_CONTINUITY_LISTENER_SERVICE";

    public static final String ACTION_STATIC_CONFIG = "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION";

    /**
     * These are topic subscription actions. The LINK_DATA variant is a separate action, not an
     * extra added to the first one.
     */
    public static final String ACTION_TOPIC_ONSUBSCRIBE = "com.xiaomi.continuity.action.TOPIC_ONSUBSCRIBE";
    public static final String ACTION_TOPIC_ONSUBSCRIBE_LINK_DATA = "com.xiaomi.continuity.action.TOPIC_ONSUBSCRIBE_LINK_DATA";

    /**
     * These are service and device lifecycle actions. EXTRA_SERVICE_INFO, EXTRA_DEVICE_INFO,
     * EXTRA_SERVICE_NAME, EXTRA_REASON and EXTRA_DEVICE_ID are the extra keys declared next to
     * them.
     */
    public static final String ACTION_SERVICE_ONLINE = "com.xiaomi.continuity.action.SERVICE_ONLINE";
    public static final String ACTION_SERVICE_OFFLINE = "com.xiaomi.continuity.action.SERVICE_OFFLINE";
    public static final String ACTION_SERVICE_CHANGED = "com.xiaomi.continuity.action.SERVICE_CHANGED";
    public static final String ACTION_DEVICE_CHANGED = "com.xiaomi.continuity.action.DEVICE_CHANGED";
    public static final String ACTION_REQUEST_CONNECTION = "com.xiaomi.continuity.action.REQUEST_CONNECTION";

    public static final String EXTRA_SERVICE_INFO = "com.xiaomi.continuity.EXTRA_SERVICE_INFO";
    public static final String EXTRA_DEVICE_INFO = "com.xiaomi.continuity.EXTRA_DEVICE_INFO";

    public static final String EXTRA_SERVICE_NAME = "com.xiaomi.continuity.EXTRA_SERVICE_NAME";
    public static final String EXTRA_REASON = "com.xiaomi.continuity.EXTRA_REASON";
    public static final String EXTRA_DEVICE_ID = "com.xiaomi.continuity.EXTRA_DEVICE_ID";


    /**
     * Topic请求回来的数据信息
     */
    public static final String EXTRA_TOPIC_NAME = "com.xiaomi.continuity.EXTRA_TOPIC_TOPIC_NAME";
    /**
     * These five keys use a different prefix from EXTRA_TOPIC_NAME above, so readers must copy
     * them exactly rather than derive them from it.
     */
    public static final String EXTRA_TOPIC_MESSAGE_DATA = "com.xiaomi.continuty.EXTRA_TOPIC_MESSAGE_DATA";
    public static final String EXTRA_TOPIC_MESSAGE_BASE_DATA = "com.xiaomi.continuty.EXTRA_TOPIC_MESSAGE_BASE_DATA";
    public static final String EXTRA_TOPIC_MESSAGE_EXTEND_DATA = "com.xiaomi.continuty.EXTRA_TOPIC_MESSAGE_EXTEND_DATA";
    public static final String EXTRA_TOPIC_MSG_MEMORY = "com.xiaomi.continuty.EXTRA_TOPIC_MSG_MEMORY";
    public static final String EXTRA_TOPIC_MSG_TYPE = "com.xiaomi.continuty.EXTRA_TOPIC_MSG_TYPE";


}
