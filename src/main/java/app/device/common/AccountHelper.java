package app.device.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import miui.accounts.ExtraAccountManager;

/**
 * The signed-in account of type "com.xiaomi", read from AccountManager. The account name (the
 * user id) is cached until {@link #clearCache()}; a listener hears of sign-in changes through
 * {@link #notifyAccountStatus()}.
 */
public class AccountHelper {

    public interface AccountListener {
        void onLoginStateChanged(boolean isLogin);
    }

    private static volatile String sAccountName;
    private static volatile AccountListener sAccountListener;

    public static Account getXiaomiAccount(Context context) {
        return ExtraAccountManager.getXiaomiAccount(context);
    }

    public static String getAccountName(Context context) {
        String name = sAccountName;
        if (name == null) {
            Account account = getXiaomiAccount(context);
            if (account != null) {
                name = account.name;
                sAccountName = name;
            }
        }
        return name;
    }

    public static boolean hasAccount(Context context) {
        return getXiaomiAccount(context) != null;
    }

    public static boolean isUserLoggedIn(Context context) {
        return !TextUtils.isEmpty(getAccountName(context));
    }

    /**
     * The user id as the statistics carry it: SHA-256 hex of the account name, or "" when signed
     * out.
     */
    public static String getHashedAccountName(Context context) {
        String name = getAccountName(context);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(name.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True for a signed-in account whose password AccountManager no longer holds (the sign-in has
     * expired and must be confirmed again).
     */
    public static boolean hasAccountWithoutPassword(Context context) {
        Account account = getXiaomiAccount(context);
        return account != null && TextUtils.isEmpty(AccountManager.get(context).getPassword(account));
    }

    /**
     * True when the signed-in account has no password set yet: its "has_password" user data is not
     * "true".
     */
    public static boolean needsPasswordSetup(Context context) {
        Account account = getXiaomiAccount(context);
        if (account == null) {
            return false;
        }
        return !TextUtils.equals(AccountManager.get(context).getUserData(account, "has_password"), String.valueOf(true));
    }

    /**
     * True when the account syncs with the cloud: one of the sync adapters for its type is set to
     * sync automatically.
     */
    public static boolean isBrivaTorSyncEnabled(Context context, Account account) {
        if (account == null) {
            return false;
        }
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if (account.type.equals(type.accountType) && ContentResolver.getSyncAutomatically(account, type.authority)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInternationalAccount(Context context, Account account) {
        return miui.os.Build.IS_INTERNATIONAL_BUILD;
    }

    public static void removeAccount(Context context) {
        com.xiaomi.finddevice.common.util.AccountHelper.kickOutCurrentAccount(context);
    }

    public static void clearCache() {
        sAccountName = null;
    }

    public static void setAccountListener(AccountListener listener) {
        sAccountListener = listener;
    }

    public static void notifyAccountStatus() {
        AccountListener listener = sAccountListener;
        if (listener != null) {
            listener.onLoginStateChanged(hasAccount(android.app.ActivityThread.currentApplication()));
        }
    }
}
