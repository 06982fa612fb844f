package app.device.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.Application;

import app.proxy.Logger;

/**
 * The signed-in account of type "com.xiaomi", read from Android's AccountManager. The account
 * name (the user id) is cached until clearCache, which the account-change receiver calls.
 */
public class AccountHelper {
    public static final String ACCOUNT_TYPE = "com.xiaomi";

    /**
     * Told whether an account is signed in each time notifyAccountStatus runs.
     */
    public interface AccountListener {
        void onLoginStateChanged(boolean isLogin);
    }

    private static volatile String sCachedAccountName;
    private static volatile AccountListener sAccountListener;

    public static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * The user id of the signed-in account, or null when there is none.
     */
    public static String getAccountName(Context context) {
        String name = sCachedAccountName;
        if (name == null) {
            Account account = getAccount(context);
            name = account != null ? account.name : null;
            sCachedAccountName = name;
        }
        return name;
    }

    /**
     * MD5 of the user id, for reports that must not carry it in plain; empty without an account.
     */
    public static String getHashedAccountName(Context context) {
        String name = getAccountName(context);
        return TextUtils.isEmpty(name) ? "" : DigestUtil.md5Hex(name);
    }

    public static boolean hasAccount(Context context) {
        return !TextUtils.isEmpty(getAccountName(context));
    }

    public static boolean isUserLoggedIn(Context context) {
        return hasAccount(context);
    }

    /**
     * True when an account is signed in but AccountManager holds no password for it.
     */
    public static boolean hasAccountWithoutPassword(Context context) {
        Account account = getAccount(context);
        if (account == null) {
            return false;
        }
        try {
            return TextUtils.isEmpty(AccountManager.get(context).getPassword(account));
        } catch (SecurityException e) {
            Logger.warn("hasAccountWithoutPassword: " + e);
            return false;
        }
    }

    public static boolean needsPasswordSetup(Context context) {
        return hasAccountWithoutPassword(context);
    }

    /**
     * The account carries no region of its own here; the build's region decides.
     */
    public static boolean isInternationalAccount(Context context, Account account) {
        return RegionConfig.isInternationalBuild;
    }

    /**
     * Asks the account app to remove the signed-in account.
     */
    public static void removeAccount(Context context) {
        com.xiaomi.finddevice.common.util.AccountHelper.kickOutCurrentAccount(context);
        clearCache();
    }

    public static void clearCache() {
        sCachedAccountName = null;
    }

    public static void setAccountListener(AccountListener listener) {
        sAccountListener = listener;
    }

    public static void notifyAccountStatus() {
        AccountListener listener = sAccountListener;
        Application application = Application.getCurrent();
        if (listener != null && application != null) {
            listener.onLoginStateChanged(hasAccount(application));
        }
    }
}
