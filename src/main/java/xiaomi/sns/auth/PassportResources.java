/*
 * Integer string-resource ids for each platform's application id. The fields are not final, yet
 * SnsPlatform copies the values when its constants are created.
 */
package xiaomi.sns.auth;

public final class PassportResources {

	/**
	 * String resource IDs of the third-party application ids.
	 */
	public static final class Ids {
		public static int passport_wechat_application_id = 2131887247;
		public static int passport_qq_application_id = 2131887154;
		public static int passport_weibo_application_id = 2131887251;
        public static int passport_facebook_application_id = 2131887114;
		public static int passport_google_application_id = 2131887121;
	}
	
	
}
