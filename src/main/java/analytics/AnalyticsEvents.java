/*
 * Holds the string names of tracked events and pages that callers pass to Analytics. The PREFIX_
 * values repeat the prefixes Analytics adds on its own, so a plain name like PHONE_NEXT sent
 * through trackClick reaches the tracker as "click_phone_next". Names that already begin with
 * "click_" belong with trackEvent, which adds nothing. All members are compile-time constants, so
 * their values are inlined into the code that uses them, and changing one requires those callers
 * to be rebuilt.
 */
package analytics;

/**
 * 数据统计事件名常量
 *
 */

public class AnalyticsEvents {

	/**
	 * These match the literals Analytics uses to build names in trackView and trackPageView,
	 * trackClick, trackResume and trackPause; editing them here does not change what Analytics
	 * emits.
	 */
	public static final String PREFIX_VIEW = "view_";
	public static final String PREFIX_CLICK = "click_";
	public static final String PREFIX_RESUME = "resume_";
	public static final String PREFIX_PAUSE = "pause_";
	/**
	 * The setting and activator prefixes have no matching Analytics track method, so a caller has
	 * to join them to a name itself before calling trackEvent.
	 */
	public static final String PREFIX_SETTING = "setting_";
	public static final String PREFIX_ACTIVATOR = "activator_";

	/**
	 * The login names below carry no prefix, so they suit the place or page argument of the
	 * Analytics methods that add one.
	 */
	public static final String PHONE_LOGIN_PAGE = "phone_login_page";// 手机登录页面
	public static final String PHONE_GET_SMS = "phone_get_sms";// 登录页面获取短信
	public static final String PHONE_LOGIN_AUTHCODE = "phone_login_authcode";// 登录页面验证码登录
	public static final String PHONE_LOGIN_OR_REG = "phone_login_or_reg";// 登录页面登录或注册
	public static final String PHONE_NEXT = "phone_next";// 下一步
	public static final String PWD_LOGIN = "pwd_login";// 密码登录页面登录
	public static final String PWD_LOGIN_LINK = "pwd_login_link";// 密码登录入口
	public static final String PWD_LOGIN_PAGE = "pwd_login_page";// 密码登录页面
	public static final String REGISTER_LINK = "register_link";// 点击注册
	public static final String FORGET_PWD_LINK = "forgetpwd_link";// 忘记密码
	public static final String PHONE_LOGIN_LINK = "phone_login_link";// 手机登录入口
	public static final String FB_LOGIN = "fb_login";// 点击Facebook登录
	public static final String GOOGLE_LOGIN = "google_login";// 点击Google登录
	public static final String WECHAT_LOGIN = "wechat_login";// 点击微信登录
	public static final String ALIPAY_LOGIN = "alipay_login";// 点击支付宝登录
	public static final String WEIBO_LOGIN = "weibo_login";// 点击微博登录
	public static final String QQ_LOGIN = "qq_login";// 点击QQ登录
	public static final String SMS_LOGIN_SHOW_CAPTCHA = "sms_login_show_captcha";// 短信登录-出现验证码
	public static final String SMS_LOGIN_SHOW_VERIFICATION = "sms_login_show_verification";// 短信登录-点击获取验证码
	public static final String SMS_LOGIN_VERIFY_SUCCESS = "sms_login_verify_sucess";// 短信登录-验证通过
	public static final String SMS_LOGIN_VERIFY_FAIL = "sms_login_verify_fail";// 短信登录-验证不通过
	public static final String SNS_EXCEPTION = "sns_exception";// SNS异常
	public static final String PRIVACY = "privacy";// 隐私政策
	public static final String HELP = "help";// 帮助
	public static final String PROTOCAL_CONTINUE = "protocal_continue";// 服务条款弹窗继续
	public static final String PROTOCAL_CANCEL = "protocal_cancel";// 服务条款弹窗取消
	public static final String SNS_NEED_NOTIFICATION = "sns_need_notification";// 远端提示
	/**
	 * Success names for social login, account creation and binding describe outcomes and have no
	 * built-in prefix, so they can go through trackEvent unchanged.
	 */
	public static final String SNS_FB_LOGIN_SUCCESS = "sns_fb_login_success";// FB登录成功
	public static final String SNS_GOOGLE_LOGIN_SUCCESS = "sns_google_login_success";// GG登录成功
	public static final String SNS_FB_CREATE_SUCCESS = "sns_fb_create_success";// FB注册成功
	public static final String SNS_GOOGLE_CREATE_SUCCESS = "sns_google_create_success";// GG注册成功
	public static final String SNS_GOOGLE_BIND_SUCCESS = "sns_google_bind_success";// GG绑定成功
	public static final String SNS_BIND_LIMIT_EXCEPTION = "sns_bind_limit_exception";// 超过绑定上限
	public static final String SNS_BIND_FB_EMAIL = "sns_bind_fb_email";// FB绑定邮箱
	/**
	 * Unlike the names around them, these two values keep upper-case letters, which pass through
	 * Analytics unchanged because it only concatenates strings.
	 */
	public static final String FB_BIND_EMAIL_H5 = "FB_bind_email_H5";// FB绑定邮箱网页版
	public static final String GOOGLE_BIND_EMAIL_H5 = "Google_bind_email_H5";// Google绑定邮箱网页版
	public static final String SNS_WECHAT_BIND_BINDPHONE = "sns_wechat_bind_bindphone";// 微信弹手机绑定页面

