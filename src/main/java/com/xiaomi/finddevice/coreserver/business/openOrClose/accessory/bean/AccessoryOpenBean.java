/*
 * Holds the state of one accessory find-enable flow for one accessory. The nested Builder collects
 * the device identity: context, MAC and model name always, plus an optional SN, SKU, name, icon
 * and DIDs. One of its build methods checks the fields that type needs, stamps the AccessoryType
 * and constructs the bean. After that, setters fill the mutable fields (fid, key info, find
 * request bytes, cloud and device responses) and record progress in the stage flags and stage
 * codes. The int constants are the stage result codes, grouped in numeric ranges per step.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean;

import response.ResponseSpecResult;

import android.content.Context;

import com.xiaomi.finddevice.protocol.AccessoryOfflineOpenResult;
import com.xiaomi.finddevice.protocol.AccessoryOpenResult;

import app.device.command.KeyInfo;

public class AccessoryOpenBean {
    /**
     * OPEN_RESULT_SUCCESS and OPEN_RESULT_FAILED are overall outcomes, while the codes below are
     * per stage. Command stages use a base for success and base+1, +2, +3 for failure, timeout and
     * interruption; for example 1100/1101/1102/1103 for the info command and 1220-1223 for the
     * find command.
     */
    public final static int OPEN_RESULT_SUCCESS = 6666;
    public final static int OPEN_RESULT_FAILED = 5555;

    /**
     * Results of the open-conditions check: 1000 means every condition passed, and each other code
     * in the 1000 range names the one condition that failed.
     */
    public final static int CHECK_OPEN_CONDITIONS_SUCCESS = 1000;
    // CTA 未开启
    public final static int CHECK_OPEN_CONDITIONS_CTA = 1001;
    // 账号过期
    public final static int CHECK_OPEN_CONDITIONS_ACCOUNT_EXPIRED = 1003;
    // 网络错误
    public final static int CHECK_OPEN_CONDITIONS_NETWORK_ERROR = 1004;
    // SN不合法
    public final static int CHECK_OPEN_CONDITIONS_SN_INVALID = 1005;

    public final static int GET_INFO_SEND_COMMAND_SUCCESS = 1100;
    public final static int GET_INFO_SEND_COMMAND_FAILED = 1101;
    public final static int GET_INFO_SEND_COMMAND_TIMEOUT = 1102;
    public final static int GET_INFO_SEND_COMMAND_INTERRUPTED = 1103;

    /**
     * Results of the cloud request that enables find: 1200 is success, 1202 a generic failure, and
     * 1203-1209 each give a specific reason for refusal.
     */
    public final static int OPEN_FIND_REQUEST_CLOUD_SUCCESS = 1200;
    public final static int OPEN_FIND_REQUEST_CLOUD_FAILED = 1202;
    public final static int OPEN_FIND_REQUEST_CLOUD_FAILED_OVERRUN = 1203;
    public final static int OPEN_FIND_REQUEST_CLOUD_FAILED_REAL_MACHINE_VERIFICATION_FAILED = 1204;
    public final static int OPEN_FIND_REQUEST_CLOUD_FAILED_COMPONENT_MISMATCH = 1205;
    public final static int OPEN_FIND_REQUEST_CLOUD_FAILED_NOT_ALLOW_OPEN = 1206;
    public final static int OPEN_FIND_REQUEST_CLOUD_FAILED_SENSITIVE_WORD = 1207;
    public final static int OPEN_FIND_REQUEST_CLOUD_FAILED_ALREADY_BOUND_BY_OTHER = 1208;
    public final static int OPEN_FIND_REQUEST_CLOUD_FAILED_FUNCTION_NOT_SUPPORTED = 1209;

    public final static int OPEN_FIND_SEND_COMMAND_SUCCESS = 1220;
    public final static int OPEN_FIND_SEND_COMMAND_FAILED = 1221;
    public final static int OPEN_FIND_SEND_COMMAND_TIMEOUT = 1222;
    public final static int OPEN_FIND_SEND_COMMAND_INTERRUPTED = 1223;
    /**
     * Unlike 1221, which is a failed send, this code sits beside the send results for the case
     * where the command was sent but its execution failed.
     */
    public final static int OPEN_FIND_EXECUTE_COMMAND_FAILED = 1224;

    public final static int OPEN_FIND_REPORT_SETUP_SUCCESS = 1230;
    public final static int OPEN_FIND_REPORT_SETUP_FAILED = 1231;

    /**
     * 切换为新找机逻辑时，无法切换的情况
     */
    public final static int OPEN_OFFLINE_FIND_NOT_SUPPORT_NEW_FIND = 1301;

    /**
     * Codes 1301-1306 are reasons the offline-find flow stops, kept apart from the 1310, 1320 and
     * 1330 ranges that report its cloud request, command and setup report.
     */
    public final static int OPEN_OFFLINE_FIND_LOCAL_NOT_OPEN = 1302;

    public final static int OPEN_OFFLINE_FIND_FILL_ACCESSORY_INFO_FAILED = 1303;

    public final static int OPEN_OFFLINE_FIND_SUB_ROLE = 1304;

    public final static int OPEN_OFFLINE_FIND_NOT_FULL = 1305;

    /**
     * 没有继续执行的条件
     */
    public final static int OPEN_OFFLINE_FIND_NOT_CONTINUE = 1306;

    public final static int OPEN_OFFLINE_FIND_REQUEST_CLOUD_SUCCESS = 1310;

    public final static int OPEN_OFFLINE_FIND_REQUEST_CLOUD_FAILED = 1311;

    public final static int OPEN_OFFLINE_FIND_SEND_COMMAND_SUCCESS = 1320;

    public final static int OPEN_OFFLINE_FIND_SEND_COMMAND_FAILED = 1321;

    public final static int OPEN_OFFLINE_FIND_SEND_COMMAND_TIMEOUT = 1322;

    public final static int OPEN_OFFLINE_FIND_SEND_COMMAND_INTERRUPTED = 1323;

    public final static int OPEN_OFFLINE_FIND_EXECUTE_COMMAND_FAILED = 1324;

    public final static int OPEN_OFFLINE_FIND_REPORT_SETUP_SUCCESS = 1330;

    public final static int OPEN_OFFLINE_FIND_REPORT_SETUP_FAILED = 1331;


    private int stageSuccessCode = OPEN_RESULT_FAILED;
    private int stageErrorCode = OPEN_RESULT_SUCCESS;

    /**
     * Both flags default to false and are set independently, so one bean can record that either
     * setup stage, both, or neither has been reached.
     */
    private boolean setUpFindStage = false;
    private boolean setUpOfflineFindStage = false;

    /**
     * 开启条件检查的结果
     */
    private boolean checkOpenConditionsResult = true;

    /**
     * Copied once from the Builder in the constructor; among these identity fields only sn and
     * iconId can change afterwards, through updateSn and setIconId.
     */
    private final Context context;
    private final String mac;
    private final String modelName;
    private String sn;
    private final  String skuId;
    private final AccessoryType accessoryType;
    /**
     * fid, keyInfo and findRequest start null and change only through their setters; the builder
     * never fills them.
     */
    private String fid;
    private KeyInfo keyInfo;
    /**
     * Stored and returned as the same array reference, so changes a caller makes to the bytes are
     * visible through this bean.
     */
    private byte[] findRequest;
    /**
     * One response slot per path (online cloud, online device, offline cloud, offline device, and
     * the info query), each null until its setter is called.
     */
    private AccessoryOpenResult openCloudResponse;
    private ResponseSpecResult openAccessoryResponse;
    private AccessoryOfflineOpenResult openOfflineCloudResponse;
    private ResponseSpecResult openOfflineAccessoryResponse;
    private ResponseSpecResult getAccessoryInfoResponse;
    /**
     * Taken from the builder; for beans made by buildChildWatch or buildIotDevice it is always
     * true.
     */
    private final boolean isSupportNewFind;
    private String iconId;
    private final String deviceName;
    private final String productDid;
    // MiLyr Device 专用Did
    private final String lyraDid;
    //子接口的Eid
    private final String externalDid;
    /**
     * 发起的操作
     */
    private AccessoryOperation accessoryOperation;

    /**
     * Collects constructor inputs: context, mac and modelName are fixed when it is created, and
     * every other field is optional. accessoryType can only be set inside a build method because
     * its setter is private. One Builder may build several beans, and each call makes a new bean
     * from the fields as they stand. Fields written by a build method stay on the builder: a later
     * build of another type, or a direct new AccessoryOpenBean(builder), sees them.
     */
    public static class Builder {
        private final Context context;
        private final String mac;
        private final String modelName;
        private String sn;
        private String skuId;
        private AccessoryType accessoryType;
        /**
         * 是否支持新找机
         */
        private boolean isSupportNewFind;
        /**
         * 设备自定义名称
         */
        private String deviceName;

        /**
         * Checked only by buildMiTag; every other build method accepts null here.
         */
        private String productDid;

        private String iconId;

        // MiLyr Device专用did
        private String LryDid;

        //子接口专用
        private String externalDid;

        public Builder(Context context, String mac, String modelName) {
            this.context = context;
            this.mac = mac;
            this.modelName = modelName;
        }

        /**
         * These static accessors let the AccessoryOpenBean constructor read the builder's private
         * fields; each takes the builder as an argument instead of being an instance getter.
         */
        public static String getLryDid(Builder builder) {
            return builder.LryDid;
        }

        public static AccessoryType getAccessoryType(Builder builder) {
            return builder.accessoryType;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static String getDeviceName(Builder builder) {
            return builder.deviceName;
        }

        public static String getExternalDid(Builder builder) {
            return builder.externalDid;
        }

        public static String getIconId(Builder builder) {
            return builder.iconId;
        }

        public static boolean getIsSupportNewFind(Builder builder) {
            return builder.isSupportNewFind;
        }

        public static String getMac(Builder builder) {
            return builder.mac;
        }

        public static String getModelName(Builder builder) {
            return builder.modelName;
        }

        public static String getProductDid(Builder builder) {
            return builder.productDid;
        }

        public static String getSkuId(Builder builder) {
            return builder.skuId;
        }

        public static String getSn(Builder builder) {
            return builder.sn;
        }

        public Builder setSn(String sn) {
            this.sn = sn;
            return this;
        }

        public Builder setSkuId(String skuId) {
            this.skuId = skuId;
            return this;
        }

        /**
         * Private and not chained, so callers can only pick a type through a build method.
         */
        private void setAccessoryType(AccessoryType accessoryType) {
            this.accessoryType = accessoryType;
        }

        /**
         * buildChildWatch and buildIotDevice overwrite this with true, so a false set here only
         * affects the other types.
         */
        public Builder setIsSupportNewFind(boolean isSupportNewFind) {
            this.isSupportNewFind = isSupportNewFind;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setProductDid(String productDid) {
            this.productDid = productDid;
            return this;
        }

        public Builder setIconId(String iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setLryDid(String did) {
            this.LryDid = did;
            return this;
        }

        public Builder setExternalDid(String eid) {
            this.externalDid = eid;
            return this;
        }

        /**
         * No field checks, so sn, skuId and all optional fields may reach the bean as null;
         * buildAirpods works the same way.
         */
        public AccessoryOpenBean buildMiEarphone() {
            setAccessoryType(AccessoryType.EARPHONE);
            return new AccessoryOpenBean(this);
        }

        /**
         * Both checks throw IllegalStateException before setAccessoryType runs, so a failed call
         * leaves the builder's previous type in place and creates no bean.
         */
        public AccessoryOpenBean buildMiTag() {
            if (this.productDid == null){
                throw new IllegalStateException("Filed productDid required for MiTag");
            }
            if (this.deviceName == null){
                throw new IllegalStateException("Filed deviceName required for MiTag");
            }
            setAccessoryType(AccessoryType.MI_TAG);
            return new AccessoryOpenBean(this);
        }

        /**
         * buildMiLyrWatch and buildMiLyrBand have the same LryDid check and differ only in the
         * type they stamp.
         */
        public AccessoryOpenBean buildMiLyrWatch() {
            if (this.LryDid == null) {
                throw new IllegalStateException("Filed LryDid required for MiLyrWatch");
            }
            setAccessoryType(AccessoryType.MI_LYR_WATCH);
            return new AccessoryOpenBean(this);
        }

        public AccessoryOpenBean buildMiLyrBand() {
            if (this.LryDid == null) {
                throw new IllegalStateException("Filed LryDid required for MiLyrBand");
            }
            setAccessoryType(AccessoryType.MI_LYR_BAND);
            return new AccessoryOpenBean(this);
        }

        public AccessoryOpenBean buildAirpods() {
            setAccessoryType(AccessoryType.APPLE_AIRPODS);
            return new AccessoryOpenBean(this);
        }

        /**
         * Requires externalDid and forces isSupportNewFind to true on the builder itself. For
         * example, a later buildMiEarphone on the same builder also produces a bean with new find
         * enabled.
         */
        public AccessoryOpenBean buildChildWatch() {
            if (this.externalDid == null) {
                throw new IllegalStateException("Filed childWatchEid required for ChildWatch");
            }
            setAccessoryType(AccessoryType.CHILD_WATCH);
            setIsSupportNewFind(true);
            return new AccessoryOpenBean(this);
        }

        /**
         * Requires only deviceName, unlike buildMiTag which also needs productDid, and forces
         * isSupportNewFind to true like buildChildWatch.
         */
        public AccessoryOpenBean buildIotDevice() {
            if (this.deviceName == null){
                throw new IllegalStateException("Filed deviceName required for MiTag");
            }
            setAccessoryType(AccessoryType.IOT_DEVICE);
            setIsSupportNewFind(true);
            return new AccessoryOpenBean(this);
        }
    }

    /**
     * Public, so it accepts a builder that no build method has run on; accessoryType is then null
     * and no required-field check takes place. Each field is read once, so changing the builder
     * afterwards does not change this bean.
     */
    public AccessoryOpenBean(Builder builder) {
        this.context = Builder.getContext(builder);
        this.mac = Builder.getMac(builder);
        this.modelName = Builder.getModelName(builder);
        this.sn = Builder.getSn(builder);
        this.skuId = Builder.getSkuId(builder);
        this.accessoryType = Builder.getAccessoryType(builder);
        this.isSupportNewFind = Builder.getIsSupportNewFind(builder);
        this.deviceName = Builder.getDeviceName(builder);
        this.productDid = Builder.getProductDid(builder);
        this.iconId = Builder.getIconId(builder);
        this.lyraDid = Builder.getLryDid(builder);
        this.externalDid = Builder.getExternalDid(builder);
    }

    /**
     * The only way to change sn after construction; no check is made, so null or an empty string
     * is stored as given.
     */
    public void updateSn(String newSn) {
        this.sn = newSn;
    }

    public Context getContext() {
        return context;
    }

    public String getMac() {
        return mac;
    }

    public String getModelName() {
        return modelName;
    }

    public String getSn() {
        return sn;
    }

    public String getSkuId() {
        return skuId;
    }

    public AccessoryType getAccessoryType() {
        return accessoryType;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public byte[] getFindRequest() {
        return findRequest;
    }

    public void setFindRequest(byte[] findRequest) {
        this.findRequest = findRequest;
    }

    public AccessoryOpenResult getOpenCloudResponse() {
        return openCloudResponse;
    }

    public void setOpenCloudResponse(AccessoryOpenResult openCloudResponse) {
        this.openCloudResponse = openCloudResponse;
    }

    public ResponseSpecResult getOpenAccessoryResponse() {
        return openAccessoryResponse;
    }

    public void setOpenAccessoryResponse(ResponseSpecResult openAccessoryResponse) {
        this.openAccessoryResponse = openAccessoryResponse;
    }

    public AccessoryOfflineOpenResult getOpenOfflineCloudResponse() {
        return openOfflineCloudResponse;
    }

    public void setOpenOfflineCloudResponse(AccessoryOfflineOpenResult openOfflineCloudResponse) {
        this.openOfflineCloudResponse = openOfflineCloudResponse;
    }

    public ResponseSpecResult getOpenOfflineAccessoryResponse() {
        return openOfflineAccessoryResponse;
    }

    public void setOpenOfflineAccessoryResponse(ResponseSpecResult openOfflineAccessoryResponse) {
        this.openOfflineAccessoryResponse = openOfflineAccessoryResponse;
    }

    public ResponseSpecResult getGetAccessoryInfoResponse() {
        return getAccessoryInfoResponse;
    }

    public void setGetAccessoryInfoResponse(ResponseSpecResult getAccessoryInfoResponse) {
        this.getAccessoryInfoResponse = getAccessoryInfoResponse;
    }

    public boolean getIsSupportNewFind() {
        return isSupportNewFind;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductDid() {
        return productDid;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }
    public String getLyraDid() {
        return lyraDid;
    }

    public String getExternalDid() {
        return externalDid;
    }

    public boolean isSetUpFindStage() {
        return setUpFindStage;
    }

    /**
     * The parameter holds whether the find setup stage is complete; the offline stage has its own
     * flag and setter.
     */
    public void setSetUpFindStage(boolean complete) {
        this.setUpFindStage = complete;
    }

    public boolean isSetUpOfflineFindStage() {
        return setUpOfflineFindStage;
    }

    public void setSetUpOfflineFindStage(boolean setUpOfflineFindStage) {
        this.setUpOfflineFindStage = setUpOfflineFindStage;
    }

    /**
     * Both stage codes are plain fields that keep the last value written; nothing here ties them
     * to the stage flags or the constant ranges.
     */
    public int getStageSuccessCode() {
        return stageSuccessCode;
    }

    public void setStageSuccessCode(int stageSuccessCode) {
        this.stageSuccessCode = stageSuccessCode;
    }

    public int getStageErrorCode() {
        return stageErrorCode;
    }

    public void setStageErrorCode(int stageErrorCode) {
        this.stageErrorCode = stageErrorCode;
    }

    /**
     * Defaults to true, so a bean whose conditions were never checked reports a passing result.
     */
    public boolean getCheckOpenConditionsResult() {
        return checkOpenConditionsResult;
    }

    public void setCheckOpenConditionsResult(boolean checkOpenConditionsResult) {
        this.checkOpenConditionsResult = checkOpenConditionsResult;
    }

    /**
     * Not supplied by the Builder; null until setAccessoryOperation is called.
     */
    public AccessoryOperation getAccessoryOperation() {
        return accessoryOperation;
    }

    public void setAccessoryOperation(AccessoryOperation accessoryOperation) {
        this.accessoryOperation = accessoryOperation;
    }

    /**
     * Not supplied by the Builder; null until setFindAccountRole stores a value.
     */
    private String findAccountRole;

    public String getFindAccountRole() {
        return findAccountRole;
    }

    public void setFindAccountRole(String findAccountRole) {
        this.findAccountRole = findAccountRole;
    }
}
