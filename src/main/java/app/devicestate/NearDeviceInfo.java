/*
 * Holds the state of one nearby device and converts it to and from NearDeviceEntity. That state
 * covers its type and ids, battery, case and wear flags, location, notify status and the nearby
 * phone's location. Static factories create instances preset with a deviceType string. fromEntity
 * and toEntity copy the fields one by one and carry the per-field update times as a JSON string.
 * Those times live in updateTimeMap, keyed by field name. The set of names comes from a reflective
 * scan of the class's public fields, which getAnnotatedFields runs once and caches in the shared
 * static ANNOTATED_FIELDS together with each field's StatesBinding settings.
 */
package app.devicestate;

import com.xiaomi.finddevice.protocol.NearDeviceEntity;

import app.device.common.TimeUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ble.broadcast.BroadcastDeviceStateManager;

import bind.ble.BindBleConnStateManager;

import airpods.AirpodsDeviceStateManager;

import battery.MmaDeviceStateManager;

import devicepair.state.IphoneStateManager;

import devicepair.state.LyrDeviceStateManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and mutable, and the reflective scan in getAnnotatedFields walks exactly these
 * public fields, so adding or renaming a public field changes the keys written to and read from
 * updateTimeMap.
 */
public class NearDeviceInfo {
  public static final String TYPE_ONE="1";
  public static final String TYPE_TWO="2";
  /**
   * Matched against componentId, not deviceType, by isNearPhone.
   */
  public static final String TYPE_NEAR_PHONE="4";



  /**
   * Default for batteryLevel, so an instance with no battery value reads -1 rather than 0.
   */
  public static final int NO_VALUE=-1;
  public static final int STATUS_0 = 0;
  public static final int STATUS_1 = 1;
  public static final int STATUS_2 = 2;
  public static final int STATUS_3 = 3;
  public static final int STATUS_4 = 4;

  public static final int CODE_0 = 0;
  public static final int CODE_1 = 1;
  public static final int CODE_2 = 2;
  public static final int CODE_3 = 3;

  public static final int LEVEL_0 = 0;
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;

  /**
   * Joins fid and componentId in getUniqueId and is passed back to String.split, which treats it
   * as a regular expression; ";" has no special meaning there, so it splits literally.
   */
  public static final String SEPARATOR=";";
  /**
   * Shared by all instances and filled lazily by getAnnotatedFields; because the scan only runs
   * while the set is empty, anything added through cacheField beforehand keeps the full scan from
   * running.
   */
  public static final Set<FieldInfo> ANNOTATED_FIELDS=new HashSet<>();
  public NearDeviceInfo() {
  }

  /**
   * The factories set deviceType only, except miBand and miWatch, which also set componentId to
   * "0"; elsewhere componentId stays null, so getUniqueId yields e.g. "abc;null" until a component
   * id is set.
   */
  public static NearDeviceInfo appleAirpods() {
    NearDeviceInfo nearDeviceInfo = new NearDeviceInfo();
    nearDeviceInfo.deviceType = "apple_airpods";
    return nearDeviceInfo;
  }

  public static NearDeviceInfo miBand() {
    NearDeviceInfo nearDeviceInfo = new NearDeviceInfo();
    nearDeviceInfo.deviceType = "mi_band";
    nearDeviceInfo.componentId = "0";
    return nearDeviceInfo;
  }

  public static NearDeviceInfo miEarphones() {
    NearDeviceInfo nearDeviceInfo = new NearDeviceInfo();
    nearDeviceInfo.deviceType = "mi_earphones";
    return nearDeviceInfo;
  }

  public static NearDeviceInfo empty() {
    return new NearDeviceInfo();
  }

  public static NearDeviceInfo iotDevice() {
    NearDeviceInfo nearDeviceInfo = new NearDeviceInfo();
    nearDeviceInfo.deviceType = "iot_device";
    return nearDeviceInfo;
  }

  public static NearDeviceInfo appleIphone() {
    NearDeviceInfo nearDeviceInfo = new NearDeviceInfo();
    nearDeviceInfo.deviceType = "apple_iphone";
    return nearDeviceInfo;
  }

