package smarthome;

import account.SmartTokenInfo;

/**
 * What the smart-home side asks of the app that hosts it: notice that the account was rejected,
 * and a fresh service token for a user.
 */
public interface CoreHostApi {
    void onUnAuthorized();

    void refreshServiceToken(String serviceId, String userId, ResultCallback<SmartTokenInfo> callback);
}
