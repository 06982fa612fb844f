package sdk.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String buildType = "release";
  public static final long versionCode = 673L;
  public static final String versionName = "6.7.3.master.test";
  public static final String ssoPackage = "com.xiaomi.account.passportsdk.account_sso";
}
