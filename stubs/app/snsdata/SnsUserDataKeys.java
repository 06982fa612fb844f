// Stand-in for app.snsdata.SnsUserDataKeys of the sign-in (SNS) SDK (outside code): the names under
// which a SNS platform's id, name, icon and token are kept in the account's user data, one set per
// platform.
package app.snsdata;

import xiaomi.sns.auth.SnsPlatform;

public class SnsUserDataKeys {
    public final String snsIdKey;
    public final String snsNameKey;
    public final String snsIconKey;
    public final String snsTokenKey;

    public SnsUserDataKeys(SnsPlatform platform) {
        String prefix = "sns_" + platform.nameForKey + "_";
        this.snsIdKey = prefix + "id";
        this.snsNameKey = prefix + "name";
        this.snsIconKey = prefix + "icon";
        this.snsTokenKey = prefix + "token";
    }
}
