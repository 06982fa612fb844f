// Stand-in for the account-provider base of the smart-home (IoT) SDK (outside code): the SDK asks
// the installed provider for the signed-in user and its tokens. The app installs its own provider
// (AccountImpl); getInstance returns it. isAccountScoped and getAccountId are plain defaults.
package login;

import com.xiaomi.smarthome.core.entity.account.AccountType;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import org.json.JSONObject;

public abstract class AccountManager2 {
    public static volatile AccountManager2 provider;

    public static AccountManager2 getInstance() {
        return provider;
    }

    public abstract void clearAccountCache();

    public abstract void startAccountSync();

    public abstract void stopAccountSync();

    public abstract void refreshAccount();

    public abstract void setAccountId(String accountId);

    public abstract AccountType getAccountType();

    public abstract LoginMiAccount getLoginAccount();

    public abstract String getUserId();

    public abstract String getPassToken();

    public abstract MiServiceTokenInfo getServiceToken(String serviceId);

    public abstract long getServiceTokenExpiry(String serviceId);

    public abstract boolean isLoggedIn();

    public abstract boolean isAccountCacheValid();

    public abstract boolean isSecurityVerified();

    public abstract boolean isAccountActive();

    public abstract boolean isTokenRefreshing();

    public abstract void clearLoginState();

    public abstract void saveLoginAccount(LoginMiAccount loginMiAccount);

    public abstract void saveAccountTokens(String userId, String serviceId, String serviceToken, String security, String passToken, long timestamp);

    public abstract void saveAccountJson(JSONObject json);

    // The SDK's per-account file mode for its own config (app.prefs.ConfigStore): off here, so the
    // config stays in the one shared file.
    public boolean isAccountScoped() {
        return false;
    }

    // The account the per-account files are named after: the signed-in user.
    public String getAccountId() {
        return getUserId();
    }
}
