package account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import account.binding.SyncSwitchHolder;

/**
 * Questions about the signed-in account that the pages ask.
 */
public class AccountUtils {

    /** The account's user data that says whether it was registered in the home region. */
    public static final String KEY_HAS_LOCAL_CHANNEL = "has_local_channel";

    /**
     * An account is international when its "has_local_channel" user data is set and not "true";
     * without that data it counts as a home-region account.
     */
    public static boolean isInternationalAccount(Context context, Account account) {
        String hasLocalChannel = AccountManager.get(context).getUserData(account, KEY_HAS_LOCAL_CHANNEL);
        return hasLocalChannel != null && !hasLocalChannel.isEmpty() && !Boolean.parseBoolean(hasLocalChannel);
    }

    public static boolean isSyncEnabled(Context context) {
        return SyncSwitchHolder.isSyncEnabled(context);
    }
}
