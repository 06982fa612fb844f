/*
 * Defines the SQLite schema behind AppDatabase and hands out one DAO implementation per DAO type.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops, validates and reports on
 * the ten tables, and wraps it in the configured SupportSQLiteOpenHelper. onOpen stores the opened
 * database and starts the invalidation tracker, which watches the table names listed in
 * createInvalidationTracker. The table lists in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables must stay in step with each other and with the
 * schema version and identity hash, so adding or changing a table means touching all of them.
 */
package com.xiaomi.finddevice.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // The cached DAO fields are volatile so the unlocked null check in each accessor sees a fully
  // built object that another thread published. Each field stays null until its accessor is first
  // called, and afterwards it is never reset for the life of this instance.
  private volatile FDeviceDao _deviceDao;

  private volatile FamilyInfoDao _familyDao;

  private volatile ShareInfoDao _shareDao;

  private volatile ObserverMissionDao _observerMissionDao;

  private volatile PartsEidDao _eidDao;

  private volatile FindMyBroadcastDao _findMyBroadcastDao;

  private volatile MmaDeviceStateDao _mmaDeviceStateDao;

  private volatile NearDeviceDao _nearDeviceInfoDao;

  // This field is written with its fully qualified type name, unlike its neighbours. It names a
  // type in this same package, so it behaves exactly like the other cached DAO fields.
  private volatile com.xiaomi.finddevice.db.AirpodsDeviceStateDao _airpodsDeviceStateDao;

  private volatile LyrDeviceDao _lyrDeviceDao;

  // Room calls this once when the database object is built. The returned helper opens the file
  // lazily, and its callback runs the delegate below on first access. That is when the schema is
  // created, migrated or checked against the version passed to the delegate.
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // 12 is the schema version. RoomOpenHelper compares it with the version stored in the file: a
    // fresh file runs createAllTables, an older one runs the registered migrations or falls back
    // to dropAllTables, and then onValidateSchema checks the result.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        // The primary key is the pair (fid, user_id), so the same fid may appear once per user.
        // For example, rows ("a","u1") and ("a","u2") coexist, but a second ("a","u1") conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`fid` TEXT NOT NULL, `user_id` TEXT NOT NULL, `device_type` TEXT NOT NULL, `device_category` TEXT NOT NULL, `status` TEXT NOT NULL, `lost_info` TEXT, `wipe_info` TEXT, `component_info` TEXT, `is_locating` INTEGER NOT NULL, `support_sms` INTEGER NOT NULL, `nameAndImage` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `findMyInfo` TEXT, `share_location` INTEGER NOT NULL, `offline_findInfo` TEXT, `show_tracking_alert` INTEGER NOT NULL, `find_accountRole` INTEGER NOT NULL, `eid_generation_strategy` TEXT NOT NULL, `accessory_deviceInfo` TEXT, `delete_history_time` INTEGER, `should_show_in_page` TEXT, `trust_location_info` TEXT, `apple_device_info` TEXT, `separate_notify_info` TEXT, PRIMARY KEY(`fid`, `user_id`))");
        // One row per user_id. The location columns are nullable, so a row can exist before any
        // position is known.
        db.execSQL("CREATE TABLE IF NOT EXISTS `family_info` (`user_id` TEXT NOT NULL, `nickname` TEXT NOT NULL, `icon_url` TEXT, `share_location_to_other` TEXT, `share_location_from_other` TEXT, `infoTime` INTEGER, `latitude` REAL, `longitude` REAL, `address` TEXT, `accuracy` TEXT, `addressComponent` TEXT, PRIMARY KEY(`user_id`))");
        // It has the same columns and key as family_info plus location_list, so code that copies
        // rows between the two tables must account for that extra column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `share_info` (`user_id` TEXT NOT NULL, `nickname` TEXT NOT NULL, `icon_url` TEXT, `share_location_to_other` TEXT, `share_location_from_other` TEXT, `infoTime` INTEGER, `latitude` REAL, `longitude` REAL, `address` TEXT, `accuracy` TEXT, `addressComponent` TEXT, `location_list` TEXT, PRIMARY KEY(`user_id`))");
        // Keyed by mission_id. Every column is NOT NULL, so inserts must supply task_class_name,
        // data_json and event_list even when they are empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS `observer_mission_info` (`mission_id` TEXT NOT NULL, `task_class_name` TEXT NOT NULL, `data_json` TEXT NOT NULL, `is_one_time` INTEGER NOT NULL, `event_list` TEXT NOT NULL, PRIMARY KEY(`mission_id`))");
        // The key is eid, not fid, so one fid can own many rows with different eids. Reusing an
        // eid for a different fid collides on the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `parts_eid` (`fid` TEXT NOT NULL, `componentId` TEXT NOT NULL, `is_online` INTEGER NOT NULL, `seqno` INTEGER NOT NULL, `e_priKey` TEXT NOT NULL, `e_priKey_key_str` TEXT NOT NULL, `eid` TEXT NOT NULL, PRIMARY KEY(`eid`))");
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ids that only grow and are
        // never reused, even after rows are deleted. latitude and longitude are NOT NULL while
        // accuracy and the other location fields may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `find_my_broadcast` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `business_type` INTEGER NOT NULL, `fid` TEXT NOT NULL, `protocol_version` INTEGER NOT NULL, `component_info` TEXT, `eid` TEXT, `rssi` INTEGER, `last_update_time` INTEGER, `mac` TEXT, `component_id` INTEGER, `tenth_byte` INTEGER, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL, `coordinate_type` TEXT, `location_time` INTEGER, `location_quota` INTEGER, `raw_data_hex` TEXT, `reported` INTEGER NOT NULL, `source_eid` TEXT NOT NULL, `previous_eid_crc8` INTEGER NOT NULL, `current_eid_crc8` INTEGER NOT NULL, `location_id` INTEGER NOT NULL, `distance_from_previous` INTEGER NOT NULL, `adv_tracking` INTEGER NOT NULL, `track_trust` INTEGER NOT NULL, `location_basis` TEXT, `sdk_response_code` INTEGER, `location_real_type` TEXT)");
        // Keyed by mac, so one row per hardware address. A later insert with the same mac
        // conflicts rather than adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mma_device_state` (`mac` TEXT NOT NULL, `device_type` TEXT NOT NULL, `model_name` TEXT NOT NULL, `sn` TEXT NOT NULL, `is_support_new_find` INTEGER NOT NULL, `devices` TEXT NOT NULL, `fid` TEXT NOT NULL, `timestamps` INTEGER NOT NULL, PRIMARY KEY(`mac`))");
        // Keyed by unique_id, and fid is not unique here, so several rows may point at one fid.
        // Location columns are nullable, but the near_phone position columns are NOT NULL and need
        // a value such as 0 when unknown.
        db.execSQL("CREATE TABLE IF NOT EXISTS `near_device_entity` (`unique_id` TEXT NOT NULL, `fid` TEXT NOT NULL, `lyra_device_id` TEXT, `deviceType` TEXT NOT NULL, `component_id` TEXT NOT NULL, `last_update_time` INTEGER NOT NULL, `battery_level` INTEGER NOT NULL, `in_box` INTEGER NOT NULL, `is_wearing` INTEGER NOT NULL, `is_mma_connect` INTEGER NOT NULL, `update_time_map` TEXT NOT NULL, `lost_notify_status` INTEGER NOT NULL, `online_notify_status` INTEGER NOT NULL, `last_report_time` INTEGER NOT NULL, `last_check_time` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `accuracy` REAL, `coordinate_type` TEXT, `location_timestamp` INTEGER, `ios_app_running` INTEGER, `near_phone_area` TEXT, `near_phone_in_china_main_land` INTEGER NOT NULL, `near_phone_longitude` REAL NOT NULL, `near_phone_latitude` REAL NOT NULL, `near_phone_accuracy` REAL NOT NULL, `near_phone_coordinate_type` TEXT, `near_phone_address` TEXT, `near_phone_address_component` TEXT, `near_phone_address_update_time` INTEGER NOT NULL, PRIMARY KEY(`unique_id`))");
        // It has exactly the same column set, types and key as mma_device_state, but it is a
        // separate table with its own entity class and DAO.
        db.execSQL("CREATE TABLE IF NOT EXISTS `airpods_device_state` (`mac` TEXT NOT NULL, `device_type` TEXT NOT NULL, `model_name` TEXT NOT NULL, `sn` TEXT NOT NULL, `is_support_new_find` INTEGER NOT NULL, `devices` TEXT NOT NULL, `fid` TEXT NOT NULL, `timestamps` INTEGER NOT NULL, PRIMARY KEY(`mac`))");
        // Keyed by lyr_device_id. Unlike the other tables, accuracy is INTEGER here and fid may be
        // null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `lyr_devices` (`lyr_device_id` TEXT NOT NULL, `lyr_device_uni_id` TEXT, `fid` TEXT, `component_id` TEXT, `mac_address` TEXT, `model_name` TEXT, `battery_level` INTEGER NOT NULL, `device_lry_type` INTEGER NOT NULL, `is_connect` INTEGER NOT NULL, `is_wearing` INTEGER NOT NULL, `is_charging` INTEGER NOT NULL, `lry_device_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `coordinateType` TEXT, `accuracy` INTEGER NOT NULL, `location_timestamp` INTEGER NOT NULL, `update_timestamps` INTEGER NOT NULL, `lostNotifyStatus` INTEGER NOT NULL, `lastCheckLostTime` INTEGER NOT NULL, PRIMARY KEY(`lyr_device_id`))");
        // Room keeps its bookkeeping row in room_master_table. It is created alongside the entity
        // tables so that later opens can find the stored identity hash.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 together with INSERT OR REPLACE keeps a single row. The stored hash must
        // equal the first string passed to RoomOpenHelper below, or a later open fails its
        // identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '764ac1b869a608f4479599f621d0fbf6')");
      }

      // Runs when the version changes with no usable migration and destructive fallback is
      // allowed. Every row in the ten tables is lost, and createAllTables then rebuilds them.
      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        // IF EXISTS lets the drops succeed on a file where only some of the tables were ever
        // created.
        db.execSQL("DROP TABLE IF EXISTS `devices`");
        db.execSQL("DROP TABLE IF EXISTS `family_info`");
        db.execSQL("DROP TABLE IF EXISTS `share_info`");
        db.execSQL("DROP TABLE IF EXISTS `observer_mission_info`");
        db.execSQL("DROP TABLE IF EXISTS `parts_eid`");
        db.execSQL("DROP TABLE IF EXISTS `find_my_broadcast`");
        db.execSQL("DROP TABLE IF EXISTS `mma_device_state`");
        db.execSQL("DROP TABLE IF EXISTS `near_device_entity`");
        db.execSQL("DROP TABLE IF EXISTS `airpods_device_state`");
        db.execSQL("DROP TABLE IF EXISTS `lyr_devices`");
        // mCallbacks is read once into a local and is null when the builder registered no
        // callbacks. That is why it is checked before looping.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Callbacks hear about the destructive migration only after all drops have run, so
            // they see the emptied schema.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only for a newly created file, after createAllTables, so callbacks can seed rows into
      // tables that already exist.
      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after any create or migration and after validation.
      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase db) {
        // mDatabase is stored first so the database object has a handle before the tracker and
        // callbacks run. The tracker is then set up before user onOpen callbacks, so writes those
        // callbacks make are already observed.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before migrations. The helper removes full-text sync triggers so migrations can
      // rebuild tables freely. No FTS tables are declared in this schema, so normally there is
      // nothing to drop.
      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // No post-migration work is needed because the tracker and callbacks are handled in onOpen.
      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
      }

      // Checks the live file against the expected schema, table by table in a fixed order, and
      // stops at the first mismatch. RoomOpenHelper treats a false result as a failed open, so a
      // migration that leaves a column with the wrong type, nullability or key position is caught
      // here rather than at query time. It returns true only after all ten tables match.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
        // Column arguments are: name, type affinity, NOT NULL flag, position in the primary key
        // (1-based, 0 if not part of it), default value, and origin. Here fid is 1 and user_id is
        // 2, matching PRIMARY KEY(`fid`, `user_id`). The map capacity equals the 24 columns.
        final HashMap<String, TableInfo.Column> _columnsDevices = new HashMap<String, TableInfo.Column>(24);
        _columnsDevices.put("fid", new TableInfo.Column("fid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("device_type", new TableInfo.Column("device_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("device_category", new TableInfo.Column("device_category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("lost_info", new TableInfo.Column("lost_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("wipe_info", new TableInfo.Column("wipe_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("component_info", new TableInfo.Column("component_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("is_locating", new TableInfo.Column("is_locating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("support_sms", new TableInfo.Column("support_sms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("nameAndImage", new TableInfo.Column("nameAndImage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("findMyInfo", new TableInfo.Column("findMyInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("share_location", new TableInfo.Column("share_location", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("offline_findInfo", new TableInfo.Column("offline_findInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("show_tracking_alert", new TableInfo.Column("show_tracking_alert", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("find_accountRole", new TableInfo.Column("find_accountRole", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("eid_generation_strategy", new TableInfo.Column("eid_generation_strategy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("accessory_deviceInfo", new TableInfo.Column("accessory_deviceInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("delete_history_time", new TableInfo.Column("delete_history_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("should_show_in_page", new TableInfo.Column("should_show_in_page", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("trust_location_info", new TableInfo.Column("trust_location_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("apple_device_info", new TableInfo.Column("apple_device_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("separate_notify_info", new TableInfo.Column("separate_notify_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean this table declares no foreign keys and no indices. The expected
        // description therefore carries neither.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevices = new TableInfo("devices", _columnsDevices, _foreignKeysDevices, _indicesDevices);
        // Reads the actual columns, keys and indices of the table from the open file. A missing
        // table reads back with no columns and so fails the comparison below.
        final TableInfo _existingDevices = TableInfo.read(db, "devices");
        if (!_infoDevices.equals(_existingDevices)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions so the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "devices(com.xiaomi.finddevice.protocol.FDeviceEntity).\n"
                  + " Expected:\n" + _infoDevices + "\n"
                  + " Found:\n" + _existingDevices);
        }
        // family_info has 11 columns with user_id as the sole key at position 1. Everything except
        // the key and nickname may be null.
        final HashMap<String, TableInfo.Column> _columnsFamilyInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsFamilyInfo.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("share_location_to_other", new TableInfo.Column("share_location_to_other", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("share_location_from_other", new TableInfo.Column("share_location_from_other", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("infoTime", new TableInfo.Column("infoTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("accuracy", new TableInfo.Column("accuracy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyInfo.put("addressComponent", new TableInfo.Column("addressComponent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFamilyInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFamilyInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFamilyInfo = new TableInfo("family_info", _columnsFamilyInfo, _foreignKeysFamilyInfo, _indicesFamilyInfo);
        final TableInfo _existingFamilyInfo = TableInfo.read(db, "family_info");
        if (!_infoFamilyInfo.equals(_existingFamilyInfo)) {
          // A mismatch here stops validation before share_info and the later tables are checked,
          // so only the first bad table is reported.
          return new RoomOpenHelper.ValidationResult(false, "family_info(com.xiaomi.finddevice.protocol.FamilyInfo).\n"
                  + " Expected:\n" + _infoFamilyInfo + "\n"
                  + " Found:\n" + _existingFamilyInfo);
        }
        // It mirrors family_info column for column, plus location_list. The two must still be
        // validated separately because their entity classes differ.
        final HashMap<String, TableInfo.Column> _columnsShareInfo = new HashMap<String, TableInfo.Column>(12);
        _columnsShareInfo.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("share_location_to_other", new TableInfo.Column("share_location_to_other", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("share_location_from_other", new TableInfo.Column("share_location_from_other", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("infoTime", new TableInfo.Column("infoTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("accuracy", new TableInfo.Column("accuracy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("addressComponent", new TableInfo.Column("addressComponent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareInfo.put("location_list", new TableInfo.Column("location_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShareInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShareInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShareInfo = new TableInfo("share_info", _columnsShareInfo, _foreignKeysShareInfo, _indicesShareInfo);
        final TableInfo _existingShareInfo = TableInfo.read(db, "share_info");
        if (!_infoShareInfo.equals(_existingShareInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "share_info(com.xiaomi.finddevice.protocol.ShareInfo).\n"
                  + " Expected:\n" + _infoShareInfo + "\n"
                  + " Found:\n" + _existingShareInfo);
        }
        // All five columns are NOT NULL, which must match the NOT NULL flags in the CREATE
        // statement above. Otherwise a freshly created file would fail its own validation.
        final HashMap<String, TableInfo.Column> _columnsObserverMissionInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsObserverMissionInfo.put("mission_id", new TableInfo.Column("mission_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObserverMissionInfo.put("task_class_name", new TableInfo.Column("task_class_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObserverMissionInfo.put("data_json", new TableInfo.Column("data_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObserverMissionInfo.put("is_one_time", new TableInfo.Column("is_one_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsObserverMissionInfo.put("event_list", new TableInfo.Column("event_list", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysObserverMissionInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesObserverMissionInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoObserverMissionInfo = new TableInfo("observer_mission_info", _columnsObserverMissionInfo, _foreignKeysObserverMissionInfo, _indicesObserverMissionInfo);
        final TableInfo _existingObserverMissionInfo = TableInfo.read(db, "observer_mission_info");
        if (!_infoObserverMissionInfo.equals(_existingObserverMissionInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "observer_mission_info(com.xiaomi.finddevice.protocol.ObserverMissionDBInfo).\n"
                  + " Expected:\n" + _infoObserverMissionInfo + "\n"
                  + " Found:\n" + _existingObserverMissionInfo);
        }
        // fid has key position 0 and eid has 1, matching PRIMARY KEY(`eid`). Swapping the key to
        // fid would need a migration as well as a change here.
        final HashMap<String, TableInfo.Column> _columnsPartsEid = new HashMap<String, TableInfo.Column>(7);
        _columnsPartsEid.put("fid", new TableInfo.Column("fid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartsEid.put("componentId", new TableInfo.Column("componentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartsEid.put("is_online", new TableInfo.Column("is_online", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartsEid.put("seqno", new TableInfo.Column("seqno", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartsEid.put("e_priKey", new TableInfo.Column("e_priKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartsEid.put("e_priKey_key_str", new TableInfo.Column("e_priKey_key_str", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartsEid.put("eid", new TableInfo.Column("eid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPartsEid = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPartsEid = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPartsEid = new TableInfo("parts_eid", _columnsPartsEid, _foreignKeysPartsEid, _indicesPartsEid);
        final TableInfo _existingPartsEid = TableInfo.read(db, "parts_eid");
        if (!_infoPartsEid.equals(_existingPartsEid)) {
          return new RoomOpenHelper.ValidationResult(false, "parts_eid(com.xiaomi.finddevice.protocol.PartsEidInfo).\n"
                  + " Expected:\n" + _infoPartsEid + "\n"
                  + " Found:\n" + _existingPartsEid);
        }
        // 29 columns are expected. A migration that adds a column to the live table without
        // listing it here makes the comparison fail.
        final HashMap<String, TableInfo.Column> _columnsFindMyBroadcast = new HashMap<String, TableInfo.Column>(29);
        // id is a primary key but is not marked NOT NULL, which matches the AUTOINCREMENT column
        // declared without NOT NULL above. If the two disagreed, every open would fail validation.
        _columnsFindMyBroadcast.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("business_type", new TableInfo.Column("business_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("fid", new TableInfo.Column("fid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("protocol_version", new TableInfo.Column("protocol_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("component_info", new TableInfo.Column("component_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("eid", new TableInfo.Column("eid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("rssi", new TableInfo.Column("rssi", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("last_update_time", new TableInfo.Column("last_update_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("component_id", new TableInfo.Column("component_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("tenth_byte", new TableInfo.Column("tenth_byte", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // latitude and longitude are the only NOT NULL location columns in this table. Entity
        // fields backing them must therefore always hold a value.
        _columnsFindMyBroadcast.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("coordinate_type", new TableInfo.Column("coordinate_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("location_time", new TableInfo.Column("location_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("location_quota", new TableInfo.Column("location_quota", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("raw_data_hex", new TableInfo.Column("raw_data_hex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("reported", new TableInfo.Column("reported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("source_eid", new TableInfo.Column("source_eid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("previous_eid_crc8", new TableInfo.Column("previous_eid_crc8", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("current_eid_crc8", new TableInfo.Column("current_eid_crc8", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("location_id", new TableInfo.Column("location_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("distance_from_previous", new TableInfo.Column("distance_from_previous", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("adv_tracking", new TableInfo.Column("adv_tracking", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("track_trust", new TableInfo.Column("track_trust", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("location_basis", new TableInfo.Column("location_basis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("sdk_response_code", new TableInfo.Column("sdk_response_code", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFindMyBroadcast.put("location_real_type", new TableInfo.Column("location_real_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFindMyBroadcast = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFindMyBroadcast = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFindMyBroadcast = new TableInfo("find_my_broadcast", _columnsFindMyBroadcast, _foreignKeysFindMyBroadcast, _indicesFindMyBroadcast);
        final TableInfo _existingFindMyBroadcast = TableInfo.read(db, "find_my_broadcast");
        if (!_infoFindMyBroadcast.equals(_existingFindMyBroadcast)) {
          return new RoomOpenHelper.ValidationResult(false, "find_my_broadcast(com.xiaomi.finddevice.protocol.FindMyBroadcast).\n"
                  + " Expected:\n" + _infoFindMyBroadcast + "\n"
                  + " Found:\n" + _existingFindMyBroadcast);
        }
        // Eight columns keyed by mac at position 1. The same layout is checked again for the table
        // validated further down.
        final HashMap<String, TableInfo.Column> _columnsMmaDeviceState = new HashMap<String, TableInfo.Column>(8);
        _columnsMmaDeviceState.put("mac", new TableInfo.Column("mac", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmaDeviceState.put("device_type", new TableInfo.Column("device_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmaDeviceState.put("model_name", new TableInfo.Column("model_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmaDeviceState.put("sn", new TableInfo.Column("sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmaDeviceState.put("is_support_new_find", new TableInfo.Column("is_support_new_find", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmaDeviceState.put("devices", new TableInfo.Column("devices", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmaDeviceState.put("fid", new TableInfo.Column("fid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmaDeviceState.put("timestamps", new TableInfo.Column("timestamps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMmaDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMmaDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMmaDeviceState = new TableInfo("mma_device_state", _columnsMmaDeviceState, _foreignKeysMmaDeviceState, _indicesMmaDeviceState);
        final TableInfo _existingMmaDeviceState = TableInfo.read(db, "mma_device_state");
        if (!_infoMmaDeviceState.equals(_existingMmaDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "mma_device_state(com.xiaomi.finddevice.protocol.MmaDeviceStateEntity).\n"
                  + " Expected:\n" + _infoMmaDeviceState + "\n"
                  + " Found:\n" + _existingMmaDeviceState);
        }
        // 30 columns keyed by unique_id. near_phone_latitude, near_phone_longitude and
        // near_phone_accuracy are NOT NULL, while the plain latitude, longitude and accuracy are
        // not.
        final HashMap<String, TableInfo.Column> _columnsNearDeviceEntity = new HashMap<String, TableInfo.Column>(30);
        _columnsNearDeviceEntity.put("unique_id", new TableInfo.Column("unique_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("fid", new TableInfo.Column("fid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("lyra_device_id", new TableInfo.Column("lyra_device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("component_id", new TableInfo.Column("component_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("last_update_time", new TableInfo.Column("last_update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("battery_level", new TableInfo.Column("battery_level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("in_box", new TableInfo.Column("in_box", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("is_wearing", new TableInfo.Column("is_wearing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("is_mma_connect", new TableInfo.Column("is_mma_connect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("update_time_map", new TableInfo.Column("update_time_map", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("lost_notify_status", new TableInfo.Column("lost_notify_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("online_notify_status", new TableInfo.Column("online_notify_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("last_report_time", new TableInfo.Column("last_report_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("last_check_time", new TableInfo.Column("last_check_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("coordinate_type", new TableInfo.Column("coordinate_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("location_timestamp", new TableInfo.Column("location_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This flag column is nullable INTEGER, so a Boolean object in the entity can distinguish
        // an unknown state from false.
        _columnsNearDeviceEntity.put("ios_app_running", new TableInfo.Column("ios_app_running", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("near_phone_area", new TableInfo.Column("near_phone_area", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("near_phone_in_china_main_land", new TableInfo.Column("near_phone_in_china_main_land", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("near_phone_longitude", new TableInfo.Column("near_phone_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("near_phone_latitude", new TableInfo.Column("near_phone_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("near_phone_accuracy", new TableInfo.Column("near_phone_accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("near_phone_coordinate_type", new TableInfo.Column("near_phone_coordinate_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("near_phone_address", new TableInfo.Column("near_phone_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("near_phone_address_component", new TableInfo.Column("near_phone_address_component", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNearDeviceEntity.put("near_phone_address_update_time", new TableInfo.Column("near_phone_address_update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNearDeviceEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNearDeviceEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNearDeviceEntity = new TableInfo("near_device_entity", _columnsNearDeviceEntity, _foreignKeysNearDeviceEntity, _indicesNearDeviceEntity);
        final TableInfo _existingNearDeviceEntity = TableInfo.read(db, "near_device_entity");
        if (!_infoNearDeviceEntity.equals(_existingNearDeviceEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "near_device_entity(com.xiaomi.finddevice.protocol.NearDeviceEntity).\n"
                  + " Expected:\n" + _infoNearDeviceEntity + "\n"
                  + " Found:\n" + _existingNearDeviceEntity);
        }
        // This description is identical to the mma_device_state one except for the table name
        // passed below, so changes to one layout are not picked up by the other.
        final HashMap<String, TableInfo.Column> _columnsAirpodsDeviceState = new HashMap<String, TableInfo.Column>(8);
        _columnsAirpodsDeviceState.put("mac", new TableInfo.Column("mac", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirpodsDeviceState.put("device_type", new TableInfo.Column("device_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirpodsDeviceState.put("model_name", new TableInfo.Column("model_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirpodsDeviceState.put("sn", new TableInfo.Column("sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirpodsDeviceState.put("is_support_new_find", new TableInfo.Column("is_support_new_find", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirpodsDeviceState.put("devices", new TableInfo.Column("devices", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirpodsDeviceState.put("fid", new TableInfo.Column("fid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAirpodsDeviceState.put("timestamps", new TableInfo.Column("timestamps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAirpodsDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAirpodsDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAirpodsDeviceState = new TableInfo("airpods_device_state", _columnsAirpodsDeviceState, _foreignKeysAirpodsDeviceState, _indicesAirpodsDeviceState);
        final TableInfo _existingAirpodsDeviceState = TableInfo.read(db, "airpods_device_state");
        if (!_infoAirpodsDeviceState.equals(_existingAirpodsDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "airpods_device_state(com.xiaomi.finddevice.protocol.AirpodsDeviceStateEntity).\n"
                  + " Expected:\n" + _infoAirpodsDeviceState + "\n"
                  + " Found:\n" + _existingAirpodsDeviceState);
        }
        // 20 columns keyed by lyr_device_id. accuracy is expected as INTEGER NOT NULL, which
        // differs from the REAL accuracy columns of the other tables.
        final HashMap<String, TableInfo.Column> _columnsLyrDevices = new HashMap<String, TableInfo.Column>(20);
        _columnsLyrDevices.put("lyr_device_id", new TableInfo.Column("lyr_device_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("lyr_device_uni_id", new TableInfo.Column("lyr_device_uni_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("fid", new TableInfo.Column("fid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("component_id", new TableInfo.Column("component_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("mac_address", new TableInfo.Column("mac_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("model_name", new TableInfo.Column("model_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("battery_level", new TableInfo.Column("battery_level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("device_lry_type", new TableInfo.Column("device_lry_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("is_connect", new TableInfo.Column("is_connect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("is_wearing", new TableInfo.Column("is_wearing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("is_charging", new TableInfo.Column("is_charging", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("lry_device_name", new TableInfo.Column("lry_device_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("coordinateType", new TableInfo.Column("coordinateType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("accuracy", new TableInfo.Column("accuracy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("location_timestamp", new TableInfo.Column("location_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("update_timestamps", new TableInfo.Column("update_timestamps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("lostNotifyStatus", new TableInfo.Column("lostNotifyStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrDevices.put("lastCheckLostTime", new TableInfo.Column("lastCheckLostTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyrDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLyrDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLyrDevices = new TableInfo("lyr_devices", _columnsLyrDevices, _foreignKeysLyrDevices, _indicesLyrDevices);
        final TableInfo _existingLyrDevices = TableInfo.read(db, "lyr_devices");
        if (!_infoLyrDevices.equals(_existingLyrDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "lyr_devices(com.xiaomi.finddevice.protocol.LyrDeviceEntity).\n"
                  + " Expected:\n" + _infoLyrDevices + "\n"
                  + " Found:\n" + _existingLyrDevices);
        }
        // Reached only when all ten tables compared equal. The null message means there is nothing
        // to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "764ac1b869a608f4479599f621d0fbf6", "574c02e504814988ec4d7f3d8420bb32");
    // The configuration carries the context, the file name from the builder and the callback
    // above. A null name gives an in-memory database with the framework helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory is the one configured on the builder, so a custom SQLite implementation can be
    // swapped in without touching this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker that tells observers which tables changed after a write.
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views in this schema, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these names can be observed. A table created in createAllTables but left out of this
    // list would never notify observers of its changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "devices","family_info","share_info","observer_mission_info","parts_eid","find_my_broadcast","mma_device_state","near_device_entity","airpods_device_state","lyr_devices");
  }

  // Empties every table but keeps the schema and the stored identity hash.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed on the
    // builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Starting the transaction through the database object rather than the raw handle keeps the
      // invalidation tracker in step, so observers are told the tables changed once it ends.
      super.beginTransaction();
      // There are no foreign keys, so the order of these deletes does not matter. Plain DELETE
      // does not reset the AUTOINCREMENT counter: if find_my_broadcast last used id 57, the next
      // insert after clearing still gets 58.
      _db.execSQL("DELETE FROM `devices`");
      _db.execSQL("DELETE FROM `family_info`");
      _db.execSQL("DELETE FROM `share_info`");
      _db.execSQL("DELETE FROM `observer_mission_info`");
      _db.execSQL("DELETE FROM `parts_eid`");
      _db.execSQL("DELETE FROM `find_my_broadcast`");
      _db.execSQL("DELETE FROM `mma_device_state`");
      _db.execSQL("DELETE FROM `near_device_entity`");
      _db.execSQL("DELETE FROM `airpods_device_state`");
      _db.execSQL("DELETE FROM `lyr_devices`");
      // Without this call, endTransaction below rolls back every delete. That is also what happens
      // if any DELETE throws, because the finally block still runs.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint copies pending pages into the main file so the freed space is
      // visible to VACUUM. The returned cursor is closed immediately because only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If a caller had an outer transaction open, it
      // is still active after endTransaction, so VACUUM is skipped and the file is not shrunk.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs. Room uses this map
  // to check that the builder supplied every required converter instance.
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keys are the interface types while the lists come from the implementation classes, whose
    // names do not always match the interfaces.
    _typeConvertersMap.put(FDeviceDao.class, DeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FamilyInfoDao.class, FamilyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ShareInfoDao.class, ShareDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ObserverMissionDao.class, ObserverMissionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PartsEidDao.class, EidDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FindMyBroadcastDao.class, FindMyBroadcastDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MmaDeviceStateDao.class, MmaDeviceStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NearDeviceDao.class, NearDeviceInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LyrDeviceDao.class, LyrDeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(com.xiaomi.finddevice.db.AirpodsDeviceStateDao.class, AirpodsDeviceStateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set because this database declares no auto-migration specs.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list because no automatic migrations exist. Every version step must come from
  // migrations given to the builder or from destructive fallback.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Uses double-checked locking: the unlocked read serves the common case, and the locked re-check
  // stops two threads from both building an implementation. For example, if two threads see null,
  // the first creates the DAO inside the lock and the second finds it non-null and returns the
  // same object.
  @Override
  public FDeviceDao deviceDao() {
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      // Locking on this means every accessor below shares one monitor, so a first call to one DAO
      // briefly blocks first calls to others.
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  // Same lazy pattern as deviceDao, caching the result in _familyDao so later calls skip the lock.
  @Override
  public FamilyInfoDao familyDao() {
    if (_familyDao != null) {
      return _familyDao;
    } else {
      synchronized(this) {
        if(_familyDao == null) {
          _familyDao = new FamilyDao_Impl(this);
        }
        return _familyDao;
      }
    }
  }

  // Caches into _shareDao with the same check, lock and re-check sequence.
  @Override
  public ShareInfoDao ShareDao() {
    if (_shareDao != null) {
      return _shareDao;
    } else {
      synchronized(this) {
        if(_shareDao == null) {
          _shareDao = new ShareDao_Impl(this);
        }
        return _shareDao;
      }
    }
  }

  // The implementation is built with this database as its only argument, once per database
  // instance.
  @Override
  public ObserverMissionDao observerMissionDao() {
    if (_observerMissionDao != null) {
      return _observerMissionDao;
    } else {
      synchronized(this) {
        if(_observerMissionDao == null) {
          _observerMissionDao = new ObserverMissionDao_Impl(this);
        }
        return _observerMissionDao;
      }
    }
  }

  // The field name, accessor name and implementation class name differ here, but all three refer
  // to the same cached object.
  @Override
  public PartsEidDao partsEidDao() {
    if (_eidDao != null) {
      return _eidDao;
    } else {
      synchronized(this) {
        if(_eidDao == null) {
          _eidDao = new EidDao_Impl(this);
        }
        return _eidDao;
      }
    }
  }

  // The lock is taken only while the field is still null; after the first call this returns
  // without synchronizing.
  @Override
  public FindMyBroadcastDao findMyBroadcastDao() {
    if (_findMyBroadcastDao != null) {
      return _findMyBroadcastDao;
    } else {
      synchronized(this) {
        if(_findMyBroadcastDao == null) {
          _findMyBroadcastDao = new FindMyBroadcastDao_Impl(this);
        }
        return _findMyBroadcastDao;
      }
    }
  }

  // The null re-check inside the lock is what stops a second instance from being built when two
  // threads race past the first check.
  @Override
  public MmaDeviceStateDao mmaDeviceStateDao() {
    if (_mmaDeviceStateDao != null) {
      return _mmaDeviceStateDao;
    } else {
      synchronized(this) {
        if(_mmaDeviceStateDao == null) {
          _mmaDeviceStateDao = new MmaDeviceStateDao_Impl(this);
        }
        return _mmaDeviceStateDao;
      }
    }
  }

  // This accessor is backed by the implementation class built below and cached in
  // _nearDeviceInfoDao.
  @Override
  public NearDeviceDao nearDeviceInfoDao() {
    if (_nearDeviceInfoDao != null) {
      return _nearDeviceInfoDao;
    } else {
      synchronized(this) {
        if(_nearDeviceInfoDao == null) {
          _nearDeviceInfoDao = new NearDeviceInfoDao_Impl(this);
        }
        return _nearDeviceInfoDao;
      }
    }
  }

  // The return type is fully qualified, matching the field declaration. It is the same lazy,
  // locked, single-instance pattern as the other accessors.
  @Override
  public com.xiaomi.finddevice.db.AirpodsDeviceStateDao airpodsDeviceStateDao() {
    if (_airpodsDeviceStateDao != null) {
      return _airpodsDeviceStateDao;
    } else {
      synchronized(this) {
        if(_airpodsDeviceStateDao == null) {
          _airpodsDeviceStateDao = new AirpodsDeviceStateDao_Impl(this);
        }
        return _airpodsDeviceStateDao;
      }
    }
  }

  // This is the last of the ten accessors. Like the rest, it returns the same object for the life
  // of this database instance.
  @Override
  public LyrDeviceDao lyrDeviceDao() {
    if (_lyrDeviceDao != null) {
      return _lyrDeviceDao;
    } else {
      synchronized(this) {
        if(_lyrDeviceDao == null) {
          _lyrDeviceDao = new LyrDeviceDao_Impl(this);
        }
        return _lyrDeviceDao;
      }
    }
  }
}
