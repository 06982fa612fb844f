/*
 * Supplies fixed configuration for the account SDK. createAccountConfig passes the caller's sink
 * together with PUBLIC_KEY, ACCOUNT_TAG and the BuildConfig.DEBUG flag to Ai2000CommandFactory,
 * and createAndroidLogSender returns a sink that forwards every write to android.util.Log at the
 * given level and tag.
 */
package sdk.factory;

import android.util.Log;

import sdk.config.BuildConfig;

public class AccountSdkFactory {
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/rvLw8ixslouHZwYrLrj6cp3mLRbCVQytRE8d0BskwvsZOvZnAFXIwC4BGErnxKmnyRFmVuDsoKLqbrx3IYDO/g2O5KZJjS2t+9xOZNm7FQwsoflJm+TfhFEg1gxSabWZP8GJHtqa7WDN2xGYSP48QqHv26wPBbHiOBZURDlXEQIDAQAB";
    public static final String ACCOUNT_TAG = "account";
    public static final String DUMP_DIR_FORMAT = "dump/%s";
    public static final int LOG_FILE_COUNT = 2;
    /**
     * 2.5 * 1024 * 1024 is computed as a double and cast to int, giving exactly 2,621,440 bytes.
     */
    public static final int MAX_LOG_FILE_SIZE = (int) (2.5 * 1024 * 1024);

    public static Ai2000CommandFactory createAccountConfig(AccountLog.DecryptException decryptException) {
        return new Ai2000CommandFactory(decryptException, PUBLIC_KEY, ACCOUNT_TAG, BuildConfig.DEBUG);
    }

    public static AccountLog.DecryptException createAndroidLogSender() {
        return new AccountLog.DecryptException() {
            @Override
            public void write(int level, String tag, String message) {
                Log.println(level, tag, message);
            }
        };
    }
}
