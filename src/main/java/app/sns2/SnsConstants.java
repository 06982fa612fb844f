/*
 * Holds the string keys for platform names and bind parameters, plus the server endpoints used by
 * the sns classes. The endpoints are built by concatenation from two base URLs taken from
 * AccountConstants.
 */
package app.sns2;

import account.service.AccountConstants;

public class SnsConstants {
    public static final String WEIBO = "weibo";
    public static final String QQ = "qq";
    public static final String WEIXIN = "weixin";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String SNS_BIND_PARAMETER = "sns_bind_parameter";
    public static final String SNS_TYPE = "sns_type";
    public static final String IS_SNS_BIND = "is_sns_bind";
    public static final String HIDE_SNS = "hide_sns";
    public static final String C_USER_ID = "cUserId";
    public static final String PASSPORT_API = "passportapi";
    public static final String SNS_BIND_ACTION = "sns_bind";

    /**
     * Each derived URL uses a field declared above it, so static initialization sees it already
     * set. For example, BIND_FINISH_URL becomes HOST followed by "/sns/bind/finish".
     */
    public static final String HOST = AccountConstants.PASSPORT_BASE_URL;
    public static final String SNS_BASE_URL = HOST + "/sns";
    public static final String BIND_FINISH_URL = SNS_BASE_URL + "/bind/finish";
    public static final String SERVICE_LOGIN_URL = HOST + "/serviceLogin";
    public static final String BIND_AUTH_URL = SNS_BASE_URL + "/bind/auth";

    /**
     * The token, delete and bind-info endpoints hang off the API base rather than HOST. For
     * example, BIND_INFO_URL is ACCOUNT_BASE_URL followed by "/user/sns/bindInfo".
     */
    public static final String ACCOUNT_BASE_URL = AccountConstants.API_BASE_URL;
    public static final String DELETE_TOKEN_URL = ACCOUNT_BASE_URL + "/user/accessToken/full/delete";
    public static final String ACCESS_TOKEN_URL = ACCOUNT_BASE_URL + "/user/accessToken";
    public static final String BIND_INFO_URL = ACCOUNT_BASE_URL + "/user/sns/bindInfo";
}
