/*
 * Holds the shared constants for the cloud code, grouped into nested static classes: server hosts
 * and REST path templates, JSON field names, sync-extra keys, HTTP header names, file type tags
 * and analytics event names. Two environment flags are set once, from whether marker files exist,
 * when the outer class initializes. StatusApiUrls and PdcApi then pick their hosts from
 * PREVIEW_ENV when they initialize. SyncExtras is the one group that does more than pick strings:
 * it looks up one key by reflection and falls back to a literal.
 */
package app.cloud.util;

import android.net.Uri;

import java.io.File;

public class BrivaTorConstants {
    /**
     * Literal-initialized finals such as this are compile-time constants that javac copies into
     * callers, so changing one means rebuilding those callers.
     */
    public static final int BUFFER_SIZE = 1024;
    public static final int INVALID_VALUE = -1;
    /**
     * Not a compile-time constant: it is assigned in the static initializer and read at run time.
     */
    public static final boolean MEMBER_DAILY_ENV;
    /**
     * True selects the preview hosts, which use plain http, instead of the https production hosts;
     * it stays fixed for the life of the process.
     */
    public static final boolean PREVIEW_ENV;
    public static final String TAG = "Brivator";

    /**
     * Reading any field here first runs this class's static block, which reads PREVIEW_ENV and so
     * initializes the outer class, so the flag is always set before a host is chosen.
     */
    public static class StatusApiUrls {
        public static final String FAMILY_QUOTA_USED_URL;
        public static final String FILE_HOST;
        public static final String GALLERY_HOST;
        public static final String LEVEL_URL;
        public static final String OVERVIEW_URL;
        public static final String RELOCATION_HOST;
        public static final String STATUS_BASE_URL;
        public static final String STATUS_HOST;
        /**
         * STATUS_BASE_URL writes this path out again instead of referring to this field, so
         * editing it alone does not move any URL.
         */
        public static final String STATUS_PATH = "/mic/status/v2";

        static {
            STATUS_HOST = BrivaTorConstants.PREVIEW_ENV ? "http://statusapi.brivator.preview.n.xiaomi.net" : "https://statusapi.brivator.xiaomi.net";
            // The assignments must stay in this order because each URL extends the one above, and
            // javac rejects reading a blank final before it is assigned; for example, OVERVIEW_URL
            // is the chosen status host plus /mic/status/v2 plus /user/overview.
            STATUS_BASE_URL = STATUS_HOST + "/mic/status/v2";
            OVERVIEW_URL = STATUS_BASE_URL + "/user/overview";
            LEVEL_URL = STATUS_BASE_URL + "/user/level";
            FAMILY_QUOTA_USED_URL = STATUS_BASE_URL + "/user/family/quota/used";
            // These three hosts are bare: no path is appended to them here.
            GALLERY_HOST = BrivaTorConstants.PREVIEW_ENV ? "http://galleryapi.brivator.preview.n.xiaomi.net" : "https://galleryapi.brivator.xiaomi.net";
            FILE_HOST = BrivaTorConstants.PREVIEW_ENV ? "http://fileapi.brivator.preview.n.xiaomi.net" : "https://fileapi.brivator.xiaomi.net";
            RELOCATION_HOST = BrivaTorConstants.PREVIEW_ENV ? "http://relocationapi.brivator.preview.n.xiaomi.net" : "https://relocationapi.brivator.xiaomi.net";
        }
    }

    /**
     * CONTENT_URI repeats AUTHORITY as a literal and is parsed once at class load, so changing
     * AUTHORITY does not change the URI.
     */
    public static class SyncLogProviderContract {
        public static final String ACTION_OPEN_SYNC_LOG = "OPEN_SYNC_LOG";
        public static final String AUTHORITY = "com.miui.cloudservice.sync.SyncLogProvider";
        public static final Uri CONTENT_URI = Uri.parse("content://com.miui.cloudservice.sync.SyncLogProvider");
        public static final String KEY_AUTHORITY = "sync_log_key_authority";
        public static final String KEY_REMOTE_LOGGER = "sync_log_key_remote_logger";
    }

    /**
     * Key strings for sync-request extras, kept next to the framework's manual-sync key.
     */
    public static class SyncExtras {
        public static final String EMPTY = "";
        public static final String FORCE_KEY;
        public static final String IGNORE_BATTERY_LOW = "brivator_ignore_battery_low";
        public static final String IGNORE_TEMPERATURE = "brivator_ignore_temperature";
        public static final String IGNORE_WIFI_SETTINGS = "brivator_ignore_wifi_settings";
        public static final String INTELLIGENT = "intelligent";
        // A sync the user asked for: the framework's manual-sync extra.
        public static final String MANUAL_SYNC = android.content.ContentResolver.SYNC_EXTRAS_MANUAL;
        public static final String PUSH = "push";

        static {
            // Resolved once, when SyncExtras first initializes, so every later read sees the same
            // string.
            FORCE_KEY = resolveForceKey();
        }

