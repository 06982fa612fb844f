/*
 * Implements the AccountManager2 account operations by forwarding every call to one of two
 * process-wide singletons, keeping no state of its own. Clearing the cache and checking its
 * validity go to AccountCache; login state, sync control, tokens and saving account data go to
 * AccountController. Each method fetches its singleton with getInstance() at call time and passes
 * arguments and results through unchanged, so ordering and null handling are whatever those
 * singletons apply.
 */
package app.account;

import al.AccountCache;
import al.AccountController;

import com.xiaomi.smarthome.core.entity.account.AccountType;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import login.AccountManager2;

import org.json.JSONObject;

public class AccountImpl extends AccountManager2 {
    @Override
    public void clearAccountCache() {
        // Goes to AccountCache, not AccountController; clearLoginState below is the separate path
        // that reaches the controller.
        AccountCache.getInstance().clearAccountCache();
    }

    @Override
    public void startAccountSync() {
        AccountController.getInstance().startAccountSync();
    }

    @Override
    public void stopAccountSync() {
        AccountController.getInstance().stopAccountSync();
    }

    @Override
    public void refreshAccount() {
        AccountController.getInstance().refreshAccount();
    }

    @Override
    public void setAccountId(String accountId) {
        AccountController.getInstance().setAccountId(accountId);
    }

    @Override
    public AccountType getAccountType() {
        return AccountController.getInstance().getAccountType();
    }

    @Override
    public LoginMiAccount getLoginAccount() {
        return AccountController.getInstance().getLoginAccount();
    }

    @Override
    public String getUserId() {
        return AccountController.getInstance().getUserId();
    }

    @Override
    public String getPassToken() {
        return AccountController.getInstance().getPassToken();
    }

    @Override
    public MiServiceTokenInfo getServiceToken(String serviceId) {
        return AccountController.getInstance().getServiceToken(serviceId);
    }

    @Override
    public long getServiceTokenExpiry(String serviceId) {
        // Fetched separately from getServiceToken, so reading a token and its expiry takes two
        // controller calls with the same serviceId.
        return AccountController.getInstance().getServiceTokenExpiry(serviceId);
    }

    @Override
    public boolean isLoggedIn() {
        return AccountController.getInstance().isLoggedIn();
    }

    @Override
    public boolean isAccountCacheValid() {
        // Answered by AccountCache, the singleton clearAccountCache uses, not by the controller
        // that answers isLoggedIn.
        return AccountCache.getInstance().isAccountCacheValid();
    }

    @Override
    public boolean isSecurityVerified() {
        return AccountController.getInstance().isSecurityVerified();
    }

    @Override
    public boolean isAccountActive() {
        return AccountController.getInstance().isAccountActive();
    }

    @Override
    public boolean isTokenRefreshing() {
        return AccountController.getInstance().isTokenRefreshing();
    }

    @Override
    public void clearLoginState() {
        AccountController.getInstance().clearLoginState();
    }

    @Override
    public void saveLoginAccount(LoginMiAccount loginMiAccount) {
        AccountController.getInstance().saveLoginAccount(loginMiAccount);
    }

    @Override
    public void saveAccountTokens(String userId, String serviceId, String serviceToken, String security, String passToken, long timestamp) {
        // All six values are forwarded in declared order; swapping adjacent String arguments still
        // compiles, so callers must keep userId, serviceId, serviceToken, security, passToken.
        AccountController.getInstance().saveAccountTokens(userId, serviceId, serviceToken, security, passToken, timestamp);
    }

    @Override
    public void saveAccountJson(JSONObject json) {
        AccountController.getInstance().saveAccountJson(json);
    }
}
