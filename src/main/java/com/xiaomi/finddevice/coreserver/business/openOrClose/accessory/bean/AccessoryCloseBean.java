/*
 * Holds the inputs and the per-stage outcomes of closing the find feature for one accessory. A
 * nested Builder takes a context and MAC address, then optional identifiers through chained
 * setters. A type-specific build method checks the fields that type requires, stamps the accessory
 * type, and constructs the bean. Identity fields are copied once into final fields. The remaining
 * fields (device, key info, ids, cloud and command responses, stage codes, flags) are left for
 * callers to fill through setters and read back through getters.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean;

import response.ResponseSpecResult;

import android.content.Context;

import com.xiaomi.finddevice.protocol.AccessoryCloseResult;
import com.xiaomi.finddevice.protocol.AccessoryOfflineCloseResult;
import com.xiaomi.finddevice.protocol.FDevice;

import app.device.command.KeyInfo;

public class AccessoryCloseBean {
    // -------检查关闭条件码----------
    public static final int CHECK_CLOSE_CONDITIONS_SUCCESS = 1000;
    public static final int CHECK_CLOSE_CONDITIONS_CTA = 1001;
    public static final int CHECK_CLOSE_CONDITIONS_ACCOUNT_EXPIRED = 1002;
    public static final int CHECK_CLOSE_CONDITIONS_NETWORK_ERROR = 1003;
    /**
     * The 11xx codes group by tens: 1100 is missing parameters, 111x the cloud close, 112x the
     * command send, 113x the home-cloud close. The last digit is 0 for success and 1 for failure;
     * the command-send stage adds 2 for timeout and 3 for interruption.
     */
    public static final int CLOSE_FIND_PARAMS_MISSING = 1100;
    public static final int CLOSE_CLOUD_FIND_SUCCESS = 1110;
    public static final int CLOSE_CLOUD_FIND_FAILED = 1111;
    public static final int CLOSE_FIND_SEND_COMMAND_SUCCESS = 1120;
    public static final int CLOSE_FIND_SEND_COMMAND_FAILED = 1121;
    public static final int CLOSE_FIND_SEND_CMD_TIMEOUT = 1122;
    public static final int CLOSE_FIND_SEND_CMD_INTERRUPTED = 1123;
    public static final int CLOSE_MI_HOME_CLOUD_FIND_SUCCESS = 1130;
    public static final int CLOSE_MI_HOME_CLOUD_FIND_FAILED = 1131;

    /**
     * Offline codes follow the 11xx layout one hundred higher (121x cloud, 122x command send, same
     * last-digit meaning), except that missing parameters is 1201 rather than 1200.
     */
    public static final int CLOSE_OFFLINE_FIND_PARAMS_MISSING = 1201;
    public static final int CLOSE_CLOUD_OFFLINE_FIND_SUCCESS = 1210;
    public static final int CLOSE_CLOUD_OFFLINE_FIND_FAILED = 1211;
    public static final int CLOSE_OFFLINE_FIND_SEND_CMD_SUCCESS = 1220;
    public static final int CLOSE_OFFLINE_FIND_SEND_CMD_FAILED = 1221;
    public static final int CLOSE_OFFLINE_FIND_SEND_CMD_TIMEOUT = 1222;
    public static final int CLOSE_OFFLINE_FIND_SEND_CMD_INTERRUPTED = 1223;

    /**
     * The two overall results lie outside every stage range, so they cannot be confused with a
     * stage code.
     */
    public static final int CLOSE_RESULT_FAILED = 5555;
    public static final int CLOSE_RESULT_SUCCESS = 6666;

    /**
     * Final fields are assigned once in the constructor; changing the builder afterwards does not
     * alter a bean already built.
     */
    private final Context context;
    private FDevice device;

    private final String mac;
    private final String sn;
    private final String externalDid;
    private final String lyraDid;
    private final boolean isSupportNewFind;
    private final AccessoryType accessoryType;
    /**
     * Mutable state starts null (or false) and stays so until a setter is called, so each getter
     * below may return null.
     */
    private KeyInfo keyInfo;
    private AccessoryOperation accessoryOperation;
    private String fid;
    private String componentDid;
    private String productDid;
    private AccessoryCloseResult closeCloudResponse;
    private AccessoryOfflineCloseResult closeOfflineCloudFindResponse;
    private ResponseSpecResult closeAccessoryResponse;
    private ResponseSpecResult closeOfflineAccessoryResponse;

    private boolean isTriggeredBySelf;

    /**
     * Both stage codes keep these starting values until setStageSuccessCode or setStageErrorCode
     * replaces them.
     */
    private int stageSuccessCode = CLOSE_RESULT_FAILED;
    private int stageErrorCode = CLOSE_RESULT_SUCCESS;

    /**
     * Defaults to false until setCloseBrivaTorFindResponse is called.
     */
    private boolean closeBrivaTorFindResponse;

    /**
     * Starts true, so getCheckOpenConditionsResult reads true unless
     * setCheckOpenConditionsResult(false) has been called.
     */
    private boolean checkOpenConditionsResult = true;

    /**
     * Reads the builder through its private getters, which the enclosing class may access. If
     * called directly with a builder on which no build method has run, accessoryType is null.
     */
    public AccessoryCloseBean(Builder builder) {
        context = builder.getContext();
        mac = builder.getMac();
        sn = builder.getSn();
        accessoryType = builder.getAccessoryType();
        isSupportNewFind = builder.getIsSupportNewFind();
        externalDid = builder.getExternalDid();
        lyraDid = builder.getLyraDid();
        isTriggeredBySelf = builder.isTriggeredBySelf();
    }

    public AccessoryOperation getAccessoryOperation() {
        return accessoryOperation;
    }

    public AccessoryType getAccessoryType() {
        return accessoryType;
    }

    public boolean getCheckOpenConditionsResult() {
        return checkOpenConditionsResult;
    }

    public ResponseSpecResult getCloseAccessoryResponse() {
        return closeAccessoryResponse;
    }

    public AccessoryCloseResult getCloseCloudResponse() {
        return closeCloudResponse;
    }

    public ResponseSpecResult getCloseOfflineAccessoryResponse() {
        return closeOfflineAccessoryResponse;
    }

    public AccessoryOfflineCloseResult getCloseOfflineCloudFindResponse() {
        return closeOfflineCloudFindResponse;
    }

    public String getComponentDid() {
        return componentDid;
    }

    public Context getContext() {
        return context;
    }

    public FDevice getDevice() {
        return device;
    }

    public String getExternalDid() {
        return externalDid;
    }

    public String getFid() {
        return fid;
    }

    public boolean getIsSupportNewFind() {
        return isSupportNewFind;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public String getLyraDid() {
        return lyraDid;
    }

    public String getMac() {
        return mac;
    }

    public String getProductDid() {
        return productDid;
    }

    public String getSn() {
        return sn;
    }

    public int getStageErrorCode() {
        return stageErrorCode;
    }

    public int getStageSuccessCode() {
        return stageSuccessCode;
    }

    public boolean isCloseBrivaTorFindResponse() {
        return closeBrivaTorFindResponse;
    }

    public boolean isTriggeredBySelf() {
        return isTriggeredBySelf;
    }

    public void setAccessoryOperation(AccessoryOperation accessoryOperation) {
        this.accessoryOperation = accessoryOperation;
    }

    public void setCheckOpenConditionsResult(boolean checkOpenConditionsResult) {
        this.checkOpenConditionsResult = checkOpenConditionsResult;
    }

    public void setCloseAccessoryResponse(ResponseSpecResult closeAccessoryResponse) {
        this.closeAccessoryResponse = closeAccessoryResponse;
    }

    public void setCloseCloudResponse(AccessoryCloseResult closeCloudResponse) {
        this.closeCloudResponse = closeCloudResponse;
    }

    public void setCloseBrivaTorFindResponse(boolean closeBrivaTorFindResponse) {
        this.closeBrivaTorFindResponse = closeBrivaTorFindResponse;
    }

    public void setCloseOfflineAccessoryResponse(ResponseSpecResult closeOfflineAccessoryResponse) {
        this.closeOfflineAccessoryResponse = closeOfflineAccessoryResponse;
    }

    public void setCloseOfflineCloudFindResponse(AccessoryOfflineCloseResult closeOfflineCloudFindResponse) {
        this.closeOfflineCloudFindResponse = closeOfflineCloudFindResponse;
    }

    public void setComponentDid(String componentDid) {
        this.componentDid = componentDid;
    }

    public void setDevice(FDevice device) {
        this.device = device;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void setProductDid(String productDid) {
        this.productDid = productDid;
    }

    public void setStageErrorCode(int stageErrorCode) {
        this.stageErrorCode = stageErrorCode;
    }

    public void setStageSuccessCode(int stageSuccessCode) {
        this.stageSuccessCode = stageSuccessCode;
    }

    /**
     * Context and MAC are fixed when the builder is created; every other field is optional. A
     * builder can be reused: each build call stamps a type and makes a new bean from the builder's
     * current values.
     */
    public static class Builder {
        private final Context context;
        private final String mac;
        private String sn;
        private String externalDid;
        private String lyraDid;
        private AccessoryType accessoryType;
        private boolean isSupportNewFind;
        private boolean isTriggeredBySelf;

        /**
         * Neither argument is checked for null here.
         */
        public Builder(Context context, String mac) {
            this.context = context;
            this.mac = mac;
        }

        /**
         * These getters are private, so only the enclosing class reads the builder's values.
         */
        private AccessoryType getAccessoryType() {
            return accessoryType;
        }

        private Context getContext() {
            return context;
        }

        private String getExternalDid() {
            return externalDid;
        }

        private boolean getIsSupportNewFind() {
            return isSupportNewFind;
        }

        private boolean isTriggeredBySelf() {
            return isTriggeredBySelf;
        }

        private String getLyraDid() {
            return lyraDid;
        }

        private String getMac() {
            return mac;
        }

        private String getSn() {
            return sn;
        }

        /**
         * Private, so the type is set only by the build methods below, each of which stamps its
         * own type before constructing.
         */
        private void setAccessoryType(AccessoryType accessoryType) {
            this.accessoryType = accessoryType;
        }

        /**
         * No fields are checked for AirPods, child watch, IoT device or MiTag, so sn and both dids
         * may still be null on the resulting bean.
         */
        public AccessoryCloseBean buildAirpods() {
            setAccessoryType(AccessoryType.APPLE_AIRPODS);
            return new AccessoryCloseBean(this);
        }

        public AccessoryCloseBean buildChildWatch() {
            setAccessoryType(AccessoryType.CHILD_WATCH);
            return new AccessoryCloseBean(this);
        }

        public AccessoryCloseBean buildIotDevice() {
            setAccessoryType(AccessoryType.IOT_DEVICE);
            return new AccessoryCloseBean(this);
        }

        /**
         * Only a null sn is rejected; an empty string passes. The type is set after the check, so
         * a throwing call leaves the builder's type unchanged.
         */
        public AccessoryCloseBean buildMiEarphone() {
            if (sn == null) {
                throw new IllegalStateException("Filed sn required for MiEarphone");
            }
            setAccessoryType(AccessoryType.EARPHONE);
            return new AccessoryCloseBean(this);
        }

        /**
         * externalDid is checked before lyraDid, so when both are missing the exception reports
         * externalDid. The type is assigned only after both checks pass.
         */
        public AccessoryCloseBean buildMiLyrBand() {
            if (externalDid == null) {
                throw new IllegalStateException("Filed externalDid required for MiLyrBand");
            }
            if (lyraDid == null) {
                throw new IllegalStateException("Filed LryDid required for MiLyrBand");
            }
            setAccessoryType(AccessoryType.MI_LYR_BAND);
            return new AccessoryCloseBean(this);
        }

        /**
         * Applies the same two checks, in the same order, as buildMiLyrBand; only the stamped type
         * and the messages differ.
         */
        public AccessoryCloseBean buildMiLyrWatch() {
            if (externalDid == null) {
                throw new IllegalStateException("Filed externalDid required for MiLyrWatch");
            }
            if (lyraDid == null) {
                throw new IllegalStateException("Filed LryDid required for MiLyrWatch");
            }
            setAccessoryType(AccessoryType.MI_LYR_WATCH);
            return new AccessoryCloseBean(this);
        }

        public AccessoryCloseBean buildMiTag() {
            setAccessoryType(AccessoryType.MI_TAG);
            return new AccessoryCloseBean(this);
        }

        /**
         * Each setter returns this for chaining, e.g. new Builder(context,
         * mac).setSn(sn).buildMiEarphone().
         */
        public Builder setExternalDid(String externalDid) {
            this.externalDid = externalDid;
            return this;
        }

        /**
         * Left unset, this flag stays false in the built bean.
         */
        public Builder setIsSupportNewFind(boolean isSupportNewFind) {
            this.isSupportNewFind = isSupportNewFind;
            return this;
        }

        public Builder setLyraDid(String lyraDid) {
            this.lyraDid = lyraDid;
            return this;
        }

        public Builder setSn(String sn) {
            this.sn = sn;
            return this;
        }

        /**
         * Left unset, this flag also stays false.
         */
        public Builder setTriggeredBySelf(boolean triggeredBySelf) {
            isTriggeredBySelf = triggeredBySelf;
            return this;
        }
    }
}
