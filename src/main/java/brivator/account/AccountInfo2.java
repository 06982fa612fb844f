/*
 * Holds one account's user id, service token, security token and device id as public mutable
 * fields with accessors; the device id is fixed at construction, while the other three start null
 * and are filled in through their setters.
 */
package brivator.account;

/**
 * AccountInfo2 封装了账号的信息和 token
 */
public class AccountInfo2 {
    public String userId;
    public String serviceToken;
    public String securityToken;
    public String deviceId;

    public AccountInfo2(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
