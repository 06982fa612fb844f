package com.xiaomi.smarthome.udp;

/**
 * A PLC sub-device bound behind a gateway, as the bind list gives it. Sub-devices are grouped by
 * their category.
 */
public class PlcSubDeviceBean {
    private final String category;
    private final String mac;
    private final String did;
    private final String gwDid;
    private final String sn;
    private final int pdid;

    public PlcSubDeviceBean(String category, String mac, String did, String gwDid, String sn, int pdid) {
        this.category = category;
        this.mac = mac;
        this.did = did;
        this.gwDid = gwDid;
        this.sn = sn;
        this.pdid = pdid;
    }

    /** The key of the group the sub-device belongs in: its category. */
    public String getGroupKey() {
        return category;
    }

    public String getMac() {
        return mac;
    }

    public String getDid() {
        return did;
    }

    public String getGwDid() {
        return gwDid;
    }

    public String getSn() {
        return sn;
    }

    public int getPdid() {
        return pdid;
    }
}
