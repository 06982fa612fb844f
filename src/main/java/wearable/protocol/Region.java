package wearable.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Bit codes for the parts of a device, combinable in one byte, with 0 meaning the whole device.
 */
public enum Region {
    ALL((byte) 0b0000_0000), // 全局，控制全部设备
    LEFT((byte) 0b0000_0001), // 左耳
    RIGHT((byte) 0b0000_0010), // 右耳
    BOX((byte) 0b0000_0100); // 耳机盒

    public byte code;

    Region(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Code 0 returns a copy of the device type's regions, such as [LEFT, RIGHT] for MI_EARPHONES.
     * Otherwise each set bit selects a region, so 0x05 gives [LEFT, BOX]. Bits above 0x04 are
     * ignored, and type is only read when the code is 0.
     */
    public static List<Region> resolveRegions(byte code, DeviceType type) {
        List<Region> regions = new ArrayList<>();
        if (code == ALL.getCode()){
            regions.addAll(type.getRegions());
            return regions;
        }
        for (Region region : Region.values()) {
            if ((region.getCode() & code) != 0x00) {
                regions.add(region);
            }
        }
        return regions;
    }

    /**
     * Matches exactly, so combined codes such as 0x03 return null; resolveRegions handles those.
     */
    public static Region fromCode(byte code) {
        for (Region region : Region.values()) {
            if (region.getCode() == code) {
                return region;
            }
        }
        return null;
    }
}
