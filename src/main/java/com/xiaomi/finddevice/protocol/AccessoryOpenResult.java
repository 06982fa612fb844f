/*
 * Models the cloud reply to opening an accessory and turns it into the app's FDeviceEntity.
 * fromJson reads the top-level strings and numbers leniently. It builds the nested
 * CloudSessionInfo, CloudFindMyInfo, CloudOfflineFindInfo and ProcessControlInfo only when their
 * keys are present. convertToFDeviceEntity then maps the session into SessionInfo inside an
 * AccessoryDeviceInfo, the find-my counters into FindMyInfo, and the offline-find data into
 * OfflineFindInfo with an OfflineFindEncryptInfo. A nested object that was absent from the reply
 * stays null all the way through.
 */
package com.xiaomi.finddevice.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配件打开结果模型类
 */
public class AccessoryOpenResult {

    /**
     * Session keys from the reply's sessionInfo object. Both are read with optString, so a missing
     * key falls back to optString's default instead of throwing.
     */
    public static class CloudSessionInfo {
        public final String primaryKey;
        public final String secondaryKey;

        private CloudSessionInfo(String primaryKey, String secondaryKey) {
            this.primaryKey = primaryKey;
            this.secondaryKey = secondaryKey;
        }

        public static CloudSessionInfo fromJson(JSONObject sessionInfoJson) {
            return new CloudSessionInfo(
                    sessionInfoJson.optString("primaryKey"),
                    sessionInfoJson.optString("secondaryKey")
            );
        }

        @Override
        public String toString() {
            return "SessionInfo{" +
                    "primaryKey='" + primaryKey + '\'' +
                    ", secondaryKey='" + secondaryKey + '\'' +
                    '}';
        }
    }

    /**
     * Counters from the findMyInfo object. Every field is read with optInt or optLong, so a
     * missing or non-numeric key yields 0 instead of an exception.
     */
    public static class CloudFindMyInfo {
        public final int nextEidRoll;
        public final int findMyIndexRange;
        public final long findMySeqno;
        public final long updateTime;
        public final long nearbyTotalSecs;

        private CloudFindMyInfo(int nextEidRoll, int findMyIndexRange, long findMySeqno, long updateTime, long nearbyTotalSecs) {
            this.nextEidRoll = nextEidRoll;
            this.findMyIndexRange = findMyIndexRange;
            this.findMySeqno = findMySeqno;
            this.updateTime = updateTime;
            this.nearbyTotalSecs = nearbyTotalSecs;
        }

        public static CloudFindMyInfo fromJson(JSONObject findMyInfo) {
            return new CloudFindMyInfo(
                    findMyInfo.optInt("nextEidRoll"),
                    findMyInfo.optInt("findMyIndexRange"),
                    findMyInfo.optLong("findMySeqno"),
                    findMyInfo.optLong("updateTime"),
                    findMyInfo.optLong("nearbyTotalSecs")
            );
        }

        @Override
        public String toString() {
            return "FindMyInfo{" +
                    "nextEidRoll=" + nextEidRoll +
                    ", findMyIndexRange=" + findMyIndexRange +
                    ", findMySeqno=" + findMySeqno +
                    ", updateTime=" + updateTime +
                    ", nearbyTotalSecs=" + nearbyTotalSecs +
                    '}';
        }
    }


    public final String fid;

    public final String status;

    /**
     * Raw string from the reply's accountRole key. convertFindAccountRoleToBoolean turns it into
     * the boolean stored on FDeviceEntity.
     */
    public final String findAccountRole;

    public final String findRequest;

    public final long nonceTs;

    /**
     * These four nested objects are null when their key is absent from the reply. In that case
     * offlineFindInfo is null, not the disabled instance that CloudOfflineFindInfo.fromJson builds
     * for a null argument.
     */
    public final CloudSessionInfo sessionInfo;

    public final CloudFindMyInfo findMyInfo;

    public final CloudOfflineFindInfo offlineFindInfo;

    public final ProcessControlInfo processControlInfo;

    public final int stage;

    public final String deviceFindMode;

    private AccessoryOpenResult(
            String fid,
            String status,
            String findAccountRole,
            String findRequest,
            long nonceTs,
            CloudSessionInfo sessionInfo,
            CloudFindMyInfo findMyInfo,
            CloudOfflineFindInfo offlineFindInfo,
            ProcessControlInfo processControlInfo,
            int stage,
            String deviceFindMode
    ) {
        this.fid = fid;
        this.status = status;
        this.findAccountRole = findAccountRole;
        this.findRequest = findRequest;
        this.nonceTs = nonceTs;
        this.sessionInfo = sessionInfo;
        this.findMyInfo = findMyInfo;
        this.offlineFindInfo = offlineFindInfo;
        this.processControlInfo = processControlInfo;
        this.stage = stage;
        this.deviceFindMode = deviceFindMode;
    }

    /**
     * 将云端返回的 findAccountRole 字符串转换为业务逻辑中的 Boolean 类型。
     *
     * 判定规则（不区分大小写）：
     *   - 返回 true  : "true", "1", "yes"
     *   - 返回 false : "false", "0", "no", null, 或其它任何值
     *
     * @param findAccountRole 云端返回的 accountRole 字段
     * @return 对应的 Boolean 值
     */
    private static boolean convertFindAccountRoleToBoolean(String findAccountRole) {
        if (findAccountRole == null) {
            return false;
        }
        // Worked example: "YES" lowercases to "yes" and gives true, while "2" or "on" gives false.
        String lower = findAccountRole.toLowerCase();
        return "true".equals(lower) || "1".equals(lower) || "yes".equals(lower);
    }

