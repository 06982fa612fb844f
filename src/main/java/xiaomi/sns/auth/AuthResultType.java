/*
 * Kinds of sign-in result; each SnsPlatform is tagged CODE or TOKEN.
 */
package xiaomi.sns.auth;

public enum AuthResultType {
    CODE, TOKEN;
}
