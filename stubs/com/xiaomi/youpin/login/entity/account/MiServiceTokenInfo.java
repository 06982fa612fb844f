// Stand-in for the service-token entity of the maker's login SDK (com.xiaomi.youpin.login, outside
// code): one service's token for the signed-in user, with its security, the server time
// difference and the domain it is valid for.
package com.xiaomi.youpin.login.entity.account;

public class MiServiceTokenInfo {
    public String sid;
    public String cUserId;
    public String serviceToken;
    public String ssecurity;
    public long timeDiff;
    public String domain;

    public MiServiceTokenInfo() {
    }

    public MiServiceTokenInfo(String sid, String cUserId, String serviceToken, String ssecurity, long timeDiff, String domain) {
        this.sid = sid;
        this.cUserId = cUserId;
        this.serviceToken = serviceToken;
        this.ssecurity = ssecurity;
        this.timeDiff = timeDiff;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "MiServiceTokenInfo{sid=" + sid + ", domain=" + domain + ", timeDiff=" + timeDiff + "}";
    }
}
