/*
 * Callback contract with three events: phone info submitted, one phone info replaced by another,
 * or the flow cancelled.
 */
package activation;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;

/**
 * 激活手机号信息的回调。
 *
 */
public interface PhoneInfoListener {

    void onPhoneInfoSubmitted(ActivatorPhoneInfo phoneInfo);

    void onPhoneInfoChanged(ActivatorPhoneInfo oldPhoneInfo,
                            ActivatorPhoneInfo newPhoneInfo);

    void onCancel();
}