        // Reads the platform's force-sync extra key, falling back when the class is absent.
        public static String resolveForceKey() {
            try {
                // get(null) reads the field as a static; a value that is not a String throws
                // ClassCastException, which is not caught here and would fail SyncExtras
                // initialization.
                Object value = Class.forName("android.content.MiSyncPolicyResolver").getField("SYNC_EXTRAS_BRIVATOR_FORCE").get(null);
                return (String) value;
            } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
                // Used when the platform class or its field is absent or can't be accessed.
                return "brivator_force";
            }
        }
    }

    /**
     * Header names are matched without regard to case under HTTP, so the capitals here don't
     * matter to servers.
     */
    public static class RedirectConstants {
        public static final String REDIRECT_COUNT_HEADER = "X-XIAOMI-REDIRECT-COUNT";
        public static final int REDIRECT_LIMIT = 2;
        public static final int REDIRECT_NONE = 0;
        public static final int REDIRECT_ONCE = 1;
        public static final String SUPPORT_HTTPS_HEADER = "X-SUPPORT-HTTPS";
        public static final String SUPPORT_REDIRECT_HEADER = "X-XIAOMI-SUPPORT-REDIRECT";
    }

    /**
     * Path templates for String.format, filled in order: RECORD_PATH with an app id, a space id
     * and a record id fills the apps, spaces and records segments in turn.
     */
    public static class PdcApi {
        public static final String ASSETS_COMMIT_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/commit";
        public static final String ASSETS_UPLOAD_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/upload";
        public static final String ASSET_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/%s";
        public static final String ASSET_PLAYURL_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/%s/playurl";
        public static final String BASE_URL;
        /**
         * Takes three arguments, like the single-record and asset templates; the batch, index and
         * records templates take two.
         */
        public static final String CHILDREN_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/children";
        public static final int CODE_OK = 0;
        public static final String CONFLICT_NONE = "none";
        public static final String EMPTY_KEY = "";
        public static final String EMPTY_STRING = "";
        public static final String EMPTY_SUFFIX = "";
        public static final int ERROR_CODE_10001 = 10001;
        public static final int ERROR_CODE_10008 = 10008;
        public static final int ERROR_CODE_10009 = 10009;
        public static final int ERROR_CODE_10011 = 10011;
        public static final int ERROR_CODE_40000 = 40000;
        public static final int ERROR_CODE_40001 = 40001;
        public static final int ERROR_CODE_40002 = 40002;
        public static final int ERROR_CODE_40003 = 40003;
        public static final int ERROR_CODE_40004 = 40004;
        public static final int ERROR_CODE_40005 = 40005;
        public static final int ERROR_CODE_40006 = 40006;
        public static final int ERROR_CODE_50002 = 50002;
        public static final int ERROR_CODE_50003 = 50003;
        public static final int ERROR_CODE_50017 = 50017;
        public static final int ERROR_CODE_52000 = 52000;
        public static final int ERROR_CODE_53000 = 53000;
        /**
         * Several keys share one value, such as KEY_ETAG, KEY_ETAG_RECORD and KEY_ETAG_RESPONSE,
         * which are all "eTag"; they are interchangeable on the wire, and changing one leaves its
         * twins unchanged.
         */
        public static final String KEY_APP_KEY_VERSION = "appKeyVersion";
        public static final String KEY_ASSET_LIST = "assetList";
        public static final String KEY_BATCH_CONTENT = "batchContent";
        public static final String KEY_BEGIN_KEY = "beginKey";
        public static final String KEY_BEGIN_KEY_RESPONSE = "beginKey";
        public static final String KEY_CODE = "code";
        public static final String KEY_CONFLICT_RECORD = "conflictRecord";
        public static final String KEY_CONFLICT_TYPE = "conflictType";
        public static final String KEY_CONTENT_JSON = "contentJson";
        public static final String KEY_CREATION_TIME = "creationTime";
        public static final String KEY_CURSOR = "cursor";
        public static final String KEY_CURSOR_RESPONSE = "cursor";
        public static final String KEY_DATA = "data";
        public static final String KEY_DESCRIPTION = "description";
        public static final String KEY_ENCRYPT_FIELDS = "encryptFields";
        public static final String KEY_ENCRYPT_INFO = "encryptInfo";
        public static final String KEY_END_KEY = "endKey";
        public static final String KEY_ETAG = "eTag";
        public static final String KEY_ETAG_RECORD = "eTag";
        public static final String KEY_ETAG_RESPONSE = "eTag";
        public static final String KEY_HAS_MORE = "hasMore";
        public static final String KEY_INDEX_NAME = "indexName";
        public static final String KEY_IS_REVERSE = "isReverse";
        public static final String KEY_ITEM_TYPE = "type";
        public static final String KEY_LIMIT = "limit";
        public static final String KEY_LIST = "list";
        public static final String KEY_MODIFICATION_TIME = "modificationTime";
        public static final String KEY_PARAMS = "params";
        public static final String KEY_PARENT_ID = "parentId";
        public static final String KEY_PATH = "path";
        public static final String KEY_REASON = "reason";
        public static final String KEY_RECORD = "record";
        public static final String KEY_RECORDS = "records";
        public static final String KEY_RECORD_IV = "recordIV";
        public static final String KEY_RECORD_OBJECT = "record";
        public static final String KEY_RESULT = "result";
        public static final String KEY_RETRIABLE = "retriable";
        public static final String KEY_STATUS = "status";
        public static final String KEY_SYNC_TOKEN = "syncToken";
        public static final String KEY_SYNC_TOKEN_RESPONSE = "syncToken";
        public static final String KEY_TYPE = "type";
        public static final String KEY_UNIQUE_KEY = "uniqueKey";
        public static final String KEY_UNIQUE_KEY_ALT = "uniqueKey";
        public static final String KEY_WATERMARK = "watermark";
        public static final String RECORDS_BATCH_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/batch";
        public static final String RECORDS_INDEX_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/index";
        public static final String RECORDS_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records";
        /**
         * Same text as RECORDS_PATH.
         */
        public static final String RECORDS_PATH_PLAIN = "/mic/pdc/v4.1/apps/%s/spaces/%s/records";
        public static final String RECORD_DELETE_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/delete";
        public static final String RECORD_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s";
        public static final String RECORD_UPDATE_PATH = "/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/update";
        /**
         * This is the HTTP 200 status, and CODE_OK is a separate constant with value 0, so the two
         * are not interchangeable.
         */
        public static final int STATUS_OK = 200;
        public static final String VALUE_DELETED = "deleted";
        public static final String VALUE_NORMAL = "normal";

        static {
            // The same flag-driven choice as in StatusApiUrls; reading PREVIEW_ENV here
            // initializes the outer class first.
            BASE_URL = PREVIEW_ENV ? "http://pdcapi.brivator.preview.n.xiaomi.net" : "https://pdc.brivator.xiaomi.net";
        }
    }

    public static class FileTypes {
        public static final String TYPE_ICO = "ico";
        public static final String TYPE_MIXIN = "mixin";
        public static final String TYPE_MIXIN2 = "mixin2";
        public static final String TYPE_MMS = "mms";
        public static final String TYPE_NONE = "";
        public static final String TYPE_NOTE_IMG = "note_img";
        public static final String TYPE_NOTE_REC = "note_rec";
        public static final String TYPE_REC = "rec";
    }

    /**
     * ENABLED is a compile-time true, so checks on it are folded into callers at compile time. The
     * strings below split into event ids, keys and values, and all carry the same prefix.
     */
    public static class ActivateEvents {
        public static final boolean ENABLED = true;
        public static final String EVENT_ID_ACTIVATE_SOURCE = "event_id_brivator_activate_source";
        public static final String EVENT_ID_LOGIN_ENABLE = "event_id_brivator_login_enable";
        public static final String EVENT_KEY_ACTIVATE_AUTHORITY = "event_key_brivator_activate_authority";
        public static final String EVENT_KEY_ACTIVATE_INIT = "event_key_brivator_activate_init";
        public static final String EVENT_KEY_ACTIVATE_PACKAGE_NAME = "event_key_brivator_activate_package_name";
        public static final String EVENT_KEY_ACTIVATE_RESULT = "event_key_brivator_activate_result";
        public static final String EVENT_KEY_ACTIVATE_SOURCE = "event_key_brivator_activate_source";
        public static final String EVENT_KEY_FIND_DEVICE_ENABLE = "event_key_brivator_find_device_enable";
        public static final String EVENT_KEY_MX_ENABLE = "event_key_brivator_mx_enable";
        public static final String EVENT_KEY_SETUP_GUIDE = "event_key_brivator_setup_guide";
        public static final String EVENT_KEY_SYNC_ENABLE = "event_key_brivator_sync_enable";
        public static final String EVENT_VALUE_ACTIVATE_SOURCE_ACCOUNT = "event_value_brivator_activate_source_account";
        public static final String EVENT_VALUE_ACTIVATE_SOURCE_ALERT = "event_value_brivator_activate_source_alert";
        public static final String EVENT_VALUE_ACTIVATE_SOURCE_ALERT_APP = "event_value_brivator_activate_source_alert_app";
        public static final String EVENT_VALUE_ACTIVATE_SOURCE_CALENDAR = "event_value_brivator_activate_source_calendar";
        public static final String EVENT_VALUE_ACTIVATE_SOURCE_CHECKBOX = "event_value_brivator_activate_source_checkbox";
        public static final String EVENT_VALUE_ACTIVATE_SOURCE_GALLERY = "event_value_brivator_activate_source_gallery";
        public static final String EVENT_VALUE_ACTIVATE_SOURCE_NOTES = "event_value_brivator_activate_source_notes";
    }

    static {
        // Runs once when the outer class loads, on whichever thread touches it first, and does
        // disk I/O there; only whether each file exists matters, and creating or deleting one
        // later has no effect until the process restarts.
        PREVIEW_ENV = new File("/data/system/xiaomi_account_preview").exists();
        MEMBER_DAILY_ENV = new File("/data/system/brivator_member_daily").exists();
    }
}
