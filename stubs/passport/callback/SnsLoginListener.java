// Stand-in for passport.callback.SnsLoginListener of the sign-in (SNS) SDK (outside code): told how a
// SNS sign-in went, with the account it gave.
package passport.callback;

import com.xiaomi.accountsdk.account.data.AccountInfo;

public interface SnsLoginListener {
    void onLoginSuccess(AccountInfo accountInfo);

    void onLoginFailed(Throwable error);

    void onAuthFailed();

    void onAuthStart();

    void onAuthCancelled();
}
