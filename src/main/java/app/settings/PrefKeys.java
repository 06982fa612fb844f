/*
 * Declares string constants used as keys for stored settings such as the auth token, server
 * environment, selected server, experience plan, disclaimer flags and locale config.
 */
package app.settings;

public class PrefKeys {

    public static final String AUTH_TOKEN_KEY = "at";
    public static final String SERVER_ENV = "server_env";
    public static final String PARAM_P1 = "p1";
    public static final String SERVER_NEW = "server_new";
    /**
     * Deprecated key "server". SERVER_NEW holds the key "server_new".
     */
    @Deprecated
    public static final String SERVER_LEGACY = "server";
    public static final String PREF_EXP_PLAN_USER = "pref_key_smarthome_exp_plan_user";
    public static final String PREF_SHOW_DISCLAIM_NEW = "pref_key_smarthome_show_disclaim_new";
    public static final String PREF_SHOW_DISCLAIM = "pref_key_smarthome_show_disclaim";
    public static final String PREF_DISCLAIM_CONFIRMED = "pref_key_smarthome_disclaim_confirmed";
    public static final String USER_EXP_PLAN = "usr_exp_plan";
    public static final String LOCALE_COMMON_CONFIG = "locale_common_config";
}
