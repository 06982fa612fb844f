/*
 * Lists each supported platform once, with its server-side name and numeric id, a lowercase key
 * name, whether sign-in returns a code or a token, and the string resource holding its application
 * id.
 */
package xiaomi.sns.auth;

/**
 * Supported SNS platforms with their server name and id, key name, auth result type
 * and application id string resource.
 */
public enum SnsPlatform {
	WEIXIN("WEIXIN", 23, "weixin", AuthResultType.CODE, PassportResources.Ids.passport_wechat_application_id),
	QQ("OPEN_QQ", 15, "qq", AuthResultType.TOKEN, PassportResources.Ids.passport_qq_application_id),
    WEIBO("SINA_WEIBO", 11, "weibo", AuthResultType.TOKEN, PassportResources.Ids.passport_weibo_application_id),
    FACEBOOK("FB", 12, "facebook", AuthResultType.TOKEN, PassportResources.Ids.passport_facebook_application_id),
    GOOGLE("GOOGLE_XIAOMI", 27, "google", AuthResultType.CODE, PassportResources.Ids.passport_google_application_id);

    /**
     * Server name and id come in pairs per constant, e.g. QQ pairs OPEN_QQ with 15; each constant
     * uses a distinct id.
     */
    public final String snsNameInServer;
    public final int snsIdInServer;

    public final String nameForKey;
    public final AuthResultType authResultType;
    public final int appIdStringResourceId;

    private SnsPlatform(String snsNameInServer, int snsIdInServer, String nameForKey, AuthResultType authResultType, int appIdStringResourceId) {
        this.snsNameInServer = snsNameInServer;
        this.snsIdInServer = snsIdInServer;
        this.nameForKey = nameForKey;
        this.authResultType = authResultType;
        this.appIdStringResourceId = appIdStringResourceId;
    }
}
