/*
 * Build constants for this library: a release build with debugging off.
 */
package xiaomi.sns.auth;

final public class SnsBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xiaomi.account.sns.lib";
    public static final String BUILD_TYPE = "release";
}
