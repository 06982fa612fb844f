package config;

import android.content.Context;

/**
 * The account settings the passport code runs with: either given whole (setInstance) or made by
 * the app's callback at start (initialize). Until then there is none.
 */
public class AccountConfig {
    /** Makes the account settings for this app. */
    public interface AccountConfigCallback {
        AccountConfig createConfig(Context context);
    }

    private static volatile AccountConfig sInstance;

    public final boolean enabled;
    public final boolean useSystemAccount;

    public AccountConfig(boolean enabled, boolean useSystemAccount) {
        this.enabled = enabled;
        this.useSystemAccount = useSystemAccount;
    }

    public static AccountConfig getInstance() {
        return sInstance;
    }

    public static void setInstance(AccountConfig config) {
        sInstance = config;
    }

    /**
     * Takes the callback's settings; when it gives none, the settings are made from the two flags.
     */
    public static void initialize(Context context, AccountConfigCallback callback, boolean enabled, boolean useSystemAccount) {
        AccountConfig config = callback == null ? null : callback.createConfig(context);
        sInstance = config != null ? config : new AccountConfig(enabled, useSystemAccount);
    }
}
