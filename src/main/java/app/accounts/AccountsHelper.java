/*
 * Looks up accounts of one type for the device owner user rather than the calling process's user.
 */
package app.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.UserHandle;

public class AccountsHelper
{
    public static Account[] getAccountsByType(AccountManager manager,String accountType) {
        return manager.getAccountsByTypeAsUser(accountType, UserHandle.OWNER);
    }
}
