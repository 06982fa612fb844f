/*
 * Defines the login flow's tracking event names as string constants. Each name joins one of three
 * prefixes to a snake_case suffix, for example smsPrefix plus "send_ticket" gives
 * "sms_send_ticket". Every operand is a static final String set from literals, so each joined
 * value is a compile-time constant. Code that refers to these fields gets the finished text
 * inlined, and a change to a prefix reaches those callers only once they are recompiled.
 */
package app.login.events;

/**
 * Holds only constants. Renaming a field leaves the values untouched, but editing the text of a
 * suffix or prefix changes the string every referencing caller gets.
 */
public class LoginTrackEvents {
    // prefixes
    public static final String passwordPrefix = "password_";
    /**
     * The prefixes must stay declared above their first use. Naming them from an earlier
     * initializer is an illegal forward reference and fails to compile.
     */
    public static final String smsPrefix = "sms_";
    /**
     * Only one constant uses this prefix, commonClickReturnButton, whose value is
     * "common_click_return_button".
     */
    public static final String commonPrefix = "common_";
    // sms
    public static final String smsSendTicketIoException = smsPrefix + "send_ticket_io_exception";
    /**
     * Suffix spellings do not always follow the field names. This one is "reachlimit", while the
     * regain variant uses "reach_limit", so any code matching on values must use the exact
     * strings.
     */
    public static final String smsSendTicketReachLimitException = smsPrefix + "send_ticket_reachlimit_exception";
    public static final String smsSendTicketInvalidPhoneNumException = smsPrefix + "send_ticket_invalid_phonenum_exception";
    public static final String smsSendTicketTokenExpiredException = smsPrefix + "send_ticket_tokenexpired_exception";
    /**
     * The value ends in "unknow_error", and so does every other UnknownError constant here. Code
     * that compares against these names must use that exact text.
     */
    public static final String smsSendTicketUnknownError = smsPrefix + "send_ticket_unknow_error";
    public static final String smsClickNextAfterGetTicket = smsPrefix + "click_next_after_get_ticket";
    public static final String smsTicketLoginSuccess = smsPrefix + "ticket_login_success";
    public static final String smsTicketLoginIoException = smsPrefix + "ticket_login_io_exception";
    public static final String smsTicketLoginNeedNotificationException = smsPrefix + "ticket_login_need_notification_exception";
    public static final String smsTicketLoginInvalidVerifyCodeException = smsPrefix + "ticket_login_invalid_verifycode_exception";
    public static final String smsTicketLoginInvalidPhoneNumException = smsPrefix + "ticket_login_invalid_phonenum_exception";
    public static final String smsTicketLoginUserRestrictedException = smsPrefix + "ticket_login_user_restricted_exception";
    public static final String smsTicketLoginTokenExpiredException = smsPrefix + "ticket_login_token_expired_exception";
    public static final String smsTicketLoginNeedSetPswException = smsPrefix + "ticket_login_need_set_psw_exception";
    public static final String smsTicketLoginSetPswIllegalException = smsPrefix + "ticket_login_set_psw_illegal_exception";
    public static final String smsTicketLoginUnknownError = smsPrefix + "ticket_login_unknow_error";
    public static final String smsTicketLoginPhoneRecycleException = smsPrefix + "ticket_login_phone_recycle_exception";
    public static final String smsClickRegainSendTicket = smsPrefix + "click_regain_send_ticket";
    /**
     * The regain constants mirror the send_ticket ones with "regain_" inserted, for example
     * "sms_regain_send_ticket_success" alongside "sms_send_ticket_success".
     */
    public static final String smsRegainSendTicketSuccess = smsPrefix + "regain_send_ticket_success";
    public static final String smsRegainSendTicketCaptchaException = smsPrefix + "regain_send_ticket_captcha_exception";
    public static final String smsRegainSendTicketIoException = smsPrefix + "regain_send_ticket_io_exception";
    public static final String smsRegainSendTicketReachLimitException = smsPrefix + "regain_send_ticket_reach_limit_exception";
    public static final String smsRegainSendTicketInvalidPhoneNumException = smsPrefix + "regain_send_ticket_invalid_phonenum_exception";
    public static final String smsRegainSendTicketTokenExpiredException = smsPrefix + "regain_send_ticket_token_expired_exception";
    public static final String smsRegainSendTicketUnknownError = smsPrefix + "regain_send_ticket_unknow_error";
    /**
     * This constant sits inside the sms group but uses commonPrefix, so its value starts with
     * "common_" rather than "sms_".
     */
    public static final String commonClickReturnButton = commonPrefix + "click_return_button";
    // password
    public static final String passwordClickLogin = passwordPrefix + "click_login";
    public static final String passwordClickForgotPassword = passwordPrefix + "click_forgot_password";
    public static final String passwordClickSignUp = passwordPrefix + "click_sign_up";
    public static final String passwordSignUpSuccess = passwordPrefix + "sign_up_success";
    /**
     * Values here carry the "password_" prefix, for example "password_login_success".
     */
    public static final String passwordLoginSuccess = passwordPrefix + "login_success";
    public static final String passwordIoException = passwordPrefix + "io_exception";
    public static final String passwordNeedNotificationException = passwordPrefix + "need_notification_exception";
    public static final String passwordInvalidUserNameException = passwordPrefix + "invalid_user_name_exception";
    public static final String passwordInvalidCredentialException = passwordPrefix + "invalid_credential_exception";
    public static final String passwordCaptchaException = passwordPrefix + "captcha_exception";
    public static final String passwordNeedVerificationException = passwordPrefix + "need_verification_exception";
    public static final String passwordUnknownError = passwordPrefix + "unknow_error";
    // sms
    public static final String smsClickNextAfterGetPhone = smsPrefix + "click_next_after_get_phone";
    /**
     * This second block continues the sms group. Where fields are declared has no effect on their
     * values.
     */
    public static final String smsGetPhoneAuthMethod = smsPrefix + "get_phone_authmethod";
    public static final String smsGetPhoneAuthMethodSuccess = smsPrefix + "get_phone_authmethod_success";
    public static final String smsGetPhoneAuthMethodSms = smsPrefix + "get_phone_authmethod_sms";
    public static final String smsGetPhoneAuthMethodPsw = smsPrefix + "get_phone_authmethod_psw";
    public static final String smsGetPhoneAuthMethodIoException = smsPrefix + "get_phone_authmethod_io_exception";
    public static final String smsGetPhoneAuthMethodInvalidPhoneNumException = smsPrefix + "get_phone_authmethod_invalid_phonenum_exception";
    public static final String smsGetPhoneAuthMethodUnknownError = smsPrefix + "get_phone_authmethod_unknow_error";
    /**
     * "sms_send_ticket" is also the start of every "sms_send_ticket_*" value, so a startsWith
     * check on it would match those outcome events too.
     */
    public static final String smsSendTicket = smsPrefix + "send_ticket";
    public static final String smsSendTicketSuccess = smsPrefix + "send_ticket_success";
    public static final String smsSendTicketCaptchaException = smsPrefix + "send_ticket_captcha_exception";
}
