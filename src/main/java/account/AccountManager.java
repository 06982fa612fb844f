package account;

import android.accounts.Account;
import android.content.Context;

import account.service.AppContextHolder;
import miui.accounts.ExtraAccountManager;

/**
 * The signed-in Mi account as the smart-home side needs it.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * The Mi ID (account name) of the system's signed-in account, or "" when there is none or no
     * context is set yet.
     */
    public String getMiId() {
        Context context = AppContextHolder.getContext();
        Account account = context == null ? null : ExtraAccountManager.getXiaomiAccount(context);
        return account == null ? "" : account.name;
    }
}
