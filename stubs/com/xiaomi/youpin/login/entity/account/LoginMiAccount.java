// Stand-in for the signed-in account entity of the maker's login SDK (com.xiaomi.youpin.login,
// outside code): user id, pass token, whether it is the system account, and one service token per
// service id.
package com.xiaomi.youpin.login.entity.account;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one account's user id, pass token and service tokens under the object's lock;
 * putServiceToken replaces an earlier token with the same non-null sid, and getServiceTokens
 * returns a copy.
 */
public class LoginMiAccount {
    private String userId;
    private String passToken;
    private boolean systemAccount;
    private final List<MiServiceTokenInfo> serviceTokens = new ArrayList<>();

    public synchronized void setAccountInfo(String userId, String passToken, boolean systemAccount, List<MiServiceTokenInfo> tokens) {
        this.userId = userId;
        this.passToken = passToken;
        this.systemAccount = systemAccount;
        this.serviceTokens.clear();
        if (tokens != null) {
            this.serviceTokens.addAll(tokens);
        }
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getPassToken() {
        return passToken;
    }

    public synchronized boolean isSystemAccount() {
        return systemAccount;
    }

    public synchronized MiServiceTokenInfo getServiceToken(String sid) {
        for (MiServiceTokenInfo info : serviceTokens) {
            if (sid != null && sid.equals(info.sid)) {
                return info;
            }
        }
        return null;
    }

    public synchronized void putServiceToken(MiServiceTokenInfo info) {
        if (info == null) {
            return;
        }
        MiServiceTokenInfo old = getServiceToken(info.sid);
        if (old != null) {
            serviceTokens.remove(old);
        }
        serviceTokens.add(info);
    }

    public synchronized void removeServiceToken(String sid) {
        MiServiceTokenInfo old = getServiceToken(sid);
        if (old != null) {
            serviceTokens.remove(old);
        }
    }

    public synchronized List<MiServiceTokenInfo> getServiceTokens() {
        return new ArrayList<>(serviceTokens);
    }
}
