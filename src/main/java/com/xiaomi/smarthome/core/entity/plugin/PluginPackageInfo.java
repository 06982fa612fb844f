/*
 * Describes one plugin package: its ids, path, version, minimum API level, developer, package
 * type, platform, name, supported device models, modification time and the widget and app AV
 * support flags. The getters and setters are synchronized on the instance, while writeToParcel and
 * readFromParcel move the fields through a Parcel in one fixed order. The type checks isApk, isH5,
 * isMpk and isRn compare packageType without regard to case. The getters for name, path and type
 * return an empty string in place of null or empty.
 */
package com.xiaomi.smarthome.core.entity.plugin;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PluginPackageInfo implements Parcelable {
    public long pluginId;
    public long packageId;
    public String packagePath;
    public int version;   // version code
    public int minApiLevel;
    public long developerId;

    public String packageType;
    public String platform;
    public String packageName;
    public List<String> modelList;//插件model列表

    public long lastModified;
    public boolean supportWidget;
    /**
     * Defaults to true for an instance built with the no-argument constructor, and reading from a
     * parcel replaces it with the value that was written.
     */
    public boolean supportAppAV = true;

    public PluginPackageInfo() {
    }

    public PluginPackageInfo(Parcel parcel) {
        // Hands off to readFromParcel, so decoding lives in one public method that can also refill
        // an existing instance.
        readFromParcel(parcel);
    }

    public static final Creator<PluginPackageInfo> CREATOR = new Creator<PluginPackageInfo>() {
        public PluginPackageInfo createFromParcel(Parcel in) {
            return new PluginPackageInfo(in);
        }

        public PluginPackageInfo[] newArray(int size) {
            return new PluginPackageInfo[size];
        }
    };

    public synchronized void setDeveloperId(long developerId) {
        this.developerId = developerId;
    }

    public synchronized void setSupportAppAV(boolean supportAppAV) {
        this.supportAppAV = supportAppAV;
    }

    public synchronized void setSupportWidget(boolean supportWidget) {
        this.supportWidget = supportWidget;
    }

    public synchronized void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public synchronized void setMinApiLevel(int minApiLevel) {
        this.minApiLevel = minApiLevel;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getModelList and in what writeToParcel sends.
     */
    public synchronized void setModelList(List<String> modelList) {
        this.modelList = modelList;
    }

    public synchronized void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public synchronized void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public synchronized void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public synchronized void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public synchronized void setPlatform(String platform) {
        this.platform = platform;
    }

    public synchronized void setPluginId(long pluginId) {
        this.pluginId = pluginId;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }

    public synchronized String toDebugString() {
        return "PluginPackageInfo[" +
                "pluginId:" + pluginId +
                " packageId:" + packageId +
                " packagePath:" + packagePath +
                " version:" + version +
                " minApiLevel:" + minApiLevel +
                " developerId:" + developerId +
                " packageType:" + packageType +
                " platform:" + platform +
                " packageName:" + packageName +
                " modelList:" + modelList +
                " packageLastModified" + lastModified +
                " mIsSupportWidget" + supportWidget +
                " mIsSupportAppAV" + supportAppAV +
                " ]";
    }

    /**
     * Writes "" in place of null, so a null packageType, platform or packageName comes back from
     * the parcel as an empty string rather than null.
     */
    public void writeStringOrEmpty(String s, Parcel out) {
        if (s == null) {
            out.writeString("");
        } else {
            out.writeString(s);
        }
    }

    public synchronized long getDeveloperId() {
        return developerId;
    }

    public synchronized boolean isSupportAppAV() {
        return supportAppAV;
    }

    public synchronized long getLastModified() {
        return lastModified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public synchronized int getMinApiLevel() {
        return minApiLevel;
    }

    public synchronized List<String> getModelList() {
        return modelList;
    }

    public synchronized long getPackageId() {
        return packageId;
    }

    public synchronized String getPackageName() {
        // A null name and an empty name both return "", so callers never get null here.
        return TextUtils.isEmpty(packageName) ? "" : packageName;
    }

    public synchronized String getPackagePath() {
        return TextUtils.isEmpty(packagePath) ? "" : packagePath;
    }

    public synchronized String getPackageType() {
        return TextUtils.isEmpty(packageType) ? "" : packageType;
    }

    public synchronized String getPlatform() {
        return platform;
    }

    public synchronized long getPluginId() {
        return pluginId;
    }

    public synchronized boolean isSupportWidget() {
        return supportWidget;
    }

    public synchronized int getVersion() {
        return version;
    }

    /**
     * The check ignores case, so "APK" and "apk" both match, and a null or empty type returns
     * false instead of throwing.
     */
    public synchronized boolean isApk() {
        if (TextUtils.isEmpty(packageType))
            return false;

        return packageType.equalsIgnoreCase("apk");
    }

    public synchronized boolean isH5() {
        if (TextUtils.isEmpty(packageType))
            return false;

        return packageType.equalsIgnoreCase("h5");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(pluginId);
        out.writeLong(packageId);
        // packagePath goes through writeString directly, unlike the three strings below, so a null
        // path stays null after the round trip.
        out.writeString(packagePath);
        out.writeInt(version);
        out.writeInt(minApiLevel);
        out.writeLong(developerId);

        writeStringOrEmpty(packageType, out);
        writeStringOrEmpty(platform, out);
        writeStringOrEmpty(packageName, out);

        // A null list is replaced with an empty ArrayList on this object before writing, so
        // sending the object also leaves modelList non-null.
        if (modelList == null)
            modelList = new ArrayList<String>();
        out.writeStringList(modelList);
        // The two booleans are sent as ints, 1 for true and 0 for false, and readFromParcel treats
        // any nonzero int as true.
        out.writeInt(supportWidget ? 1 : 0);
        out.writeInt(supportAppAV ? 1 : 0);
        out.writeLong(lastModified);
    }

    public synchronized boolean isMpk() {
        if (TextUtils.isEmpty(packageType))
            return false;

        return packageType.equalsIgnoreCase("mpk");
    }

    public synchronized boolean isRn() {
        if (TextUtils.isEmpty(packageType))
            return false;

        return packageType.equalsIgnoreCase("rn");
    }

    /**
     * Must read in exactly writeToParcel's order: two longs, a string, two ints, a long, three
     * strings, the string list, the two flag ints, then a long.
     */
    public void readFromParcel(Parcel in) {
        pluginId = in.readLong();
        packageId = in.readLong();
        packagePath = in.readString();
        version = in.readInt();
        minApiLevel = in.readInt();
        developerId = in.readLong();

        packageType = in.readString();
        platform = in.readString();
        packageName = in.readString();
        // A new list is created first because readStringList fills the list it is given.
        modelList = new ArrayList<String>();
        in.readStringList(modelList);
        supportWidget = in.readInt() != 0;
        supportAppAV = in.readInt() != 0;
        lastModified = in.readLong();
    }
}
