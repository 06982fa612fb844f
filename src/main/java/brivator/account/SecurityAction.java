/*
 * Security-related account operations; the phone add, replace and delete actions and the
 * security-question setup are marked deprecated.
 */
package brivator.account;

/**
 * 安全验证授权相关操作
 */
public enum SecurityAction {
    ADD_SAFE_EMAIL, REPLACE_SAFE_EMAIL,
    @Deprecated
    ADD_PHONE,
    @Deprecated
    REPLACE_PHONE,
    @Deprecated
    DELETE_PHONE,
    SEND_EMAIL_ACTIVATE_MESSAGE,
    @Deprecated
    SET_SECURITY_QUESTIONS,
    MODIFY_SAFE_PHONE,
    CHANGE_PASSWORD,
    BIND_SNS,
    UN_BIND_SNS
}
