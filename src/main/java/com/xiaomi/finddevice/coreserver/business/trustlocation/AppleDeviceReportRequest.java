/*
 * Immutable value object for a device report carrying the bond, Bluetooth and ACL flags, two Lyra
 * DID strings and a GPS string. It is built through the nested Builder: fields are final and
 * copied once from the builder, and any builder field left unset becomes false or null.
 */
package com.xiaomi.finddevice.coreserver.business.trustlocation;

public class AppleDeviceReportRequest {

    private final boolean isBonded;
    private final String separateDeviceLyraDid;
    private final String deviceLyraDid;
    private final String gpsInfo;
    private final boolean bluetoothState;
    private final boolean aclState;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not affect
     * a request already built.
     */
    public AppleDeviceReportRequest(Builder builder) {
        this.deviceLyraDid = builder.deviceLyraDid;
        this.separateDeviceLyraDid = builder.separateDeviceLyraDid;
        this.gpsInfo = builder.gpsInfo;
        this.bluetoothState = builder.bluetoothState;
        this.aclState = builder.aclState;
        this.isBonded = builder.isBonded;
    }

    public boolean isBonded() {
        return isBonded;
    }

    public String getDeviceLyraDid() {
        return deviceLyraDid;
    }

    public String getGpsInfo() {
        return gpsInfo;
    }

    public String getSeparateDeviceLyraDid() {
        return separateDeviceLyraDid;
    }

    public boolean isAclState() {
        return aclState;
    }

    public boolean isBluetoothState() {
        return bluetoothState;
    }

    /**
     * Each setter returns the builder for chaining; build can be called again and again, and each
     * call makes a new request from the current values.
     */
    static public class Builder {
        private boolean isBonded;
        private String separateDeviceLyraDid;
        private String deviceLyraDid;
        private String gpsInfo;
        private boolean bluetoothState;
        private boolean aclState;

        public AppleDeviceReportRequest build() {
            return new AppleDeviceReportRequest(this);
        }

        public Builder setAclState(boolean aclState) {
            this.aclState = aclState;
            return this;
        }

        public Builder setBluetoothState(boolean bluetoothState) {
            this.bluetoothState = bluetoothState;
            return this;
        }

        public Builder setBonded(boolean isBonded) {
            this.isBonded = isBonded;
            return this;
        }

        public Builder setDeviceLyraDid(String deviceLyraDid) {
            this.deviceLyraDid = deviceLyraDid;
            return this;
        }

        public Builder setGpsInfo(String gpsInfo) {
            this.gpsInfo = gpsInfo;
            return this;
        }

        public Builder setSeparateDeviceLyraDid(String separateDeviceLyraDid) {
            this.separateDeviceLyraDid = separateDeviceLyraDid;
            return this;
        }
    }
}
