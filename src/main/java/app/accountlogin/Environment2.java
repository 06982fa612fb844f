package app.accountlogin;

import config.ServiceDomains;

/**
 * The account host the sign-in web pages are opened on (their page spec), from the account domain
 * of ServiceDomains.
 */
public class Environment2 {
    public static final String host = "https://" + ServiceDomains.ACCOUNT_DOMAIN;
}
