// Stand-in for the account-provider base of the smart-home (IoT) SDK (outside code): the SDK asks
// the installed provider for the signed-in user and its tokens. The app installs its own provider
// (AccountImpl); getInstance returns it. isAccountScoped and getAccountId are plain defaults.
package login;

import com.xiaomi.smarthome.core.entity.account.AccountType;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

    // The SDK's service-token store, kept on the provider's login account (getLoginAccount); with
    // no login account the calls keep nothing and answer empty. Refresh times are per sid.

    private final Map<String, Long> refreshTimes = new ConcurrentHashMap<>();

    public LoginMiAccount getAccountInfo() {
        return getLoginAccount();
    }

    public MiServiceTokenInfo getServiceTokenInfo(String serviceId) {
        return getServiceToken(serviceId);
    }

    public void saveServiceToken(String sid, String serviceToken, String cUserId, String ssecurity, String domain, long timeDiff) {
        LoginMiAccount account = getLoginAccount();
        if (account == null) {
            return;
        }
        account.putServiceToken(new MiServiceTokenInfo(sid, cUserId, serviceToken, ssecurity, timeDiff, domain));
        refreshTimes.put(sid, System.currentTimeMillis());
    }

    /** When the token of sid was last saved (ms); 0 when never. */
    public long getRefreshTime(String sid) {
        Long time = sid == null ? null : refreshTimes.get(sid);
        return time == null ? 0 : time;
    }

    public void save() {
        LoginMiAccount account = getLoginAccount();
        if (account != null) {
            saveLoginAccount(account);
        }
    }

    public void invalidateServiceToken(String sid) {
        LoginMiAccount account = getLoginAccount();
        if (account != null) {
            account.removeServiceToken(sid);
        }
        refreshTimes.remove(sid);
    }

    public void clearServiceTokens() {
        LoginMiAccount account = getLoginAccount();
        if (account != null) {
            for (MiServiceTokenInfo info : account.getServiceTokens()) {
                account.removeServiceToken(info.sid);
            }
        }
        refreshTimes.clear();
    }

    /** Drops the stored service tokens before a new sign-in. */
    public void clearToken() {
        clearServiceTokens();
    }

    /** Whether the tokens must be dropped before signing in again; the SDK's default is no. */
    public boolean shouldClearToken() {
        return false;
    }

    public boolean isPassTokenInvalid() {
        return TextUtils.isEmpty(getPassToken());
    }
}
