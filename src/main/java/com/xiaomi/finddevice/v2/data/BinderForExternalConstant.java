/*
 * Holds the integer result codes, string keys and condition codes that both sides of a
 * cross-process call must agree on. The values are the contract. Changing a string here changes
 * the key written and read under it, and changing a number changes what a code means to the
 * receiver.
 */
package com.xiaomi.finddevice.v2.data;

/**
 * 跨进程通信使用的常量
 */
public class BinderForExternalConstant {

    /**
     * Codes are grouped by hundreds: 0 is success, 1xx covers caller and account checks, 2xx the
     * session key exchange and encryption, 3xx bad or unparseable input, and 4xx anything else.
     * Each number is used once in this class, so a new code needs a free value inside its group.
     */
    public static class ResultCode {
        public static final int SUCCESS = 0;

        // 100-199
        public static final int AUTHENTICATION_FAILED = 100;
        /**
         * 102 is declared before 101. Declaration order carries no meaning; only the values do.
         */
        public static final int ACCOUNT_NOT_MATCH_SYSTEM_ACCOUNT = 102;
        public static final int GET_CALLER_PACKAGE_NAME_FAILED = 101;

        // 201-299 encrypt
        public static final int SESSION_ID_NOT_EXIST = 201;
        public static final int KEY_GENERATION_FAILED = 202;
        public static final int GENERATE_SHARED_SECRET_FAILED = 203;
        public static final int DERIVE_AES_KEY_FAILED = 204;
        public static final int KEY_EXPIRED = 205;
        public static final int RESTORE_BUSINESS_PUBLIC_KEY_FAILED = 206;
        public static final int NO_SUCH_KEY = 207;
        public static final int ENCRYPTION_FAILED = 208;
        public static final int DECRYPTION_FAILED = 209;

        // 300-399 parameter error
        public static final int PARAMETER_ERROR_OR_MISSING = 300;
        public static final int DATA_GENERATION_FAILED = 301;
        public static final int JSON_EXCEPTION = 302;

        // 400-499 others
        public static final int REPORT_EID_FAILED = 400;
    }

    /**
     * Only the string values travel between processes; the constant names exist only in code. Two
     * constants holding the same string would therefore read and write the same field.
     */
    public static class PARAM {
        public static final String PARAM_CODE = "code";
        public static final String PARAM_EXECUTE_CODE = "executeCode";
        public static final String PARAM_MESSAGE = "message";

        public static final String PARAM_BUSINESS_REQUEST = "businessRequest";
        public static final String PARAM_ENCRYPTED_DATA = "encryptedData";
        public static final String PARAM_BUSINESS_SESSION_ID = "sessionId";
        public static final String PARMA_DATA = "data";
        public static final String PARMA_LNG = "lng";
        public static final String PARMA_LAT = "lat";
        public static final String PARMA_UPDATE_TIME = "updateTime";
        public static final String PARMA_ACCURACY = "accuracy";
        public static final String PARMA_FCSN_IS_SUPPORT = "fcsnIsSupport";
        public static final String PARAM_UNI_DID = "uniDid";
        public static final String PARAM_MODEL_NAME = "modelName";
        public static final String PARAM_SKU_ID = "skuId";
        public static final String PARAM_IS_LOGIN_SYSTEM_ACCOUNT = "isLoginSystemAccount";
        public static final String PARAM_LOGIN_ACCOUNT = "loginAccount";

        public static final String PARAM_BUSINESS_RESPONSE = "businessResponse";
        public static final String PARAM_EXECUTE_RESULT = "executeResult";
        public static final String PARAM_FCSN_IS_OPEN = "fcsnIsOpen";
        public static final String PARAM_FD_IS_OPEN = "fdIsOpen";
        public static final String PARAM_FD_IS_SUPPORT = "fdIsSupport";
        public static final String PARAM_BUSINESS_PUB_KEY = "businessPubKey";
        public static final String PARAM_AES_IV = "aes_iv";
        public static final String PARAM_IS_LYRA_SUPPORT = "isLyraSupport";
        public static final String PARAM_NEED_GET_MASTER_KET = "needGetMasterKey";

        // 配件状态
        public static final String PARAM_ACCESSORY_STATUS = "accessoryStatus";
        public static final String PARAM_ACCESSORY_TYPE = "accessoryType";
        public static final String PARAM_DEVICE_NAME = "deviceName";
        public static final String PARAM_ACCESSORY_SUPPORTED = "accessorySupported";
        public static final String PARAM_EDR_ACCESSORY = "edrAddress";

        public static final String PARAM_FIND_REQUEST = "findRequest";
        public static final String PARAM_REASON = "reason";

        public static final String PARAM_FIND_RESPONSE = "findResponse";
        public static final String PARAM_FIND_PUB_KEY = "findPubKey";
        public static final String PARAM_FIND_FID = "findFid";

        public static final String PARAM_ACCESSORY_FCSN_STATUS = "accessoryFcsnStatus";

        /**
         * coordinateType is paired with the three values below it, which name the coordinate
         * system a location is expressed in.
         */
        public static final String PARAM_COORDINATE_TYPE = "coordinateType";
        public static final String PARAM_COORDINATE_TYPE_ORIGINAL = "original";
        public static final String PARAM_COORDINATE_TYPE_BAIDU = "baidu";
        public static final String PARAM_COORDINATE_TYPE_AUTO_NAVI = "auto_navi";

        public static final String PARAM_IS_ACCOUNT_SUPPORT_FIND = "isAccountSupportFind";
    }

    /**
     * A numbering separate from ResultCode, with exactly two values, 1 and 2.
     */
    public static class OpenAccessoryFindCondition {
        public static final int ACCOUNT_NOT_MATCH = 1;
        public static final int NOT_OPEN_OFFLINE_FIND = 2;
    }
}
