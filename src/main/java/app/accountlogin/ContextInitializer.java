package app.accountlogin;

import android.content.Context;

import account.service.AppContextHolder;

/**
 * Hands the application context to the account code (AppContextHolder) before anything else of
 * it runs.
 */
public class ContextInitializer {
    public static void initialize(Context context) {
        AppContextHolder.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
