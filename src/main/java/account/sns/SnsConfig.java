/*
 * Holds fixed build settings: a debug flag, the master package name and the build type.
 */
package account.sns;

public final class SnsConfig {
    public static final boolean DEBUG = false;
    public static final String MASTER_PACKAGE = "" + "com.xiaomi.account" + ".sns.master";
    public static final String BUILD_TYPE = "release";
}
