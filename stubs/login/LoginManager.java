// Stand-in for the login manager of the smart-home (IoT) SDK (outside code): holds the signed-in
// account; saveAccount keeps the current one as the saved one (there is no SDK storage here).
package login;

import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private volatile LoginMiAccount account;
    private volatile LoginMiAccount savedAccount;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setAccount(LoginMiAccount account) {
        this.account = account;
    }

    public LoginMiAccount getAccount() {
        return account;
    }

    public void saveAccount() {
        this.savedAccount = account;
    }

    public LoginMiAccount getSavedAccount() {
        return savedAccount;
    }

    public void clearAccount() {
        this.account = null;
        this.savedAccount = null;
    }
}
