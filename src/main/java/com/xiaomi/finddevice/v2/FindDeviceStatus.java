/*
 * Declares the contract for a device's find-device state: its overall status, account-related
 * extra info, and a session holding keys, SMS gateway config, lost identifiers and per-command
 * sequence numbers. Implementations serialize to JSON, copy themselves, and move the session
 * between opened, locked and lost. The Status and FcsnStatus enums convert between short server
 * strings and enum values, and group statuses into open, locked and lost.
 */
package com.xiaomi.finddevice.v2;

import java.util.Map;

import org.json.JSONObject;

import finddevice.GatewayConfig;

public interface FindDeviceStatus {
    public interface ExtraInfo {
        public String getUserId();
        public String getEmail();
        public String getPhone();
        public String getFid();
        public long getRefreshSuggestion();
        public String getDisplayId();
        public String getGpsProvider();
    }

    public interface CommandSeqs {
        public Map<String, Long> getMap();
        public long get(String commandString);
    }

    public interface Session {
        public boolean needLocateDevice();
        public boolean needVerify();
        public long getExpireTime();
        public FindDeviceSecretKey getKey();
        public FindDevicePublicKey getPub1();
        public FindDevicePublicKey getPub2();
        public GatewayConfig getLocateSMSGateways();
        public long getLostId();
        public long getLostTime();
        public String getFindAuthToken();
        public CommandSeqs getCommandSeqs();
    }

    public boolean isVersionMatch();

    public ExtraInfo getExtraInfo();

    public Status getStatus();

    public boolean isOpen();

    public boolean isLost();

    public boolean isLocked();

    public long getCreatedServerTime();

    public String getEncryptRootKey();

    public String getVersion();

    public JSONObject toJSON();

    void changeSessionStatusToOPENED();

    void changeSessionStatusToLOCKED();

    /**
     * Besides switching to lost, this records the lost id and time and whether the device should
     * be located. The updator is handed the existing gateway config and returns a config for the
     * update.
     */
    void changeSessionStatusToLOST(long lostId, long lostTime, boolean needLocateDevice, SMSGatewaysUpdator gatewaysUpdator);

    void increaseSeq(String appId, long value);

    public interface SMSGatewaysUpdator {
        GatewayConfig getSMSGatewaysToUpdate(GatewayConfig existedConfig);
    }

    public Session getSession();

    public FindDeviceStatus copy();

    public boolean getFcsnIsOpen();
    public long getOpenFcsnTs();
    public String getWipeStatus();
    public void clearNeedVerify();

    public enum FcsnStatus {
        OPENED("on"),
        CLOSED("off");

        final public String mServerTag;
        FcsnStatus(String serverTag) {
            mServerTag = serverTag;
        }
        /**
         * Linear search comparing server tags. A null or unknown mark matches nothing and yields
         * null rather than an exception, so callers must handle null.
         */
        public static FcsnStatus getFromServerMark(String fcsnStatusServer) {
            for (FcsnStatus status : FcsnStatus.values()) {
                if (status.mServerTag.equals(fcsnStatusServer)) {
                    return status;
                }
            }

            return null;
        }

        public static boolean isOpenStatus(FcsnStatus fcsnStatus) {
            return fcsnStatus == OPENED;
        }
    }

    public enum Status {
        // The tags are the server marks of each status; do not change them.
        OPENED("on"),
        CLOSED("off"),
        LOCKED("locked"),
        LOST("lost");

        private String mServerTag;

        Status(String serverTag) {
            mServerTag = serverTag;
        }

        public String getServerTag() {
            return mServerTag;
        }

        /**
         * For example "locked" returns LOCKED, while any mark not among the four tags, including
         * null, returns null.
         */
        static public Status getFromServerMark(String serverMark) {
            for (Status deviceStatus : Status.values()) {
                if (deviceStatus.getServerTag().equals(serverMark)) {
                    return deviceStatus;
                }
            }

            return null;
        }

        /**
         * LOST also counts as a lock status, so a lost device is treated as locked.
         */
        public static boolean isLockStatus(Status status) {
            return (status == LOCKED) || (status == LOST);
        }

        public static boolean isLostStatus(Status status) {
            return status == LOST;
        }

        /**
         * Only CLOSED and null give false: locked and lost devices still count as open.
         */
        public static boolean isOpenStatus(Status status) {
            return (status == OPENED) || (status == LOCKED) ||
                    (status == LOST);
        }
    }
}
