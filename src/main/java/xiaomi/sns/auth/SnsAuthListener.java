/*
 * Callback stored by ActivityAuthHandler.authorize; it has the same four events as
 * ISNSAuthResponse, without Binder or RemoteException.
 */
package xiaomi.sns.auth;

import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthResult;

public interface SnsAuthListener {

    public void onSuccess(SNSAuthResult result);

    public void onError(SNSAuthError error);

    public void onFinish();

    public void onCancel();
}