    /**
     * Builds an AccessoryDeviceInfo whose only non-null argument is a SessionInfo copied from the
     * two cloud keys. A null session yields null rather than an otherwise empty device info.
     */
    private static AccessoryDeviceInfo convertToAccessoryDeviceInfo(CloudSessionInfo cloudSessionInfo) {
        if (cloudSessionInfo == null) {
            return null;
        }
        return new AccessoryDeviceInfo(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                new SessionInfo(cloudSessionInfo.primaryKey, cloudSessionInfo.secondaryKey),
                null,
                null,
                null
        );
    }

    /**
     * 将 AccessoryOpenResult 转换为 FDeviceEntity 对象。
     *
     * @param accessoryOpenResult 配件打开结果对象
     * @return 转换后的 FDeviceEntity 实例
     */
    public static FDeviceEntity convertToFDeviceEntity(AccessoryOpenResult accessoryOpenResult) {
        if (accessoryOpenResult == null) {
            throw new IllegalArgumentException("AccessoryOpenResult cannot be null");
        }

        // Only fid, status, findMyInfo, offlineFindInfo, the tracking-alert flag, the account-role
        // boolean, the fixed "ByTs" string and the session-derived device info come from the
        // reply; every other argument is a fixed placeholder. findRequest, nonceTs, stage and
        // deviceFindMode are not passed on. The tracking-alert flag is false when processControl
        // was absent, and each nested converter returns null for a null input.
        return new FDeviceEntity(
                accessoryOpenResult.fid,
                "",
                "",
                "",
                accessoryOpenResult.status,
                null,
                null,
                null,
                false,
                false,
                "",
                "",
                convertToFindMyInfo(accessoryOpenResult.findMyInfo),
                false,
                convertToOfflineFindInfo(accessoryOpenResult.offlineFindInfo),
                accessoryOpenResult.processControlInfo != null
                        && accessoryOpenResult.processControlInfo.isShowTrackingAlert(),
                convertFindAccountRoleToBoolean(accessoryOpenResult.findAccountRole),
                "ByTs",
                convertToAccessoryDeviceInfo(accessoryOpenResult.sessionInfo),
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Copies the five counters field by field. A null input, which comes from a reply without
     * findMyInfo, gives null.
     */
    private static FindMyInfo convertToFindMyInfo(CloudFindMyInfo cloudFindMyInfo) {
        if (cloudFindMyInfo == null) {
            return null;
        }
        return new FindMyInfo(
                cloudFindMyInfo.nextEidRoll,
                cloudFindMyInfo.findMyIndexRange,
                cloudFindMyInfo.findMySeqno,
                cloudFindMyInfo.updateTime,
                cloudFindMyInfo.nearbyTotalSecs
        );
    }

    /**
     * Splits the flat cloud fields into OfflineFindInfo plus a nested OfflineFindEncryptInfo,
     * passing appKeyVersion, encrypted root key, offlineIv, rootKeyIv and algorithmType in that
     * order. The argument after the encryption info is always null, and nearbyTotalSecs comes
     * last.
     */
    private static OfflineFindInfo convertToOfflineFindInfo(CloudOfflineFindInfo cloudOfflineFindInfo) {
        if (cloudOfflineFindInfo == null) {
            return null;
        }
        return new OfflineFindInfo(
                cloudOfflineFindInfo.status,
                cloudOfflineFindInfo.openOfflineFindSeq,
                cloudOfflineFindInfo.openOfflineFindTs,
                new OfflineFindEncryptInfo(
                        cloudOfflineFindInfo.appKeyVersion,
                        cloudOfflineFindInfo.encryptedOfflineFindRootKey,
                        cloudOfflineFindInfo.offlineIv,
                        cloudOfflineFindInfo.rootKeyIv,
                        cloudOfflineFindInfo.algorithmType
                ),
                null,
                cloudOfflineFindInfo.nearbyTotalSecs
        );
    }

    /**
     * Top-level fields use opt getters, so missing keys give defaults instead of errors. The JSON
     * key accountRole fills findAccountRole and processControl fills processControlInfo. A nested
     * key that exists but does not hold an object makes getJSONObject throw JSONException. An
     * offlineFindInfo whose status is not "disable" but which lacks offlineFindPolicy throws
     * NullPointerException from CloudOfflineFindInfo.
     */
    public static AccessoryOpenResult fromJson(JSONObject data) throws JSONException {
        return new AccessoryOpenResult(
                data.optString("fid"),
                data.optString("status"),
                data.optString("accountRole"),
                data.optString("findRequest"),
                data.optLong("nonceTs"),

                data.has("sessionInfo") ? CloudSessionInfo.fromJson(data.getJSONObject("sessionInfo")) : null,
                data.has("findMyInfo") ? CloudFindMyInfo.fromJson(data.getJSONObject("findMyInfo")) : null,
                data.has("offlineFindInfo") ? CloudOfflineFindInfo.fromJson(data.getJSONObject("offlineFindInfo")) : null,
                data.has("processControl") ? ProcessControlInfo.fromJson(data.getJSONObject("processControl")) : null,
                data.optInt("stage"),
                data.optString("deviceFindMode")
        );
    }

    @Override
    public String toString() {
        return "AccessoryOpenResult{" +
                "fid='" + fid + '\'' +
                ", status='" + status + '\'' +
                ", findAccountRole='" + findAccountRole + '\'' +
                ", findRequest='" + findRequest + '\'' +
                ", nonceTs=" + nonceTs +
                ", sessionInfo=" + sessionInfo +
                ", findMyInfo=" + findMyInfo +
                ", offlineFindInfo=" + offlineFindInfo +
                ", processControlInfo=" + processControlInfo +
                ", stage=" + stage +
                ", deviceFindMode='" + deviceFindMode + '\'' +
                '}';
    }
}
