/*
 * Holds the fixed action names and extra keys shared by the social-network login, bind and unbind
 * flows, so senders and receivers use matching strings.
 */
package app.sns;

public class SnsLoginConstants {
	public static final String snsLoginAction = "sns_login";
	public static final String loginTypeKey = "login_type";
	public static final String snsLoginParameterKey = "sns_login_parameter";
	public static final String snsBindTryUrlKey = " snsBindTryUrl";
	public static final String bindFinishAction = "bind-finish";
	public static final String bindCancelAction = "bind-cancel";
	public static final String unbindSnsResultAction = "unbindsns_result";
}
