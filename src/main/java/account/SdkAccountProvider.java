package account;

import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.Error;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import app.net.ResultCallback;
import login.LoginManager;
import net.dalsalio.AccountBridge;

/**
 * The account bridge of the smart-home side, backed by the account the token login put into
 * LoginManager; tokens come from that account's service tokens.
 */
public class SdkAccountProvider extends AccountBridge {
    private volatile String region;
    private volatile String token;

    private static LoginMiAccount account() {
        return LoginManager.getInstance().getAccount();
    }

    @Override
    public String getAccountId() {
        return getUserId();
    }

    @Override
    public void clear() {
        token = null;
        LoginManager.getInstance().clearAccount();
    }

    /**
     * The token set through setToken, or else the account's service token for "mijia".
     */
    @Override
    public String getToken() {
        if (token != null) {
            return token;
        }
        LoginMiAccount account = account();
        MiServiceTokenInfo info = account == null ? null : account.getServiceToken("mijia");
        return info == null ? null : info.serviceToken;
    }

    @Override
    public String getUserId() {
        LoginMiAccount account = account();
        return account == null ? null : account.getUserId();
    }

    /**
     * Drops a token set through setToken, so the account's current token is read again; new
     * tokens reach the account through the host app's token login.
     */
    @Override
    public void refresh() {
        token = null;
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void reportError(Throwable e) {
        android.util.Log.w("SdkAccountProvider", "account error", e);
    }

    /**
     * Answers with the user id, service token and security the account holds for serviceId, or
     * with error -1 when it holds none.
     */
    @Override
    public void requestAccount(String serviceId, String qs, boolean refresh, String callback,
                               ResultCallback<Bundle, Error> listener) {
        if (listener == null) {
            return;
        }
        LoginMiAccount account = account();
        MiServiceTokenInfo info = account == null ? null : account.getServiceToken(serviceId);
        if (info == null || TextUtils.isEmpty(info.serviceToken)) {
            listener.onError(new Error(-1, "no service token for " + serviceId));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("userId", account.getUserId());
        bundle.putString("cUserId", info.cUserId);
        bundle.putString("serviceToken", info.serviceToken);
        bundle.putString("ssecurity", info.ssecurity);
        bundle.putLong("timeDiff", info.timeDiff);
        listener.onSuccess(bundle);
    }

    @Override
    public void logout() {
        clear();
    }
}
