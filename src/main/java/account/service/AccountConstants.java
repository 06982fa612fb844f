package account.service;

import config.ServiceDomains;

/**
 * Base addresses of the account pages and APIs. All sit on the account host of ServiceDomains
 * (ACCOUNT_DOMAIN); the family invitation pages sit on the family host that InviteChannel already
 * names, and the invite channels append their own page ("qrcode", "account") to
 * FAMILY_INVITE_BASE_URL.
 */
public class AccountConstants {
    public static final String PASSPORT_BASE_URL = "https://" + ServiceDomains.ACCOUNT_DOMAIN + "/pass";
    public static final String API_BASE_URL = "https://api." + ServiceDomains.ACCOUNT_DOMAIN + "/pass";
    public static final String WEB_URL = PASSPORT_BASE_URL + "/h5";
    public static final String FAMILY_INVITE_BASE_URL = "https://family.account.example/family/";
}
