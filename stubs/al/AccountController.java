// Stand-in for the account controller of the smart-home (IoT) SDK (outside code), which keeps the
// signed-in account and its service tokens and syncs them with the maker's servers. Here it keeps
// what it is given; sync and refresh have no server to talk to and only set their flags.
package al;

import com.xiaomi.smarthome.core.entity.account.AccountType;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance keeps the account in volatile fields and in two concurrent maps keyed by
 * service id. getUserId falls back to the account id, and every login check (logged in, verified,
 * active, account type) rests on that one value. So clearLoginState, which leaves userId and
 * accountId set, does not log the user out.
 */
public class AccountController {
    private static final AccountController INSTANCE = new AccountController();

    private volatile String accountId;
    private volatile LoginMiAccount loginAccount;
    private volatile String userId;
    private volatile String passToken;
    private volatile boolean syncing;
    private volatile JSONObject accountJson;
    private final Map<String, MiServiceTokenInfo> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public static AccountController getInstance() {
        return INSTANCE;
    }

    public void startAccountSync() {
        syncing = true;
    }

    public void stopAccountSync() {
        syncing = false;
    }

    public void refreshAccount() {
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public AccountType getAccountType() {
        return isLoggedIn() ? AccountType.MI_ACCOUNT : AccountType.NONE;
    }

    public LoginMiAccount getLoginAccount() {
        return loginAccount;
    }

    public String getUserId() {
        return userId != null ? userId : accountId;
    }

    public String getPassToken() {
        return passToken;
    }

    public MiServiceTokenInfo getServiceToken(String serviceId) {
        return serviceId == null ? null : tokens.get(serviceId);
    }

    public long getServiceTokenExpiry(String serviceId) {
        Long expiry = serviceId == null ? null : expiries.get(serviceId);
        return expiry == null ? 0L : expiry;
    }

    public boolean isLoggedIn() {
        return getUserId() != null;
    }

    public boolean isSecurityVerified() {
        return isLoggedIn();
    }

    public boolean isAccountActive() {
        return isLoggedIn();
    }

    public boolean isTokenRefreshing() {
        return false;
    }

    public void clearLoginState() {
        loginAccount = null;
        passToken = null;
        accountJson = null;
    }

    public void saveLoginAccount(LoginMiAccount account) {
        this.loginAccount = account;
        if (account != null) {
            this.userId = account.getUserId();
            this.passToken = account.getPassToken();
        }
        AccountCache.getInstance().markValid();
    }

    public void saveAccountTokens(String userId, String serviceId, String serviceToken, String security, String passToken, long timestamp) {
        this.userId = userId;
        this.passToken = passToken;
        if (serviceId != null) {
            tokens.put(serviceId, new MiServiceTokenInfo(serviceId, userId, serviceToken, security, 0L, null));
            expiries.put(serviceId, timestamp);
        }
        AccountCache.getInstance().markValid();
    }

    public void saveAccountJson(JSONObject json) {
        this.accountJson = json;
    }

    public Map<String, MiServiceTokenInfo> getServiceTokens() {
        return Collections.unmodifiableMap(tokens);
    }
}
