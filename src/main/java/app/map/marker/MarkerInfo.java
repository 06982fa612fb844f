/*
 * Immutable value describing one map marker: its id, data object, type and online, lost and wipe
 * flags. compareTo orders markers for display, getKey builds an identity string from the data
 * object, and getStateKey folds type, id and the three flags into one string.
 */
package app.map.marker;

import androidx.annotation.NonNull;

import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.ShareInfo;

/**
 * 地图 marker 相关信息.
 */
public class MarkerInfo implements Comparable<MarkerInfo> {

    public final String markerId; // MarkerId

    public final Object domain; // 数据模型

    public final boolean online; // 是否在线

    public final MarkerType type; // 类型

    public final boolean lost; // 是否丢失

    public final boolean wipe; // 是否擦除

    public MarkerInfo(Object domain, String markerId, boolean online,
                      MarkerType type, boolean lost, boolean wipe) {
        this.domain = domain;
        this.markerId = markerId;
        this.online = online;
        this.type = type;
        this.lost = lost;
        this.wipe = wipe;
    }

    @Override
    public int compareTo(final MarkerInfo other) {
        // Online status is compared before ids: an online "b" sorts ahead of an offline "a".
        // markerId must be non-null here.
        if (online != other.online) {
            return online ? -1 : 1;
        }
        return markerId.compareToIgnoreCase(other.markerId);
    }

    /**
     * 设备返回 fid;userId;0;在线状态, 共享信息返回 userId.
     */
    public String getKey() {
        if (domain == null) {
            return null;
        } else if (domain instanceof FDevice) {
            FDevice fdevice = (FDevice) domain;
            // For example, fid "f1", user "u1" and online gives "f1;u1;0;true"; the third field is
            // always the literal 0.
            return fdevice.getFid() + ";" + fdevice.getUserId() + ";" + 0 + ";" + online;
        } else if (domain instanceof ShareInfo) {
            ShareInfo device = (ShareInfo) domain;
            return device.getUserId();
        }
        return null;
    }

    public String getStateKey() {
        // Example: "device_phone_m1_true_false_false" for an online phone m1 that is neither lost
        // nor wiped.
        return this.type.toString() + "_" + this.markerId + "_" + this.online + "_" + this.lost + "_" + this.wipe;
    }

    public String getMarkerId() {
        return this.markerId;
    }

    public boolean isDevice() {
        // True for the three DEVICE_ types, whose labels begin with "device"; false for FAMILY.
        return this.type.toString().startsWith("device");
    }

    /**
     * markerType.
     */
    public enum MarkerType {

        DEVICE_PHONE("device_phone"),

        DEVICE_PAD("device_pad"),

        DEVICE_EAR_PHONE("device_ear_phone"),

        FAMILY("family");

        public final String label;

        MarkerType(String type) {
            label = type;
        }

        public static MarkerType[] types() {
            return new MarkerType[]{DEVICE_PHONE, DEVICE_PAD, DEVICE_EAR_PHONE, FAMILY};
        }

        @NonNull
        @Override
        public String toString() {
            return label;
        }

    }

}
