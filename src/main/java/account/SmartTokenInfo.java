package account;

/**
 * The signed-in user's token for one service as the smart-home login takes it: service id, user
 * ids, service token, security, pass token, server time difference, domain and expiry.
 */
public class SmartTokenInfo {
    private String serviceId;
    private String userId;
    private String cUserId;
    private String serviceToken;
    private String security;
    private String passToken;
    private long timeDiff;
    private String domain;
    private long expireTime;

    public String getSid() {
        return serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The user id the service knows; the account user id when none was set.
     */
    public String getCUserId() {
        return cUserId != null ? cUserId : userId;
    }

    public void setCUserId(String cUserId) {
        this.cUserId = cUserId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getPassToken() {
        return passToken;
    }

    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return "SmartTokenInfo{serviceId=" + serviceId + ", userId=" + userId + ", expireTime=" + expireTime + "}";
    }
}
