/*
 * Holds the configuration of one device model, such as its model string, product id, name, icons,
 * category, flags and type lists, and moves it between processes. There are two separate Parcel
 * formats: the Parcelable pair (the Parcel constructor and writeToParcel) and the
 * writeFields/readFields pair, each with its own field order and field set. Most accessors are
 * synchronized on the instance. While desc, an icon field or modelListJson is still null, its
 * getter first calls loadOtherConfig and then reads the field again. The getters for model, name
 * and icons turn null or empty into "".
 */
package com.smarthome.core.modelconfig;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.LogCategory;
import logging.Logger2;

import state.AsyncResultCallback;

import parcels.ParcelHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginDeviceInfo implements Parcelable {
    /**
     * Plain int and String constants, several sharing one value: TYPE_27 and TYPE_27_ALT are both
     * 27, and TYPE_1, TYPE_1_ALT and TYPE_1_ALT2 through TYPE_1_ALT4 are all 1, so comparing
     * against either name matches the same number.
     */
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    public static final int TYPE_15 = 15;
    public static final int TYPE_16 = 16;
    public static final int TYPE_17 = 17;
    public static final int TYPE_18 = 18;
    public static final int TYPE_4 = 4;
    public static final int TYPE_19 = 19;
    public static final int TYPE_20 = 20;
    public static final int TYPE_22 = 22;
    public static final int TYPE_23 = 23;
    public static final int TYPE_24 = 24;
    public static final int TYPE_25 = 25;
    public static final int TYPE_26 = 26;
    public static final int TYPE_27 = 27;
    public static final int TYPE_27_ALT = 27;
    public static final int TYPE_1_ALT3 = 1;
    public static final String KEY_A = "a";
    public static final int TYPE_2_ALT3 = 2;
    public static final String KEY_B = "b";
    public static final int TYPE_0_ALT2 = 0;
    public static final String KEY_C = "c";
    public static final int TYPE_1_ALT2 = 1;
    public static final String KEY_D = "d";
    /**
     * The concatenation gives the single string "a, b, c, d,e, f, g", the seven KEY_ values joined
     * with no space between "d," and "e".
     */
    public static final String KEYS_ALL = "a, b, c, d," + "e, f, g";
    public static final int TYPE_1_ALT4 = 1;
    public static final int TYPE_2_ALT2 = 2;
    public static final String KEY_E = "e";
    public static final String KEY_F = "f";
    public static final String KEY_G = "g";
    public static final String OTHER_CONFIG = "OtherConfig";
    public static final int TYPE_2_ALT4 = 2;
    /**
     * 0x10, 0x100 and 0x10000 are 16, 256 and 65536, each a single bit (bits 4, 8 and 16), so they
     * can be combined with | and tested with hasCapability.
     */
    public static final int TYPE_16_ALT = 0x10;
    public static final int TYPE_0 = 0;
    public static final int TYPE_0_ALT = 0;
    public static final int TYPE_5 = 5;
    public static final int TYPE_9 = 9;
    public static final int TYPE_4_ALT = 4;
    public static final int TYPE_256 = 0x100;
    public static final int TYPE_1 = 1;
    public static final int TYPE_1_ALT = 1;
    public static final int TYPE_6 = 6;
    public static final int TYPE_11 = 11;
    public static final int TYPE_8 = 8;
    public static final int TYPE_65536 = 0x10000;
    public static final int TYPE_2 = 2;
    public static final int TYPE_2_ALT = 2;
    public static final int TYPE_7 = 7;
    public static final int TYPE_12 = 12;
    public static final int TYPE_3 = 3;
    /**
     * The Android framework requires this static factory for Parcelable and uses it to rebuild
     * objects written by writeToParcel, so createFromParcel must go through the Parcel
     * constructor, whose read order mirrors that write order.
     */
    public static final Creator<PluginDeviceInfo> CREATOR = new Creator<PluginDeviceInfo>() {
        @Override
        public PluginDeviceInfo createFromParcel(Parcel in) {
            return new PluginDeviceInfo(in);
        }

        @Override
        public PluginDeviceInfo[] newArray(int size) {
            return new PluginDeviceInfo[size];
        }
    };
    /**
     * The fields are public, so code can read or write them directly without taking the instance
     * lock that most accessors hold. Several accessors, such as those for syncFlag, timestamp and
     * order, are not synchronized either.
     */
    public int pageIndex;
    public String desc;
    public int region;
    public int style;
    public byte syncFlag;
    public List<Integer> extraList;
    public List<String> resourceKeys;
    public int mode;
    public int minAppVersion;
    public List<Integer> bindTypes;
    public String model;
    public String iconOff;
    public String iconBluetoothPair;
    public String categoryName;
    public String iconOffline;
    public int deviceType;
    public int priority;
    public boolean isConfigured;
    /**
     * JSON array text of model strings, parsed on every getModelList call. Neither Parcel format
     * writes it, so a copy rebuilt from a Parcel starts with null here.
     */
    public String modelListJson;
    public int productId;
    public int extraFlag;
    public int brandId; //品牌 id
    public String networkName;
    public int category;
    public int weight;
    public String iconOn;
    public int slot;
    public int sourceFlag;
    public String modelRegex;
    public int feature;
    public String iconPath;
    public List<Integer> supportedTypes;
    public int subFlag;
    public String name;
    public int level;
    public int subType;
    public int capabilityMask;
    public int connectType;
    public int order;
    public int sortIndex;
    public int status;
    public int version;
    /**
     * Defaults to true only for objects built with the no-arg constructor. Both Parcel readers set
     * it from an int, where only 1 gives true and any other value gives false.
     */
    public boolean needSsid = true;
    public long timestamp;

    public PluginDeviceInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Inserting, removing or
     * reordering a field in one without the other shifts every later read onto the wrong value.
     * modelListJson is not in this format and stays null.
     */
    public PluginDeviceInfo(Parcel in) {
        this.model = in.readString();
        this.productId = in.readInt();
        this.minAppVersion = in.readInt();
        this.name = in.readString();
        this.iconOn = in.readString();
        this.iconOff = in.readString();
        this.iconOffline = in.readString();
        this.iconBluetoothPair = in.readString();
        this.iconPath = in.readString();
        this.modelRegex = in.readString();
        this.desc = in.readString();
        this.deviceType = in.readInt();
        this.status = in.readInt();
        this.categoryName = in.readString();
        this.connectType = in.readInt();
        this.priority = in.readInt();
        this.feature = in.readInt();
        this.extraFlag = in.readInt();
        this.subFlag = in.readInt();
        this.sortIndex = in.readInt();
        this.slot = in.readInt();
        this.level = in.readInt();
        this.category = in.readInt();
        this.subType = in.readInt();
        // Lists written with writeList come back as ArrayList; their Integer or String elements
        // are core classes the system class loader can resolve.
        this.supportedTypes = in.readArrayList(ClassLoader.getSystemClassLoader());
        this.weight = in.readInt();
        this.region = in.readInt();
        this.bindTypes = in.readArrayList(ClassLoader.getSystemClassLoader());
        // Parcel stores a byte as a full int, so readInt here matches the writeByte in
        // writeToParcel; any non-zero value counts as true.
        this.isConfigured = in.readInt() != 0;
        this.version = in.readInt();
        this.resourceKeys = in.readArrayList(ClassLoader.getSystemClassLoader());
        this.order = in.readInt();
        this.pageIndex = in.readInt();
        this.style = in.readInt();
        this.syncFlag = in.readByte();
        this.capabilityMask = in.readInt();
        this.timestamp = in.readLong();
        this.extraList = in.readArrayList(ClassLoader.getSystemClassLoader());
        this.brandId = in.readInt();
        this.networkName = in.readString();
        this.sourceFlag = in.readInt();
        this.mode = in.readInt();
        this.needSsid = in.readInt() == 1;
    }

    public byte getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(byte syncFlag) {
        this.syncFlag = syncFlag;
    }

    public synchronized void setModelRegex(String modelRegex) {
        this.modelRegex = modelRegex;
    }

    public synchronized int getStyle() {
        return this.style;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }

    public synchronized int getMinAppVersion() {
        return minAppVersion;
    }

    public synchronized void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Null and empty both come back as "", so callers never see null here; getModelRegex, by
     * contrast, returns the raw value.
     */
    public synchronized String getModel() {
        return TextUtils.isEmpty(this.model) ? "" : this.model;
    }

    public synchronized void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public synchronized String getModelRegex() {
        return this.modelRegex;
    }

    public synchronized void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public synchronized String getName() {
        return TextUtils.isEmpty(this.name) ? "" : name;
    }

    public synchronized void setProductId(int productId) {
        this.productId = productId;
    }

    public synchronized int getPriority() {
        return this.priority;
    }

    public synchronized void setResourceKeys(List<String> resourceKeys) {
        this.resourceKeys = resourceKeys;
    }

    public synchronized int getDeviceType() {
        return this.deviceType;
    }

    public synchronized void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public synchronized String getNetworkName() {
        return networkName;
    }

    public synchronized void setSubType(int subType) {
        this.subType = subType;
    }

    public synchronized int getProductId() {
        return this.productId;
    }

    public synchronized void setCategory(int category) {
        this.category = category;
    }

    /**
     * Returns the stored list itself. setResourceKeys and setBindTypes also keep the caller's
     * list, so changes on either side are shared outside the lock.
     */
    public synchronized List<String> getResourceKeys() {
        return this.resourceKeys;
    }

    /**
     * Unlike the other list setters, this copies the argument into a fresh ArrayList, so later
     * edits to the caller's list do not reach this object. A null argument makes addAll throw
     * NullPointerException.
     */
    public synchronized void setSupportedTypes(List<Integer> supportedTypes) {
        this.supportedTypes = new ArrayList();
        this.supportedTypes.addAll(supportedTypes);
    }

    public synchronized int getSortIndex() {
        return this.sortIndex;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }

    public synchronized void setConfigured(boolean configured) {
        this.isConfigured = configured;
    }

    public synchronized int getSubType() {
        return this.subType;
    }

    public synchronized int getCategory() {
        return this.category;
    }

    public synchronized void setLevel(int level) {
        this.level = level;
    }

    public synchronized List<Integer> getSupportedTypes() {
        return this.supportedTypes;
    }

    public synchronized void setFeature(int feature) {
        this.feature = feature;
    }

    /**
     * The status is stored as a raw int, which setStatus takes, but this getter converts it
     * through PluginDeviceInfoStatus.fromValue.
     */
    public synchronized PluginDeviceInfoStatus getStatus() {
        return PluginDeviceInfoStatus.fromValue(this.status);
    }

    public synchronized void setSlot(int slot) {
        this.slot = slot;
    }

    public synchronized int getLevel() {
        return this.level;
    }

    public void setTimestamp(long timeStamp) {
        this.timestamp = timeStamp;
    }

    public synchronized int getFeature() {
        return this.feature;
    }

    public synchronized void setBindTypes(List<Integer> bindTypes) {
        this.bindTypes = bindTypes;
    }

    public synchronized int getSlot() {
        return this.slot;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public synchronized List<Integer> getBindTypes() {
        return this.bindTypes;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * Prints only a subset of fields as raw values, so a null field shows as "null" rather than
     * the "" the getters return.
     */
    public synchronized String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PluginDeviceInfo[")
                .append("model:").append(this.model)
                .append(" productId:").append(this.productId)
                .append(" minAppVersion:").append(this.minAppVersion)
                .append(" name:").append(this.name)
                .append(" desc:").append(this.desc)
                .append(" iconOn:").append(this.iconOn)
                .append(" iconOff:").append(this.iconOff)
                .append(" iconOffline:").append(this.iconOffline)
                .append(" modelRegex:").append(this.modelRegex)
                .append(" categoryName:").append(this.categoryName)
                .append(" iconBluetoothPair:").append(this.iconBluetoothPair)
                .append(" brandId:").append(this.brandId)
                .append(" isNeedSSID:").append(this.needSsid)
                .append(" ]");
        return sb.toString();
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * Writes a second, shorter format. desc, iconOn, iconOff, iconOffline, iconBluetoothPair and
     * modelListJson are left out, name, iconPath and categoryName come late, and lists go through
     * ParcelHelper. Only readFields reads this back; the Parcel constructor expects a different
     * order, so the two formats cannot be mixed.
     */
    public void writeFields(Parcel out) {
        out.writeString(this.model);
        out.writeInt(this.productId);
        out.writeInt(this.minAppVersion);
        out.writeString(this.modelRegex);
        out.writeInt(this.deviceType);
        out.writeInt(this.status);
        out.writeInt(this.connectType);
        out.writeInt(this.priority);
        out.writeInt(this.feature);
        out.writeInt(this.extraFlag);
        out.writeInt(this.subFlag);
        out.writeInt(this.sortIndex);
        out.writeInt(this.slot);
        out.writeInt(this.level);
        out.writeInt(this.category);
        out.writeInt(this.subType);
        ParcelHelper.writeIntegerList(out, this.supportedTypes);
        out.writeInt(this.weight);
        out.writeInt(this.region);
        ParcelHelper.writeIntegerList(out, this.bindTypes);
        // Written as a byte and read back by readFields with readInt; Parcel stores both as one
        // int.
        out.writeByte((byte) (this.isConfigured ? 1 : 0));
        out.writeInt(this.version);
        ParcelHelper.writeStringList(out, this.resourceKeys);
        out.writeInt(this.order);
        out.writeInt(this.pageIndex);
        out.writeInt(this.style);
        out.writeByte(this.syncFlag);
        out.writeInt(this.capabilityMask);
        out.writeString(this.name);
        out.writeString(this.iconPath);
        out.writeString(this.categoryName);
        out.writeLong(this.timestamp);
        ParcelHelper.writeIntegerList(out, this.extraList);
        out.writeInt(this.brandId);
        out.writeString(this.networkName);
        out.writeInt(this.sourceFlag);
        out.writeInt(this.mode);
        out.writeInt(this.needSsid ? 1 : 0);
    }

    /**
     * Overwrites this object in place, in the order writeFields wrote, and returns this for
     * chaining. Fields absent from that format keep their earlier values. On a freshly constructed
     * object, desc and the four non-path icons therefore stay null, so their getters will call
     * loadOtherConfig.
     */
    public PluginDeviceInfo readFields(Parcel in) {
        this.model = in.readString();
        this.productId = in.readInt();
        this.minAppVersion = in.readInt();
        this.modelRegex = in.readString();
        this.deviceType = in.readInt();
        this.status = in.readInt();
        this.connectType = in.readInt();
        this.priority = in.readInt();
        this.feature = in.readInt();
        this.extraFlag = in.readInt();
        this.subFlag = in.readInt();
        this.sortIndex = in.readInt();
        this.slot = in.readInt();
        this.level = in.readInt();
        this.category = in.readInt();
        this.subType = in.readInt();
        this.supportedTypes = ParcelHelper.readIntegerList(in);
        this.weight = in.readInt();
        this.region = in.readInt();
        this.bindTypes = ParcelHelper.readIntegerList(in);
        this.isConfigured = in.readInt() != 0;
        this.version = in.readInt();
        this.resourceKeys = ParcelHelper.readStringList(in);
        this.order = in.readInt();
        this.pageIndex = in.readInt();
        this.style = in.readInt();
        this.syncFlag = in.readByte();
        this.capabilityMask = in.readInt();
        this.name = in.readString();
        this.iconPath = in.readString();
        this.categoryName = in.readString();
        this.timestamp = in.readLong();
        this.extraList = ParcelHelper.readIntegerList(in);
        this.brandId = in.readInt();
        this.networkName = in.readString();
        this.sourceFlag = in.readInt();
        this.mode = in.readInt();
        this.needSsid = in.readInt() == 1;
        return this;
    }

    public int getVersion() {
        return this.version;
    }

    public synchronized void setNeedSsid(boolean needSsid) {
        this.needSsid = needSsid;
    }

    public synchronized boolean isNeedSsid() {
        return this.needSsid;
    }

    public synchronized boolean isConfigured() {
        return this.isConfigured;
    }

    public synchronized int getConnectType() {
        return this.connectType;
    }

    /**
     * Returns true for any category up to 27, including zero and negative values; for example, 27
     * gives true and 28 gives false. The listed equalities name values already at most 27, so the
     * result rests on the first comparison alone.
     */
    public boolean isSupportedCategory() {
        return (this.category <= 27) || (this.category == 19 || this.category == 20 || this.category == 18 || this.category == 22 || this.category == 17);
    }

    public synchronized int getRegion() {
        return this.region;
    }

    /**
     * Logs the model, then passes this object to AsyncResultCallback. The lazy getters call this
     * while holding the object's monitor, so the callback call runs with that lock held, and the
     * getter rereads its field only after the call returns.
     */
    public final void loadOtherConfig() {
        Logger2.log(LogCategory.PLUGIN, "PluginDeviceManager", "loadOther mModel:" + this.model);
        AsyncResultCallback.getInstance().loadOtherConfig(this);
    }

    public synchronized int getExtraFlag() {
        return this.extraFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public synchronized void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public synchronized void setRegion(int region) {
        this.region = region;
    }

    public synchronized void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    public synchronized void setSubFlag(int subFlag) {
        this.subFlag = subFlag;
    }

    public synchronized int getSubFlag() {
        return this.subFlag;
    }

    public synchronized void setWeight(int weight) {
        this.weight = weight;
    }

    public synchronized int getWeight() {
        return this.weight;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getBrandId() {
        return this.brandId;
    }

    public synchronized void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public synchronized String getCategoryName() {
        return this.categoryName;
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Calls loadOtherConfig only while desc is null and then returns desc as is. It can therefore
     * still be null afterwards, unlike the icon getters, which turn null into "".
     */
    public synchronized String getDesc() {
        if (this.desc == null) {
            loadOtherConfig();
        }

        return this.desc;
    }

    public void setExtraList(List<Integer> extraList) {
        this.extraList = extraList;
    }

    public void setSourceFlag(int sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    /**
     * Returns null, not an empty list, when the list is null or empty, so callers need a null
     * check rather than a size check.
     */
    public List<Integer> getExtraList() {
        if (this.extraList == null || this.extraList.size() == 0) {
            return null;
        }
        return this.extraList;
    }

    public void setCapabilityMask(int mask) {
        this.capabilityMask = mask;
    }

    public synchronized void setIconBluetoothPair(String iconBluetoothPair) {
        this.iconBluetoothPair = iconBluetoothPair;
    }

    public synchronized int getSourceFlag() {
        return this.sourceFlag;
    }

    public synchronized void setIconOff(String iconOff) {
        this.iconOff = iconOff;
    }

    /**
     * Tests the given bits against capabilityMask. For example, with a mask of 0x110,
     * hasCapability(0x10) is true and hasCapability(0x1) is false. Passing several bits ORed
     * together returns true if any one of them is set.
     */
    public boolean hasCapability(int capabilityType) {
        return (this.capabilityMask & capabilityType) != 0;
    }

    public synchronized void setIconOffline(String iconOffline) {
        this.iconOffline = iconOffline;
    }

    /**
     * Null and empty mean different things here: null means not loaded yet and triggers
     * loadOtherConfig, while an empty string is kept and returned without reloading. Both come
     * back as "". getIconOff, getIconOffline and getIconOn follow the same pattern.
     */
    public synchronized String getIconBluetoothPair() {
        if (this.iconBluetoothPair == null) {
            loadOtherConfig();
        }

        return TextUtils.isEmpty(this.iconBluetoothPair) ? "" : this.iconBluetoothPair;
    }

    public synchronized void setIconOn(String iconOn) {
        this.iconOn = iconOn;
    }

    public synchronized void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public synchronized String getIconOff() {
        if (this.iconOff == null) {
            loadOtherConfig();
        }

        return TextUtils.isEmpty(this.iconOff) ? "" : this.iconOff;
    }

    public synchronized void setModelListJson(String modelsListJson) {
        this.modelListJson = modelsListJson;
    }

    public synchronized String getIconOffline() {
        if (this.iconOffline == null) {
            loadOtherConfig();
        }

        return TextUtils.isEmpty(this.iconOffline) ? "" : this.iconOffline;
    }

    /**
     * The write order must match the Parcel constructor field for field; flags is not used.
     * modelListJson is not written, so getModelList on the rebuilt copy calls loadOtherConfig
     * first.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.model);
        out.writeInt(this.productId);
        out.writeInt(this.minAppVersion);
        out.writeString(this.name);
        out.writeString(this.iconOn);
        out.writeString(this.iconOff);
        out.writeString(this.iconOffline);
        out.writeString(this.iconBluetoothPair);
        out.writeString(this.iconPath);
        out.writeString(this.modelRegex);
        out.writeString(this.desc);
        out.writeInt(this.deviceType);
        out.writeInt(this.status);
        out.writeString(this.categoryName);
        out.writeInt(this.connectType);
        out.writeInt(this.priority);
        out.writeInt(this.feature);
        out.writeInt(this.extraFlag);
        out.writeInt(this.subFlag);
        out.writeInt(this.sortIndex);
        out.writeInt(this.slot);
        out.writeInt(this.level);
        out.writeInt(this.category);
        out.writeInt(this.subType);
        out.writeList(this.supportedTypes);
        out.writeInt(this.weight);
        out.writeInt(this.region);
        out.writeList(this.bindTypes);
        out.writeByte((byte) (this.isConfigured ? 1 : 0));
        out.writeInt(this.version);
        out.writeList(this.resourceKeys);
        out.writeInt(this.order);
        out.writeInt(this.pageIndex);
        out.writeInt(this.style);
        out.writeByte(this.syncFlag);
        out.writeInt(this.capabilityMask);
        out.writeLong(this.timestamp);
        out.writeList(this.extraList);
        out.writeInt(this.brandId);
        out.writeString(this.networkName);
        out.writeInt(this.sourceFlag);
        out.writeInt(this.mode);
        out.writeInt(this.needSsid ? 1 : 0);
    }

    public synchronized String getIconOn() {
        if (this.iconOn == null) {
            loadOtherConfig();
        }

        return TextUtils.isEmpty(this.iconOn) ? "" : this.iconOn;
    }

    public synchronized void setStyle(int style) {
        this.style = style;
    }

    public synchronized String getIconPath() {
        return TextUtils.isEmpty(this.iconPath) ? "" : this.iconPath;
    }

    public synchronized void setMinAppVersion(int minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    /**
     * While modelListJson is null, this calls loadOtherConfig first, then parses the text as a
     * JSON array on every call. optString turns each element into a string, so a number 5 becomes
     * "5". Null text, empty text, an empty array and malformed JSON all return an immutable empty
     * list; only a non-empty array returns a new mutable ArrayList.
     */
    public synchronized List<String> getModelList() {
        if (this.modelListJson == null) loadOtherConfig();
        try {
            if (!TextUtils.isEmpty(modelListJson)) {
                JSONArray jsonArray = new JSONArray(this.modelListJson);
                if (jsonArray.length() == 0) return Collections.emptyList();
                List<String> modelList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String model = jsonArray.optString(i);
                    modelList.add(model);
                }
                return modelList;
            }
        } catch (JSONException e) {
            // malformed JSON yields an empty list
        }
        return Collections.emptyList();
    }

    public synchronized void setModel(String model) {
        this.model = model;
    }
}
