/*
 * Carries an account's authentication data as public fields with plain getters and setters: user
 * id, pass, service and security tokens, the ssecurity value, a location and an expiry count. None
 * of the accessors validate or transform what they store.
 */
package brivator.account;

/**
 * AuthInfo 封装了账号的验证信息
 */
public class AuthInfo {
    /**
     * Fixed name string for this info; nothing in this class reads it.
     */
    public static final String AUTH_INFO_NAME = "BrivaTorAuthInfo";

    public String userId;
    /**
     * Stays 0 until setExpiresIn is called, because the no-argument constructor sets no fields;
     * this class does not fix the unit.
     */
    public int expiresIn;
    public String passToken;
    public String serviceToken;
    public String securityToken;
    public String ssecurity;
    public String location;

    public AuthInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public String getLocation() {
        return location;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }
}
