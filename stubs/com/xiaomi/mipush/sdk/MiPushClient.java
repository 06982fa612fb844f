// Stand-in for com.xiaomi.mipush.sdk.MiPushClient of the maker's push SDK (outside code; the tree has
// only its help/ package and no registry serves it). The push service it talks to is not on this host:
// the stand-in keeps the registration and the account alias the code sets, and no messages arrive.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private static volatile String sAppId;
    private static volatile String sAppKey;
    private static volatile String sUserAccount;

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }

    public static void unregisterPush(Context context) {
        sAppId = null;
        sAppKey = null;
        sUserAccount = null;
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        sUserAccount = userAccount;
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        if (userAccount != null && userAccount.equals(sUserAccount)) {
            sUserAccount = null;
        }
    }

    /** No push service on this host, so no registration id is ever issued. */
    public static String getRegId(Context context) {
        return null;
    }
}
