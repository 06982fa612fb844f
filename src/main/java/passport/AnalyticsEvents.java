/*
 * Defines a flat set of public string constants and nothing else, with no methods, shared state or
 * call order. Most values are standalone snake_case names; those starting with an underscore are
 * shaped to be appended after another token, and those starting with "V4_" begin with the text
 * held by v4Prefix. Every field is a static final String set from a literal, so Java treats each
 * as a compile-time constant and copies its text into any class that reads it. A changed value
 * therefore reaches those classes only once they are recompiled.
 */
package passport;

/**
 * Every member is static, so callers reach the values through the class name; an instance made
 * with the implicit public constructor carries no state of its own.
 */
public class AnalyticsEvents {
    public static final String accessDenied = "access_denied";
    public static final String activatedSimCard = "activated_sim_card";
    public static final String authenticationFailure = "authentication_failure";
    public static final String authorizedSuccess = "authorized_success";
    public static final String autoLoginSuccessFromRegSuccess = "auto_login_success_from_reg_success";
    public static final String autoFillSmsCode = "auto_fill_sms_code";
    public static final String bindFailed = "bind_failed";
    /**
     * The leading underscore supplies the separator when this is joined after a token, so "sns" +
     * bindFinishSuffix gives "sns_bind_finish", with no extra "_" needed from the caller.
     */
    public static final String bindFinishSuffix = "_bind_finish";
    public static final String bindLimitExceptionSuffix = "_bind_limit_exception";
    public static final String bindedAccountSuffix = "_binded_account";
    public static final String captchaError = "captcha_error";
    public static final String checkFindDeviceStatusSuccess = "check_find_device_status_success";
    public static final String clickActivateAccountBtn = "click_activate_account_btn";
    public static final String clickBind = "click_bind";
    public static final String clickCheckVerifyCodeBtn = "click_check_verify_code_btn";
    public static final String clickEmailRegBtn = "click_email_reg_btn";
    public static final String clickFacebookLogin = "click_facebook_login";
    public static final String clickForgotPasswordBtn = "click_forgot_password_btn";
    /**
     * Holds exactly the same text as clickForgotPasswordBtn. Equal literals are interned to one
     * String, so the two fields cannot be told apart by equals or even by ==, and swapping one for
     * the other changes nothing at runtime.
     */
    public static final String clickForgotPasswordBtnCopy = "click_forgot_password_btn";
    public static final String clickGoPasswordLoginBtn = "click_go_password_login_btn";
    public static final String clickGoogleLogin = "click_google_login";
    public static final String clickLoginBtn = "click_login_btn";
    public static final String clickRegBtn = "click_reg_btn";
    public static final String clickResendSmsCodeBtn = "click_resend_sms_code_btn";
    public static final String clickSendSmsCodeBtn = "click_send_sms_code_btn";
    public static final String clickSetPasswordBtn = "click_set_password_btn";
    public static final String clickStep2LoginBtn = "click_step2_login_btn";
    public static final String clickUnbind = "click_unbind";
    /**
     * Keeps a capital L in "upLink", as the downLink and upLink values further down do, so these
     * names are not all lowercase and any case-folding conversion would alter their text.
     */
    public static final String clickUpLinkRegBtn = "click_upLink_reg_btn";
    public static final String clickWechatLogin = "click_wechat_login";
    public static final String doIdentificationSuccess = "do_identification_success";
    public static final String downLinkVisitPasswordPage = "downLink_visit_password_page";
    public static final String downVerifyPhoneSuccess = "down_verify_phone_success";
    public static final String emailRegSuccessAndActivated = "email_reg_success_and_activated";
    public static final String emailRegSuccessButUnactivated = "email_reg_success_but_unactivated";
    public static final String emailRegistered = "email_registered";
    public static final String facebookAuthorizedSuccess = "facebook_authorized_success";
    public static final String failedToQueryPhoneInfo = "failed_to_query_phone_info";
    public static final String getActivatorPhone = "get_activator_phone";
    public static final String googleAuthorizedSuccess = "google_authorized_success";
    public static final String h5Show = "h5_show";
    public static final String hasSimCard = "has_sim_card";
    public static final String illegalDeviceId = "illegal_device_id";
    public static final String invalidPhone = "invalid_phone";
    public static final String invalidVerifyCode = "invalid_verify_code";
    public static final String ioException = "io_exception";
    /**
     * Equals "_" followed by the value of ioException, so "x" + ioExceptionSuffix yields
     * "x_io_exception". The same pairing holds for loginExceptionSuffix with loginException and
     * for runtimeExceptionSuffix with runtimeException.
     */
    public static final String ioExceptionSuffix = "_io_exception";
    public static final String loginByRegisteredNotRecycledPhone = "login_by_registered_not_recycled_phone";
    public static final String loginCancelSuffix = "_login_cancel";
    public static final String loginException = "login_exception";
    public static final String loginExceptionSuffix = "_login_exception";
    public static final String loginStep2Success = "login_step2_success";
    public static final String loginSuccess = "login_success";
    public static final String loginSuccessByOpenFindDeviceAccount = "login_success_by_open_find_device_account";
    public static final String loginSuccessByRegisteredNotRecycledPhone = "login_success_by_registered_not_recycled_phone";
    public static final String loginSuccessSuffix = "_login_success";
    public static final String loginOtherAccount = "login_other_account";
    public static final String needIdentification = "need_identification";
    public static final String needNotificationExceptionSuffix = "_need_notification_exception";
    public static final String needStep2 = "need_step2";
    public static final String networkError = "network_error";
    public static final String noActivatorPhone = "no_activator_phone";
    public static final String noSimCard = "no_sim_card";
    public static final String notRegisteredPhone = "not_registered_phone";
    public static final String passwordError = "password_error";
    public static final String passwordLoginPreference = "password_login_preference";
    public static final String passwordPageClickConfirmBtn = "password_page_click_confirm_btn";
    public static final String phoneLoginClickUseOtherWaysBtn = "phone_login_click_use_other_ways_btn";
    public static final String phonePasswordClickLoginBtn = "phone_password_click_login_btn";
    public static final String phonePasswordLoginSuccess = "phone_password_login_success";
    public static final String provisionClickConfirmSkipLoginBtn = "provision_click_confirm_skip_login_btn";
    public static final String provisionClickSkipLoginBtn = "provision_click_skip_login_btn";
    public static final String queryPhoneInfo = "query_phone_info";
    public static final String queryPhoneLoginConfig = "query_phone_login_config";
    public static final String reachLimit = "reach_limit";
    public static final String recycledPageClickLoginBtn = "recycled_page_click_login_btn";
    public static final String recycledPageClickRegBtn = "recycled_page_click_reg_btn";
    public static final String regRestrictedPhone = "reg_restricted_phone";
    public static final String regSuccess = "reg_success";
    public static final String registeredNotRecycledPhone = "registered_not_recycled_phone";
    public static final String registeredPossiblyRecycledPhone = "registered_possibly_recycled_phone";
    public static final String restricted = "restricted";
    public static final String runtimeException = "runtime_exception";
    public static final String runtimeExceptionSuffix = "_runtime_exception";
    public static final String serverError = "server_error";
    public static final String snsBind = "sns_bind";
    public static final String sslHandShakeException = "ssl_hand_shake_exception";
    /**
     * Although marked deprecated, its text matches sslHandShakeException exactly, so reading
     * either field gives the same interned String. The annotation only makes the compiler warn
     * where this field name is used.
     */
    @Deprecated
    public static final String sslHandShakeExceptionLegacy = "ssl_hand_shake_exception";
    public static final String startBind = "start_bind";
    /**
     * Other values such as loginSuccess and regSuccess contain this text only as a tail, so an
     * exact equals against success matches none of them.
     */
    public static final String success = "success";
    public static final String successSetPassword = "success_set_password";
    public static final String successToGetActivatorPhone = "success_to_get_activator_phone";
    public static final String successToVerifyActivatorPhone = "success_to_verify_activator_phone";
    public static final String switchActivatorPhoneLoginPage = "switch_activator_phone_login_page";
    public static final String switchActivatorPhoneRegPage = "switch_activator_phone_reg_page";
    public static final String switchToReg = "switch_to_reg";
    public static final String ticketLoginPreference = "ticket_login_preference";
    public static final String unbindSuccess = "unbind_success";
    public static final String upLinkActivateSuccess = "upLink_activate_success";
    public static final String upLinkVisitPasswordPage = "upLink_visit_password_page";
    public static final String upVerifyPhoneSuccess = "up_verify_phone_success";
    /**
     * Each V4 value here is v4Prefix followed by a snake_case tail: "V4_" + "activator_phone"
     * equals v4ActivatorPhone. Because 'V' has a lower code than any lowercase letter or '_',
     * these values sort before all the others in plain String ordering.
     */
    public static final String v4ActivatorPhone = "V4_activator_phone";
    public static final String v4AddAccount = "V4_add_account";
    public static final String v4EmailReg = "V4_email_reg";
    public static final String v4EmailRegFailure = "V4_email_reg_failure";
    public static final String v4PasswordLogin = "V4_password_login";
    public static final String v4PasswordLoginFailure = "V4_password_login_failure";
    public static final String v4PhoneReg = "V4_phone_reg";
    public static final String v4PhoneRegFailure = "V4_phone_reg_failure";
    public static final String v4PhoneTicket = "V4_phone_ticket";
    /**
     * Holds only the shared head of the V4 values, so name.startsWith(v4Prefix) is true for each
     * V4 constant in this class and false for every other field, since no other value begins with
     * "V4_".
     */
    public static final String v4Prefix = "V4_";
    public static final String v4SnsLogin = "V4_sns_login";
    public static final String v4VerifyPhoneFailure = "V4_verify_phone_failure";
    public static final String verifyActivatorPhone = "verify_activator_phone";
    public static final String visitDownLinkRegPage = "visit_downLink_reg_page";
    public static final String visitEmailRegPage = "visit_email_reg_page";
    public static final String visitLoginPage = "visit_login_page";
    public static final String visitLoginPageFromRegSuccess = "visit_login_page_from_reg_success";
    public static final String visitPasswordLoginPage = "visit_password_login_page";
    public static final String visitSmsLoginPage = "visit_sms_login_page";
    /**
     * Shares the "_authorized_success" tail with facebookAuthorizedSuccess and
     * googleAuthorizedSuccess, while authorizedSuccess holds that tail without a leading token or
     * underscore.
     */
    public static final String wechatAuthorizedSuccess = "wechat_authorized_success";
}
