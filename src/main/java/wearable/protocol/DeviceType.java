package wearable.protocol;

import java.util.Arrays;
import java.util.List;

/**
 * Device kinds keyed by a code, each listing the regions it is made of: earphones have LEFT and
 * RIGHT, and the others have ALL. Region.resolveRegions reads these lists when a region code of 0
 * stands for the whole device.
 */
public enum DeviceType {
    MI_EARPHONES((byte) 0x0B, Arrays.asList(Region.LEFT, Region.RIGHT)), // 耳机
    MI_WATCH((byte) 0x0C, Arrays.asList(Region.ALL)), // 手表
    MI_TAG((byte) 0x0D, Arrays.asList(Region.ALL)), // 智能标签
    APPLE((byte) 0x00, Arrays.asList(Region.ALL)); // apple设备

    /**
     * Stored as a short but set from a byte, so fromCode(short) matches only the values 0x00,
     * 0x0B, 0x0C and 0x0D.
     */
    public short code;
    public List<Region> regions;
    DeviceType(byte code, List<Region> regions) {
        this.code = code;
        this.regions = regions;
    }

    public short getCode() {
        return code;
    }

    public List<Region> getRegions() {
        return regions;
    }

    /**
     * Changes the shared constant for every user and for later fromCode lookups; setRegions does
     * the same for the region list.
     */
    public void setCode(byte code) {
        this.code = code;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    public static DeviceType fromCode(short code) {
        for (DeviceType deviceType : DeviceType.values()) {
            if (deviceType.getCode() == code) {
                return deviceType;
            }
        }
        return null;
    }

}
