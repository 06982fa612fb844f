package model;

import java.util.ArrayList;
import java.util.List;

import com.xiaomi.smarthome.udp.PlcSubDeviceBean;

/**
 * The bound PLC sub-devices that share one group key (their category).
 */
public class PlcSubDeviceGroup {
    private String groupKey;
    private List<PlcSubDeviceBean> devices = new ArrayList<>();

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    /** The live list of the group's sub-devices. */
    public List<PlcSubDeviceBean> getDevices() {
        return devices;
    }
}
