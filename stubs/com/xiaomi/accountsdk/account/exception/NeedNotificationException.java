// Stand-in for com.xiaomi.accountsdk.account.exception.NeedNotificationException of the maker's account SDK (sign-in; outside
// code the tree lacks).
package com.xiaomi.accountsdk.account.exception;

public class NeedNotificationException extends Exception {
    public NeedNotificationException() {
        super();
    }

    public NeedNotificationException(String message) {
        super(message);
    }

    public NeedNotificationException(String message, Throwable cause) {
        super(message, cause);
    }

    private String mUserId;
    private String mNotificationUrl;

    /** The password was accepted; the login goes on in the notification web page at the url. */
    public NeedNotificationException(String userId, String notificationUrl) {
        super("need notification");
        mUserId = userId;
        mNotificationUrl = notificationUrl;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getNotificationUrl() {
        return mNotificationUrl;
    }
}
