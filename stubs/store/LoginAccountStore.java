// Stand-in for the login-account store of the smart-home (IoT) SDK (outside code): keeps the
// account it is given.
package store;

import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

public class LoginAccountStore {
    private static final LoginAccountStore INSTANCE = new LoginAccountStore();

    private volatile LoginMiAccount loginAccount;

    public static LoginAccountStore getInstance() {
        return INSTANCE;
    }

    public void setLoginAccount(LoginMiAccount account) {
        this.loginAccount = account;
    }

    public LoginMiAccount getLoginAccount() {
        return loginAccount;
    }
}
