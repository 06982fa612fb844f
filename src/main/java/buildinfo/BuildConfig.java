package buildinfo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xiaomi.dist.pairservice.core";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.10.1.251014001-OS3.1-dev-SNAPSHOT";
    public static final Boolean LOG_ENABLED = false;
    public static final Integer VERSION_CODE = 1000010001;
}
