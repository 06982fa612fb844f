/*
 * Builds locale-dependent URLs for the user agreement and privacy policy pages. When
 * AppVersionChecker reports password login as supported, the agreement URL embeds the default
 * Locale's toString, such as "en_US". Otherwise it passes language and country as separate query
 * parameters.
 */
package app.bluetooth;

import android.content.Context;

import app.device.common.AppVersionChecker;

import java.util.Locale;

public class UserAgreementUrls {
    public static final String USER_AGREEMENT_URL_LOCALE = "https://accounts.example/html/agreement/user/%s.html";
    public static final String USER_AGREEMENT_URL_REGION = "https://agreements.example/useragreement?lang=%s&region=%s";
    public static final String PRIVACY_POLICY_URL_LOCALE = "https://privacy.example/privacy/%s.html";

    public static String getUserAgreementUrl(Context context) {
        // The two branches take the locale from different places, Locale.getDefault and the
        // resources configuration, which can disagree.
        return AppVersionChecker.INSTANCE.isPasswordLoginSupported(context) ? String.format(USER_AGREEMENT_URL_LOCALE, Locale.getDefault().toString()) : String.format(USER_AGREEMENT_URL_REGION, context.getResources().getConfiguration().locale.getLanguage(), context.getResources().getConfiguration().locale.getCountry());
    }

    /** The privacy policy page in the current locale, e.g. "en_US". */
    public static String getPrivacyPolicyUrl() {
        return String.format(PRIVACY_POLICY_URL_LOCALE, Locale.getDefault().toString());
    }
}
