// Small replacement for util.locale.LocaleUtils, a helper of the sign-in SDK (outside code, no
// registry serves it): a locale as the server takes it, language and country joined by "_"
// ("zh_CN"), or the language alone when there is no country.
package util.locale;

import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    public static String getLocaleString(Locale locale) {
        if (locale == null) {
            return null;
        }
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
