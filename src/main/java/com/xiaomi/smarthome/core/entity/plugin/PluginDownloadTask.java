/*
 * Tracks one plugin package download: its task id, version, package type and name, status, local
 * path, total size and progress. An instance can be sent through a Parcel or copied field by field
 * into another instance. The Parcel constructor and writeToParcel share one fixed order of eight
 * values, so a field added to one must be added to the other at the same position.
 */
package com.xiaomi.smarthome.core.entity.plugin;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginDownloadTask implements Parcelable {
    public long taskId;
    public int version;
    public String packageType;
    public String packageName;
    public int status;
    public String packagePath;
    public long totalSize;
    public int progress;

    public PluginDownloadTask() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, and a mismatch would shift every later
     * value.
     */
    public PluginDownloadTask(Parcel parcel) {
        taskId = parcel.readLong();
        version = parcel.readInt();
        packageType = parcel.readString();
        packageName = parcel.readString();
        status = parcel.readInt();
        packagePath = parcel.readString();
        totalSize = parcel.readLong();
        progress = parcel.readInt();
    }

    public static final Creator<PluginDownloadTask> CREATOR = new Creator<PluginDownloadTask>() {
        public PluginDownloadTask createFromParcel(Parcel in) {
            return new PluginDownloadTask(in);
        }

        public PluginDownloadTask[] newArray(int size) {
            return new PluginDownloadTask[size];
        }
    };

    /**
     * Overwrites all eight fields of the given task with this task's values and leaves this task
     * unchanged. The string references are shared rather than duplicated, and a null target throws
     * NullPointerException.
     */
    public void copyTo(PluginDownloadTask task) {
        task.taskId = taskId;
        task.version = version;
        task.packageType = packageType;
        task.packageName = packageName;
        task.status = status;
        task.packagePath = packagePath;
        task.totalSize = totalSize;
        task.progress = progress;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getPackageType() {
        return packageType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(taskId);
        out.writeInt(version);
        out.writeString(packageType);
        out.writeString(packageName);
        out.writeInt(status);
        out.writeString(packagePath);
        out.writeLong(totalSize);
        out.writeInt(progress);
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getVersion() {
        return version;
    }
}
