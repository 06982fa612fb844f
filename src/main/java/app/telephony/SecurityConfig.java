/*
 * Holds one non-final static log tag string that code can read or reassign.
 */
package app.telephony;

public class SecurityConfig {

    public static String LOG_TAG = "security";

}
