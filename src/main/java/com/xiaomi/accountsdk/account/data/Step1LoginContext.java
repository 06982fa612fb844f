package com.xiaomi.accountsdk.account.data;

import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;

/**
 * The outcome of the first (password) login step and what comes next: NONE when the account is
 * already signed in, VERIFICATION when a code must be entered, NOTIFICATION when the login goes
 * on in a notification web page.
 */
public class Step1LoginContext {
    public enum NextStep {
        NONE,
        VERIFICATION,
        NOTIFICATION,
    }

    public static class NextNoneLoginContext {
        public final AccountInfo accountInfo;

        public NextNoneLoginContext(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
        }
    }

    public static class NextVerificationLoginContext {
        public final String userId;
        public final String step1Token;
        public final MetaLoginData metaLoginData;

        public NextVerificationLoginContext(String userId, String step1Token, MetaLoginData metaLoginData) {
            this.userId = userId;
            this.step1Token = step1Token;
            this.metaLoginData = metaLoginData;
        }
    }

    public static class NextNotificationLoginContext {
        public final String userId;
        public final String notificationUrl;

        public NextNotificationLoginContext(String userId, String notificationUrl) {
            this.userId = userId;
            this.notificationUrl = notificationUrl;
        }
    }

    private final NextStep mNextStep;
    private final Object mLoginContext;

    public Step1LoginContext(AccountInfo accountInfo) {
        mNextStep = NextStep.NONE;
        mLoginContext = new NextNoneLoginContext(accountInfo);
    }

    public Step1LoginContext(NeedVerificationException e) {
        mNextStep = NextStep.VERIFICATION;
        mLoginContext = new NextVerificationLoginContext(e.getUserId(), e.getStep1Token(), e.getMetaLoginData());
    }

    public Step1LoginContext(NeedNotificationException e) {
        mNextStep = NextStep.NOTIFICATION;
        mLoginContext = new NextNotificationLoginContext(e.getUserId(), e.getNotificationUrl());
    }

    public NextStep getNextStep() {
        return mNextStep;
    }

    /**
     * A NextNoneLoginContext, NextVerificationLoginContext or NextNotificationLoginContext,
     * matching getNextStep.
     */
    public Object getLoginContext() {
        return mLoginContext;
    }
}
