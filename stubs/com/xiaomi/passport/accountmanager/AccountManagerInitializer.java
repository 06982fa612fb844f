// Stand-in for the passport SDK class com.xiaomi.passport.accountmanager.AccountManagerInitializer,
// which Application.onCreate calls once the user is unlocked to set up the SDK's account manager.
// Sign-in here answers from Android's AccountManager, which needs no set-up; init keeps the
// application context and the flag as the SDK would.
package com.xiaomi.passport.accountmanager;

import android.content.Context;

public final class AccountManagerInitializer {
    private static volatile Context sContext;
    private static volatile boolean sUseSystemAccount;

    private AccountManagerInitializer() {
    }

    public static void init(Context context, boolean useSystemAccount) {
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
        sUseSystemAccount = useSystemAccount;
    }
}
