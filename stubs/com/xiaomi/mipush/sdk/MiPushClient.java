// Stand-in for com.xiaomi.mipush.sdk.MiPushClient of the maker's push SDK (outside code; the tree has
// only its help/ package and no registry serves it). The push service it talks to is not on this host:
// the stand-in keeps the registration and the account alias the code sets; registering issues a
// registration id, delivered as the SDK delivers it (a "register" command result broadcast to the app's
// receiver); no messages arrive.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public final class MiPushClient {
    private static volatile String sAppId;
    private static volatile String sAppKey;
    private static volatile String sUserAccount;
    private static volatile String sRegId;

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
        if (sRegId == null) {
            sRegId = UUID.randomUUID().toString().replace("-", "");
        }
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setCommandArguments(Collections.singletonList(sRegId));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE, result));
    }

    public static void unregisterPush(Context context) {
        sAppId = null;
        sAppKey = null;
        sUserAccount = null;
        sRegId = null;
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        sUserAccount = userAccount;
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        if (userAccount != null && userAccount.equals(sUserAccount)) {
            sUserAccount = null;
        }
    }

    /** The registration id issued at registration, null before it or after unregistering. */
    public static String getRegId(Context context) {
        return sRegId;
    }
}