  /**
   * Copies each persisted field across, then rebuilds updateTimeMap from the entity's JSON string
   * so every field from getAnnotatedFields gets an entry. airpodsConnected and version are not
   * read from the entity, so they keep their defaults of false and 1.
   */
  public static NearDeviceInfo fromEntity(NearDeviceEntity deviceEntity) {
    NearDeviceInfo nearDeviceInfo = new NearDeviceInfo();
    nearDeviceInfo.deviceType = deviceEntity.getDeviceType();
    nearDeviceInfo.fid = deviceEntity.getFid();
    nearDeviceInfo.lyraDid = deviceEntity.getLyraDid();
    nearDeviceInfo.componentId = deviceEntity.getComponentId();
    nearDeviceInfo.lastUpdateTime = deviceEntity.getLastUpdateTime();
    nearDeviceInfo.batteryLevel = deviceEntity.getBatteryLevel();
    nearDeviceInfo.inbox = deviceEntity.isInbox();
    nearDeviceInfo.wearing = deviceEntity.isWearing();
    nearDeviceInfo.mmaConnected = deviceEntity.isMmaConnected();
    nearDeviceInfo.lostNotifyStatus = deviceEntity.getLostNotifyStatus();
    nearDeviceInfo.onlineNotifyStatus = deviceEntity.getOnlineNotifyStatus();
    nearDeviceInfo.lastReportTime= deviceEntity.getLastReportTime();
    nearDeviceInfo.lastCheckLostTime= deviceEntity.getLastCheckLostTime();
    nearDeviceInfo.latitude= deviceEntity.getLatitude();
    nearDeviceInfo.longitude= deviceEntity.getLongitude();
    nearDeviceInfo.accuracy = deviceEntity.getAccuracy();
    nearDeviceInfo.coordinateType = deviceEntity.getCoordinateType();
    nearDeviceInfo.locationTimestamp = deviceEntity.getLocationTimestamp();

    nearDeviceInfo.iosAppRunning = deviceEntity.getIosAppRunning();
    nearDeviceInfo.nearPhoneArea = deviceEntity.getNearPhoneArea();
    nearDeviceInfo.nearPhoneInChinaMainLand = deviceEntity.getNearPhoneInChinaMainLand();
    nearDeviceInfo.nearPhoneLongitude = deviceEntity.getNearPhoneLongitude();
    nearDeviceInfo.nearPhoneLatitude = deviceEntity.getNearPhoneLatitude();
    nearDeviceInfo.nearPhoneAccuracy = deviceEntity.getNearPhoneAccuracy();
    nearDeviceInfo.nearPhoneCoordinateType = deviceEntity.getNearPhoneCoordinateType();
    nearDeviceInfo.nearPhoneAddress= deviceEntity.getNearPhoneAddress();
    nearDeviceInfo.nearPhoneAddressComponent= deviceEntity.getNearPhoneAddressComponent();
    nearDeviceInfo.nearPhoneAddressUpdateTime= deviceEntity.getNearPhoneAddressUpdateTime();

    nearDeviceInfo.updateTimeMap = new ConcurrentHashMap<>();
    JSONObject jsonObject = null;
    String updateTimeMap = deviceEntity.getUpdateTimeMap();
    try {
      // Text that is not a valid JSON object raises JSONException, which is rethrown unchecked, so
      // a bad stored string makes fromEntity fail instead of returning an instance with default
      // times.
      jsonObject = new JSONObject(updateTimeMap);
      // An effectively final copy, as the lambda below requires.
      JSONObject finalJsonObject = jsonObject;
      // Example: with JSON {"batteryLevel":5000}, batteryLevel maps to 5000 and every other
      // scanned name, static constants included, maps to 0.
      getAnnotatedFields().forEach(fieldSpec -> restoreUpdateTime(nearDeviceInfo, finalJsonObject, fieldSpec));
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    return nearDeviceInfo;
  }

  public static NearDeviceInfo miTag() {
    NearDeviceInfo nearDeviceInfo = new NearDeviceInfo();
    nearDeviceInfo.deviceType = "mi_tag";
    return nearDeviceInfo;
  }

  public static NearDeviceInfo miWatch() {
    NearDeviceInfo nearDeviceInfo = new NearDeviceInfo();
    nearDeviceInfo.deviceType = "mi_watch";
    nearDeviceInfo.componentId = "0";
    return nearDeviceInfo;
  }

  public String deviceType;
  public String componentId;
  public String fid;
  public String lyraDid;
  /**
   * Boxed Long that isNear unboxes, so it must not be null when isNear runs; fromEntity copies it
   * straight from the entity.
   */
  public Long lastUpdateTime=0L;
  /*设备电量级别*/
  @StatesBinding(changeEvent = ChangeEvent.CHANGE_BATTERY, sourceClass = {BroadcastDeviceStateManager.class, MmaDeviceStateManager.class, LyrDeviceStateManager.class, AirpodsDeviceStateManager.class})
  public int batteryLevel=NO_VALUE;
  /*设备是否在盒子中*/
  @StatesBinding(changeEvent = ChangeEvent.CHANGE_BATTERY, sourceClass = {BroadcastDeviceStateManager.class, MmaDeviceStateManager.class, LyrDeviceStateManager.class, AirpodsDeviceStateManager.class})
  public boolean inbox;

  /**
   * Like batteryLevel and inbox, bound to the battery change event with the same four manager
   * classes.
   */
  @StatesBinding(changeEvent = ChangeEvent.CHANGE_BATTERY, sourceClass = {BroadcastDeviceStateManager.class, MmaDeviceStateManager.class, LyrDeviceStateManager.class, AirpodsDeviceStateManager.class})
  public boolean wearing; // 是否在佩戴

  /**
   * Lists only two source classes, unlike the other battery-event fields.
   */
  @StatesBinding(changeEvent = ChangeEvent.CHANGE_BATTERY, sourceClass = {MmaDeviceStateManager.class, LyrDeviceStateManager.class})
  public Boolean mmaConnected=false;

  @StatesBinding(changeEvent = ChangeEvent.CHANGE_IOS_APP_RUNNING, sourceClass = {IphoneStateManager.class})
  public Boolean iosAppRunning;

  /**
   * Not carried in NearDeviceEntity, so it exists only in memory.
   */
  @StatesBinding(changeEvent = ChangeEvent.CHANGE_IS_AIRPODS_CONNECTED, sourceClass = {AirpodsDeviceStateManager.class})
  public boolean airpodsConnected = false;

  /**
   * Maps a public field name to a long time value; ConcurrentHashMap rejects null keys and values,
   * so toEntity never serializes a null entry.
   */
  public Map<String, Long> updateTimeMap=new ConcurrentHashMap<>();

  /**
   * These four are persisted but carry no StatesBinding, so their scanned FieldInfo has enabled
   * set to false and event CHANGE_NO.
   */
  public long lastReportTime=0;
  public long lastCheckLostTime=0;
  public int lostNotifyStatus=0;
  public int onlineNotifyStatus =0;

  /**
   * Each of the five location fields sets canOverrideByNone to false, and cacheField stores that
   * as FieldInfo.canOverride.
   */
  @StatesBinding(changeEvent = ChangeEvent.CHANGE_LOCATION, sourceClass = {BroadcastDeviceStateManager.class, MmaDeviceStateManager.class, LyrDeviceStateManager.class, AirpodsDeviceStateManager.class}, canOverrideByNone = false)
  public Double latitude= 0D;
  @StatesBinding(changeEvent = ChangeEvent.CHANGE_LOCATION, sourceClass = {BroadcastDeviceStateManager.class, MmaDeviceStateManager.class, LyrDeviceStateManager.class, AirpodsDeviceStateManager.class}, canOverrideByNone = false)
  public Double longitude= 0D;
  @StatesBinding(changeEvent = ChangeEvent.CHANGE_LOCATION, sourceClass = {BroadcastDeviceStateManager.class, MmaDeviceStateManager.class, LyrDeviceStateManager.class, AirpodsDeviceStateManager.class}, canOverrideByNone = false)
  public Float accuracy;

  @StatesBinding(changeEvent = ChangeEvent.CHANGE_LOCATION, sourceClass = {BroadcastDeviceStateManager.class, MmaDeviceStateManager.class, LyrDeviceStateManager.class, AirpodsDeviceStateManager.class}, canOverrideByNone = false)
  public String coordinateType;

  @StatesBinding(changeEvent = ChangeEvent.CHANGE_LOCATION, sourceClass = {BroadcastDeviceStateManager.class, MmaDeviceStateManager.class, LyrDeviceStateManager.class, AirpodsDeviceStateManager.class}, canOverrideByNone = false)
  public Long locationTimestamp;

  /**
   * The nearby-phone fields are copied to and from the entity and printed by toString and
   * toFullString, but equals and hashCode ignore them.
   */
  public String nearPhoneArea;
  public boolean nearPhoneInChinaMainLand;
  public double nearPhoneLongitude;
  public double nearPhoneLatitude;
  public double nearPhoneAccuracy;
  public String nearPhoneCoordinateType;
  public String nearPhoneAddress;
  public String nearPhoneAddressComponent;
  public long nearPhoneAddressUpdateTime;

  /**
   * Bound to a different event and manager from the other fields, and not written to the entity.
   */
  @StatesBinding(changeEvent = ChangeEvent.CHANGE_BIND_OR_CONNECT, sourceClass = {BindBleConnStateManager.class}, canOverrideByNone = false)
  public int version = 1;

  /**
   * Builds one FieldInfo per field. Annotated fields take the event, source list and override flag
   * from StatesBinding, and they count as enabled only when at least one source class is listed.
   * Plain fields get CHANGE_NO, enabled false and canOverride true.
   */
  public static void cacheField(Field field) {
    if(field.isAnnotationPresent(StatesBinding.class)){
      FieldInfo fieldSpec = new FieldInfo();
      StatesBinding changeTrigger = field.getAnnotation(StatesBinding.class);
      fieldSpec.sourceClasses = Arrays.asList(changeTrigger.sourceClass());
      fieldSpec.enabled = !fieldSpec.sourceClasses.isEmpty() ;
      fieldSpec.field=field;
      fieldSpec.fieldName=field.getName();
      fieldSpec.changeEvent = changeTrigger.changeEvent();
      fieldSpec.canOverride=changeTrigger.canOverrideByNone();
      ANNOTATED_FIELDS.add(fieldSpec);
    }else{
      FieldInfo fieldSpec = new FieldInfo();
      fieldSpec.fieldName=field.getName();
      fieldSpec.field=field;
      fieldSpec.enabled=false;
      fieldSpec.canOverride = true;
      fieldSpec.changeEvent = ChangeEvent.CHANGE_NO;
      ANNOTATED_FIELDS.add(fieldSpec);
    }
  }

  public static void restoreUpdateTime(NearDeviceInfo nearDeviceInfo, JSONObject finalJsonObject, FieldInfo fieldSpec) {
    // Keyed by field name, the same key toEntity writes back; optLong falls back to 0 when the
    // name is missing or not numeric.
    nearDeviceInfo.updateTimeMap.put(fieldSpec.field.getName(), finalJsonObject.optLong(fieldSpec.field.getName(), 0L));
  }

  // 首次调用时通过反射收集所有公有字段
  public static synchronized Set<FieldInfo> getAnnotatedFields() {
    // synchronized keeps two first callers from scanning at once. getFields also returns public
    // static fields, such as the constants and this set itself, so they get disabled CHANGE_NO
    // entries too. The caller receives the live shared set, not a copy.
    if (ANNOTATED_FIELDS.isEmpty()) {
      Arrays.asList(NearDeviceInfo.class.getFields()).forEach(field -> cacheField(field));
    }
    return ANNOTATED_FIELDS;
  }

  /**
   * Builds the entity positionally, so the argument order must match NearDeviceEntity's
   * constructor; the first argument is getUniqueId, and iosAppRunning and the nearby-phone fields
   * follow the location data.
   */
  public static NearDeviceEntity toEntity(NearDeviceInfo nearDeviceInfo) {



    // Copying into a plain HashMap fixes one view of the concurrently updated map before it is
    // serialized.
    Map<String, Long> snapshot = new HashMap<>();
    snapshot.putAll(nearDeviceInfo.updateTimeMap);
    JSONObject jsonObject = new JSONObject();
    // Each entry becomes a JSON long, e.g. {"batteryLevel":5000}, and the resulting string is what
    // fromEntity parses back.
    snapshot.forEach((key, val) -> putJsonLong(jsonObject, key, val));


    NearDeviceEntity deviceEntity = new NearDeviceEntity(nearDeviceInfo.getUniqueId(),
        nearDeviceInfo.fid,
        nearDeviceInfo.lyraDid,
        nearDeviceInfo.deviceType,
        nearDeviceInfo.componentId,
        nearDeviceInfo.lastUpdateTime,
        nearDeviceInfo.batteryLevel, nearDeviceInfo.inbox,
        nearDeviceInfo.wearing, nearDeviceInfo.mmaConnected,

        jsonObject.toString(),
        nearDeviceInfo.lostNotifyStatus, nearDeviceInfo.onlineNotifyStatus,
        nearDeviceInfo.lastReportTime, nearDeviceInfo.lastCheckLostTime, nearDeviceInfo.latitude, nearDeviceInfo.longitude, nearDeviceInfo.accuracy,
        nearDeviceInfo.coordinateType, nearDeviceInfo.locationTimestamp,
        nearDeviceInfo.iosAppRunning, nearDeviceInfo.nearPhoneArea, nearDeviceInfo.nearPhoneInChinaMainLand, nearDeviceInfo.nearPhoneLongitude, nearDeviceInfo.nearPhoneLatitude,
          nearDeviceInfo.nearPhoneAccuracy, nearDeviceInfo.nearPhoneCoordinateType, nearDeviceInfo.nearPhoneAddress, nearDeviceInfo.nearPhoneAddressComponent, nearDeviceInfo.nearPhoneAddressUpdateTime);


    return deviceEntity;

  }

  /**
   * Wraps the checked JSONException so it can be called from the forEach lambda in toEntity.
   */
  public static void putJsonLong(JSONObject jsonObject, String key, Long val) {
    try {
      jsonObject.put(key, val);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Calls isNear, so the printed value depends on the server time at the moment of logging;
   * location fields are left out, except nearPhoneAddress.
   */
  public String toLogString(){
    return  "NearDeviceInfo{" +
        "deviceType='" + deviceType + '\'' +
        ", componentId='" + componentId + '\'' +
        ", fid='" + fid + '\'' +
        ", lyraDid='" + lyraDid + '\'' +
        ", batteryLevel=" + batteryLevel +
        ", isInbox=" + inbox +
        ", isWearing=" + wearing +
        ", isMmaConnected=" + mmaConnected +
        ", isIOSAppRunning=" + iosAppRunning +
        ", isAirpodsConnected=" + airpodsConnected +
        ", lastUpdateTime=" + lastUpdateTime +
        ", isNear=" + isNear() +
        ", nearPhoneAddress=" + nearPhoneAddress +
        '}';
  }

  /**
   * Same output as toLogString without lastUpdateTime.
   */
  public String toDisplayString(){
    return "NearDeviceInfo{" +
            "deviceType='" + deviceType + '\'' +
            ", componentId='" + componentId + '\'' +
            ", fid='" + fid + '\'' +
            ", lyraDid='" + lyraDid + '\'' +
            ", batteryLevel=" + batteryLevel +
            ", isInbox=" + inbox +
            ", isWearing=" + wearing +
            ", isMmaConnected=" + mmaConnected +
            ", isIOSAppRunning=" + iosAppRunning +
            ", isAirpodsConnected=" + airpodsConnected +
            ", isNear=" + isNear() +
            ", nearPhoneAddress=" + nearPhoneAddress +
            '}';
  }

  /**
   * Prints the persisted fields but leaves out lastUpdateTime, version and updateTimeMap.
   */
  public  String toFullString() {
    return "NearDeviceInfo{" +
        "deviceType='" + deviceType + '\'' +
        ", componentId='" + componentId + '\'' +
        ", fid='" + fid + '\'' +
        ", lyraDid='" + lyraDid + '\'' +
        ", batteryLevel=" + batteryLevel +
        ", isInbox=" + inbox +
        ", isWearing=" + wearing +
        ", isMmaConnected=" + mmaConnected +
        ", isIOSAppRunning=" + iosAppRunning +
        ", isAirpodsConnected=" + airpodsConnected +
        ", lastReportTime=" + lastReportTime +
        ", lastCheckLostTime=" + lastCheckLostTime +
        ", lostNotifyStatus=" + lostNotifyStatus +
        ", onlineNotifyStatus=" + onlineNotifyStatus +
        ", latitude=" + latitude +
        ", longitude=" + longitude +
        ", accuracy=" + accuracy +
        ", coordinateType='" + coordinateType + '\'' +
        ", locationTimestamp=" + locationTimestamp +
        ", nearPhoneArea='" + nearPhoneArea + '\'' +
        ", nearPhoneInChinaMainLand='" + nearPhoneInChinaMainLand + '\'' +
        ", nearPhoneLongitude='" + nearPhoneLongitude + '\'' +
        ", nearPhoneLatitude='" + nearPhoneLatitude + '\'' +
        ", nearPhoneAccuracy='" + nearPhoneAccuracy + '\'' +
        ", nearPhoneCoordinateType='" + nearPhoneCoordinateType + '\'' +
        ", nearPhoneAddress='" + nearPhoneAddress + '\'' +
        ", nearPhoneAddressComponent='" + nearPhoneAddressComponent + '\'' +
        ", nearPhoneAddressUpdateTime=" + nearPhoneAddressUpdateTime +
        '}';
  }

  /**
   * Compares a subset of fields: iosAppRunning, airpodsConnected, lastCheckLostTime, version and
   * all nearby-phone fields are ignored. updateTimeMap is compared, so two instances that differ
   * only in one field's time are unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    NearDeviceInfo that = (NearDeviceInfo) o;
    return batteryLevel == that.batteryLevel &&
        inbox == that.inbox &&
        wearing == that.wearing &&
        lastReportTime == that.lastReportTime &&
        lostNotifyStatus == that.lostNotifyStatus &&
        onlineNotifyStatus == that.onlineNotifyStatus &&
        Objects.equals(deviceType, that.deviceType) &&
        Objects.equals(componentId, that.componentId) &&
        Objects.equals(fid, that.fid) &&
        Objects.equals(lyraDid, that.lyraDid) &&
        Objects.equals(lastUpdateTime, that.lastUpdateTime) &&
        Objects.equals(mmaConnected, that.mmaConnected) &&
        Objects.equals(updateTimeMap, that.updateTimeMap) &&
        Objects.equals(latitude, that.latitude) &&
        Objects.equals(longitude, that.longitude) &&
        Objects.equals(accuracy, that.accuracy) &&
        Objects.equals(coordinateType, that.coordinateType) &&
        Objects.equals(locationTimestamp, that.locationTimestamp);
  }

  /**
   * Hashes exactly the fields equals compares; when adding a field to one, add it to the other.
   */
  @Override
  public int hashCode() {
    return Objects.hash(deviceType, componentId, fid, lyraDid, lastUpdateTime, batteryLevel, inbox, wearing, mmaConnected, updateTimeMap, lastReportTime, lostNotifyStatus, onlineNotifyStatus, latitude, longitude, accuracy, coordinateType, locationTimestamp);
  }

  /**
   * Maps a null latitude to 0 so callers can unbox the result; getLongitude does the same.
   */
  public Double getLatitude() {
    if (latitude == null) {
      return 0D;
    }
    return latitude;
  }

  public Double getLongitude() {
    if (longitude == null) {
      return 0D;
    }
    return longitude;
  }

  /**
   * Example: fid "abc" and componentId "0" give "abc;0"; a null part is rendered as "null".
   */
  public String getUniqueId() {
    return fid + SEPARATOR + componentId;
  }

  /**
   * Example: "abc;0" splits to ["abc","0"] and sets "0". Both "abc" and "abc;" yield one element,
   * since split drops trailing empty strings, so componentId becomes the empty string.
   */
  public void setComponentIdFromUniqueId(String universalDeviceId) {
    String[] split = universalDeviceId.split(SEPARATOR);
    if(split.length>1){
      this.componentId=split[1];
    }else{
      this.componentId="";
    }
  }
  /**
   * Takes the part before the separator only when a second part exists: "abc;0" sets "abc", but
   * "abc" alone sets fid to the empty string, not "abc".
   */
  public void setFidFromUniqueId(String universalDeviceId) {
    String[] split = universalDeviceId.split(SEPARATOR);
    if(split.length>1){
      this.fid=split[0];
    }else{
      this.fid="";
    }
  }

  /**
   * The constant is on the left, so a null componentId gives false instead of throwing.
   */
  public boolean isNearPhone() {
    return TYPE_NEAR_PHONE.equals(componentId);
  }

  /**
   * Unlike toFullString, this includes lastUpdateTime.
   */
  @Override
  public String toString() {
    return "NearDeviceInfo{" +
        "deviceType='" + deviceType + '\'' +
        ", componentId='" + componentId + '\'' +
        ", fid='" + fid + '\'' +
        ", lyraDid='" + lyraDid + '\'' +
        ", lastUpdateTime=" + lastUpdateTime +
        ", batteryLevel=" + batteryLevel +
        ", isInbox=" + inbox +
        ", isWearing=" + wearing +
        ", isMmaConnected=" + mmaConnected +
        ", isIOSAppRunning=" + iosAppRunning +
        ", isAirpodsConnected=" + airpodsConnected +
        ", lastReportTime=" + lastReportTime +
        ", lastCheckLostTime=" + lastCheckLostTime +
        ", lostNotifyStatus=" + lostNotifyStatus +
        ", onlineNotifyStatus=" + onlineNotifyStatus +
        ", latitude=" + latitude +
        ", longitude=" + longitude +
        ", accuracy=" + accuracy +
        ", coordinateType='" + coordinateType + '\'' +
        ", locationTimestamp=" + locationTimestamp +
        ", nearPhoneArea='" + nearPhoneArea + '\'' +
        ", nearPhoneInChinaMainLand='" + nearPhoneInChinaMainLand + '\'' +
        ", nearPhoneLongitude='" + nearPhoneLongitude + '\'' +
        ", nearPhoneLatitude='" + nearPhoneLatitude + '\'' +
        ", nearPhoneAccuracy='" + nearPhoneAccuracy + '\'' +
        ", nearPhoneCoordinateType='" + nearPhoneCoordinateType + '\'' +
        ", nearPhoneAddress='" + nearPhoneAddress + '\'' +
        ", nearPhoneAddressComponent='" + nearPhoneAddressComponent + '\'' +
        ", nearPhoneAddressUpdateTime=" + nearPhoneAddressUpdateTime +
        '}';
  }

  /**
   * The absolute gap means a lastUpdateTime ahead of server time counts the same as one behind it.
   * For example, a gap of -2000 or 2000 ms is near only when 2000 is below LOCATION_FRESH_MILLIS.
   */
  public boolean isNear() {
    long currentServerTime = TimeUtils.currentServerTime();
    long gap = currentServerTime - this.lastUpdateTime;
    return Math.abs(gap) < BroadcastDeviceStateManager.LOCATION_FRESH_MILLIS;
  }

  public boolean isInbox() {
    return inbox;
  }

  /**
   * These setters return this for chaining, except setAirpodsConnected. None of them touch
   * updateTimeMap, so a field's recorded time stays as it was.
   */
  public NearDeviceInfo setInbox(boolean inbox) {
    this.inbox = inbox;
    return this;
  }

  public boolean isWearing() {
    return wearing;
  }

  public NearDeviceInfo setWearing(boolean wearing) {
    this.wearing = wearing;
    return this;
  }

  public boolean isAirpodsConnected() {
    return airpodsConnected;
  }

  public void setAirpodsConnected(boolean airpodsConnected) {
    this.airpodsConnected = airpodsConnected;
  }

  public NearDeviceInfo setFid(String fid) {
    this.fid = fid;
    return this;
  }

  public NearDeviceInfo setComponentId(String componentId) {
    this.componentId = componentId;
    return this;
  }

  public NearDeviceInfo setBatteryLevel(int batteryLevel) {
    this.batteryLevel = batteryLevel;
    return this;
  }

  public NearDeviceInfo setLastUpdateTime(long lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
    return this;
  }

  public NearDeviceInfo setMmaConnected(boolean mmaConnected) {
    this.mmaConnected = mmaConnected;
    return this;
  }

  public NearDeviceInfo setLatitude(Double latitude) {
    this.latitude = latitude;
    return this;
  }

  public NearDeviceInfo setLongitude(Double longitude) {
    this.longitude = longitude;
    return this;
  }

  public NearDeviceInfo setAccuracy(Float accuracy) {
    this.accuracy = accuracy;
    return this;
  }

  public NearDeviceInfo setCoordinateType(String coordinateType) {
    this.coordinateType = coordinateType;
    return this;
  }

  public NearDeviceInfo setLocationTimestamp(Long locationTimestamp) {
    this.locationTimestamp = locationTimestamp;
    return this;
  }
}