	/**
	 * In the group below, the dialog_ variants name the same choices as the plain ones; the
	 * trailing comments mark them as made in a popup.
	 */
	public static final String PHONE_ACCOUNT_DOUBLE_CARD = "phoneaccount_doublecard";
	public static final String PHONE_ACCOUNT_SINGLE_CARD = "phoneaccount_singlecard";
	public static final String PHONE_ACCOUNT_OTHER_LOGIN = "phoneaccount_otherlogin";// 其他方式登录
	public static final String PHONE_ACCOUNT_OTHER_LOGIN_ALT = "phoneaccount_otherlogin";// 其他方式登录
	public static final String PHONE_ACCOUNT_SINGLE_LOGIN = "phoneaccount_singlelogin";// 单卡登录
	public static final String PHONE_ACCOUNT_MAIN_LOGIN = "phoneaccount_mainlogin";// 主号登录
	public static final String PHONE_ACCOUNT_SECOND_LOGIN = "phoneaccount_secondlogin";// 副号登录
	public static final String PHONE_ACCOUNT_DIALOG_DOUBLE_OTHER_LOGIN = "phoneaccount_dialog_double_otherlogin";// 弹窗-双卡-其他方式登录
	public static final String PHONE_ACCOUNT_DIALOG_OTHER_LOGIN = "phoneaccount_dialog_otherlogin";// 弹窗-其他方式登录
	public static final String PHONE_ACCOUNT_DIALOG_MAIN_LOGIN = "phoneaccount_dialog_mainlogin";// 弹窗-主号登录
	public static final String PHONE_ACCOUNT_DIALOG_SECOND_LOGIN = "phoneaccount_dialog_secondlogin";// 弹窗-副号登录
	public static final String PHONE_ACCOUNT_DIALOG_SINGLE_LOGIN = "phoneaccount_dialog_singlelogin";// 弹窗-单卡登录

	//页面名
	public static final String ADD_ACCOUNT_ACTIVITY = "AddAccountActivity";
	/**
	 * The two activity names keep class-style capitalisation, so
	 * trackPageView(ACCOUNT_LOGIN_ACTIVITY) sends "view_AccountLoginActivity".
	 */
	public static final String ACCOUNT_LOGIN_ACTIVITY = "AccountLoginActivity";
	public static final String SETTING_PAGE = "setting_page";

	//个人信息修改
	public static final String INFO_CHANGE_PHONE = "info_change_phone";
	/**
	 * A click on INFO_CHANGE_PHONE made through trackClick reaches the tracker as
	 * "click_info_change_phone".
	 */
	public static final String INFO_CHANGE_EMAIL = "info_change_email";
	public static final String CHANGE_PHONE_SEND_CODE = "change_phone_send_code";
	public static final String CHANGE_PHONE_SUBMIT_CODE = "change_phone_submit_code";
	public static final String CHANGE_PHONE_RESEND_CODE = "change_phone_resend_code";
	public static final String CHANGE_EMAIL_SEND_CODE = "change_email_send_code";
	public static final String CHANGE_EMAIL_RESEND_CODE = "change_email_resend_code";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String LOGOUT = "logout";

	/**
	 * These already start with "click_", so pass them to trackEvent; trackClick would add the
	 * prefix again and send "click_click_change_phone_success".
	 */
	public static final String CLICK_CHANGE_PHONE_SUCCESS = "click_change_phone_success";
	public static final String CLICK_CHANGE_PWD_SUCCESS = "click_change_pwd_success";
	public static final String CLICK_CHANGE_PWD_FAIL = "click_change_pwd_fail";
	public static final String CLICK_CHANGE_EMAIL_SUCCESS = "click_change_email_success";
	public static final String CLICK_CHANGE_PHONE_SUBMIT_CODE_FAIL = "click_change_phone_submit_code_fail";
		
}
