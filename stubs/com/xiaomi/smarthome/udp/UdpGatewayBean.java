// Stand-in for com.xiaomi.smarthome.udp.UdpGatewayBean of the smart-home SDK (outside code): a
// gateway found by the UDP probe, with what its answer told and when it was found. It only holds
// them.
package com.xiaomi.smarthome.udp;

public class UdpGatewayBean {
    private final String model;
    private final String mac;
    private final boolean ethType;
    private boolean bindStatus;
    private final String did;
    private final String stamp;
    private final String remoteIp;
    private final String sn;
    private final long findTime = System.currentTimeMillis();

    public UdpGatewayBean(String model, String mac, boolean ethType, boolean bindStatus, String did,
                          String stamp, String remoteIp, String sn) {
        this.model = model;
        this.mac = mac;
        this.ethType = ethType;
        this.bindStatus = bindStatus;
        this.did = did;
        this.stamp = stamp;
        this.remoteIp = remoteIp;
        this.sn = sn;
    }

    public String getModel() {
        return model;
    }

    public String getMac() {
        return mac;
    }

    /** Whether the gateway has an ethernet port. */
    public boolean isEthType() {
        return ethType;
    }

    public boolean isBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(boolean bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getDid() {
        return did;
    }

    public String getStamp() {
        return stamp;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getSn() {
        return sn;
    }

    /** When the gateway was found (ms since the epoch). */
    public long getFindTime() {
        return findTime;
    }

    @Override
    public String toString() {
        return "UdpGatewayBean{model=" + model + ", did=" + did + ", remoteIp=" + remoteIp + ", bindStatus=" + bindStatus + "}";
    }
}
