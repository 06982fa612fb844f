/*
 * Resolves a localized value from a dictionary keyed by locale codes, trying keys from specific to
 * general and settling on English. It also turns Locale objects into the code strings those
 * dictionaries use. lookupLocalizedValue holds the fallback order and reads the dictionary only
 * through a KeyedValueMapper, so getLocalizedMapValue and getLocalizedJsonString reuse it for a
 * Map and for a JSONObject. It relies on lookupWithRegionVariant for the language_country keys and
 * the Chinese regional cases. getLocalizedString is a separate chain for JSONObject only, and the
 * static block builds the Locale constants, of which only ZH_HK is used inside this class.
 */
package app.json;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import org.json.JSONObject;

public class LocaleUtil {
    public static final String TAG = "LocaleUtil";
    public static final String DEFAULT_COUNTRY_KEY = "default_country";
    public static final String DEFAULT_LANGUAGE_KEY = "default_language";
    public static final Locale ZH_HK;
    public static final Locale KO_KR;
    public static final Locale ES_ES;
    public static final Locale RU_RU;
    public static final Locale PL_PL;
    public static final Locale VI_VN;
    public static final Locale TH_TH;
    public static final Locale AR_AE;
    public static final Locale IN_ID;
    public static final Locale EN_GB;
    public static final Locale PT_BR;
    public static final Locale TR_TR;
    public static final Locale NL_NL;
    public static final Locale IW_IL;
    public static final Locale EL_GR;
    public static final Locale CS_CZ;
    public static final Locale UK_UA;
    public static final Locale HU_HU;
    public static final Locale RO_RO;
    public static final Locale SV_SE;
    public static final Locale ES_US;
    public static final Locale PT_PT;
    public static final Locale SK_SK;
    public static final Locale NB_NO;
    public static final Locale FI_FI;

    public LocaleUtil() {
    }

    @NonNull
    public static Locale getSystemLocale(Context ctx) {
        // Takes the first entry of the configuration's locale list, and uses the JVM default only
        // when that entry comes back null, so callers always get a non-null Locale.
        Locale locale = ctx.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }

        return locale;
    }

    /**
     * For en_US the keys tried are "en_US", "en_us", "en", "eng", "US" and finally "en". optString
     * returns "" for a missing key, so a key stored with an empty value is skipped just like an
     * absent one. The result is "" rather than null when even "en" is missing.
     */
    public static String getLocalizedString(JSONObject dictionary, Locale locale) {
        String key = locale.getLanguage();
        String countryCode = locale.getCountry();
        Locale deviceLocale = Locale.ENGLISH;
        String entry = dictionary.optString(key + "_" + countryCode.toUpperCase(deviceLocale));
        if (TextUtils.isEmpty(entry)) {
            entry = dictionary.optString(key + "_" + countryCode.toLowerCase(deviceLocale));
            if (TextUtils.isEmpty(entry)) {
                entry = dictionary.optString(key);
                if (TextUtils.isEmpty(entry)) {
                    entry = dictionary.optString(locale.getISO3Language());
                    if (TextUtils.isEmpty(entry)) {
                        entry = dictionary.optString(countryCode);
                        if (TextUtils.isEmpty(entry)) {
                            entry = dictionary.optString("en");
                        }
                    }
                }
            }

        }

        return entry;
    }

    // Tries keys from the most specific (language_country) to the least specific, ending with "en".
    public static <T, E> T lookupLocalizedValue(Locale locale, E dictionary, KeyedValueMapper<T, E> lookup) {
        // A null dictionary returns null before any key is built, so the mapper never sees null.
        if (dictionary == null) {
            return null;
        } else {
            Object entry = null;

            try {
                // The exact-case language_country key is tried before the lowercased one, so a
                // dictionary holding both spellings returns the exact-case entry.
                entry = lookupWithRegionVariant(dictionary, lookup, locale, false);
                if (entry == null) {
                    entry = lookupWithRegionVariant(dictionary, lookup, locale, true);
                }

                if (entry != null) {
                    return (T) entry;
                }

                String language = locale.getLanguage();
                Log.i(TAG, "CardItem.getLanguageName loading getLanguage:" + language);
                entry = lookup.mapValue(dictionary, language);
                if (entry != null) {
                    return (T) entry;
                }

                String iso3Language = null;
                try {
                    // getISO3Language throws MissingResourceException when no three-letter code
                    // exists; that case only skips the ISO3 step.
                    iso3Language = locale.getISO3Language();
                } catch (MissingResourceException e) {
                    Log.i(TAG, "CardItem.getLanguageName no iso3Language:" + language);
                }
                // The ISO3 step is skipped when it equals the language already tried. For fr_FR
                // the chain runs "fr_FR", "fr_fr", "fr", "fra", then "fr" again from the
                // two-letter cut, then country "fr", and finally "en".
                if (iso3Language != null && !iso3Language.equals(language)) {
                    Log.i(TAG, "CardItem.getLanguageName loading iso3Language:" + iso3Language);
                    entry = lookup.mapValue(dictionary, iso3Language);
                    if (entry == null && iso3Language.length() > 2) {
                        iso3Language = iso3Language.substring(0, 2);
                        Log.i(TAG, "CardItem.getLanguageName loading iso2Language:" + iso3Language);
                        entry = lookup.mapValue(dictionary, iso3Language);
                    }
                }

                if (entry != null) {
                    return (T) entry;
                }

                String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
                Log.i(TAG, "CardItem.getLanguageName loading country:" + country);
                entry = lookup.mapValue(dictionary, country);
                if (entry == null) {
                    entry = lookup.mapValue(dictionary, "en");
                    Log.i(TAG, "CardItem.getLanguageName not match return default en:" + entry);
                    return (T) entry;
                }
            } catch (Exception e) {
                Log.i(TAG, "CardItem.getLanguageName error:" + Log.getStackTraceString(e));
            }

            return (T) entry;
        }
    }

    public static <E> E getLocalizedMapValue(Locale locale, Map<String, E> dictionary) {
        // The mapper is a plain Map.get, so keys match with exact case and a key mapped to null
        // counts as missing.
        return lookupLocalizedValue(locale, dictionary, (map, key) -> map.get(key));
    }

    public static String getLocalizedJsonString(Locale locale, JSONObject dictionary) {
        // The mapper also tries the all-lowercase and all-uppercase spellings of each key, so
        // "zh_CN" also matches a stored "zh_cn".
        return lookupLocalizedValue(locale, dictionary, (dict, key) -> optStringIgnoreCase(dict, key));
    }

    public static String getLocaleKey(Locale locale) {
        return getLocaleCode(locale);
    }

    /**
     * Locale may report the legacy codes iw, ji and in, so these are rewritten to he, yi and id.
     * For example new Locale("in", "ID") gives "id_ID", and a locale with no country gives just
     * the language, as in "fr". A null locale gives "".
     */
    public static String getLocaleCode(Locale locale) {
        if (locale == null) {
            return "";
        } else {
            String language = locale.getLanguage();
            if (TextUtils.equals("iw", language)) {
                language = "he";
            } else if (TextUtils.equals("ji", language)) {
                language = "yi";
            } else if (TextUtils.equals("in", language)) {
                language = "id";
            }

            String country = locale.getCountry();
            return TextUtils.isEmpty(country) ? language : language + "_" + country;
        }
    }

    public static String getSupportedLanguageCode(Locale locale) {
        // Language and country are lowercased only for the comparisons below; the appended country
        // keeps the case that getCountry returns.
        String language = locale.getLanguage() == null ? "" : locale.getLanguage().toLowerCase();
        String country = locale.getCountry() == null ? "" : locale.getCountry().toLowerCase();
        // A language in this list is returned alone, without a country. Any other language is
        // rewritten or suffixed below, so pt_BR becomes "pt_BR".
        if (!TextUtils.equals("en", language) && !TextUtils.equals("ko", language) && !TextUtils.equals("ru", language) && !TextUtils.equals("es", language) && !TextUtils.equals("it", language) && !TextUtils.equals("fr", language) && !TextUtils.equals("id", language) && !TextUtils.equals("de", language) && !TextUtils.equals("pl", language) && !TextUtils.equals("vi", language) && !TextUtils.equals("ja", language) && !TextUtils.equals("th", language) && !TextUtils.equals("ar", language) && !TextUtils.equals("he", language)) {
            // iw is turned into he only for country IL; iw with any other country falls through to
            // the suffixed form, for example "iw_US".
            if (TextUtils.equals("iw", language) && TextUtils.equals("il", country)) {
                language = "he";
            } else if (TextUtils.equals("in", language)) {
                if (TextUtils.equals("id", country)) {
                    language = "id";
                } else {
                    language = language + "_" + locale.getCountry();
                }
            } else {
                language = language + "_" + locale.getCountry();
            }
        }

        return language;
    }

    public static <T, E> T lookupWithRegionVariant(E dictionary, KeyedValueMapper<T, E> lookup, Locale locale, boolean lowercaseKey) {
        Object entry;
        // isSameLocale compares language and country case-insensitively, so zh_CN matches
        // regardless of variant or script.
        if (isSameLocale(locale, Locale.CHINA)) {
            entry = lookup.mapValue(dictionary, lowercaseKey ? "zh_cn" : "zh_CN");
        } else if (isSameLocale(locale, Locale.TRADITIONAL_CHINESE)) {
            // Traditional Chinese (zh_TW) and Hong Kong both fall back to the zh_CN entry when
            // their own key is absent.
            entry = lookup.mapValue(dictionary, lowercaseKey ? "zh_tw" : "zh_TW");
            if (entry == null) {
                entry = lookup.mapValue(dictionary, lowercaseKey ? "zh_cn" : "zh_CN");
            }
        } else if (isSameLocale(locale, ZH_HK)) {
            entry = lookup.mapValue(dictionary, lowercaseKey ? "zh_hk" : "zh_HK");
            if (entry == null) {
                entry = lookup.mapValue(dictionary, lowercaseKey ? "zh_cn" : "zh_CN");
            }
        } else {
            // For a locale with no country the key ends in an underscore, for example "fr_", and
            // toLowerCase uses the default locale.
            String key = locale.getLanguage() + "_" + locale.getCountry();
            entry = lookup.mapValue(dictionary, lowercaseKey ? key.toLowerCase() : key);
        }

        return (T) entry;
    }

    public static boolean isChineseLocale(Context context) {
        // Compares the JVM default locale's string form, not the context, against "zh_CN" and "zh"
        // ignoring case, so zh_TW and zh_HK give false.
        return Locale.CHINA.toString().equalsIgnoreCase(Locale.getDefault().toString()) || Locale.CHINESE.toString().equalsIgnoreCase(Locale.getDefault().toString());
    }

    public static String optStringIgnoreCase(JSONObject json, String key) {
        // Passing null as the fallback makes a missing key return null instead of "", which
        // lookupLocalizedValue needs so that it moves on to the next key.
        String value = json.optString(key, null);
        // Only the given, all-lowercase and all-uppercase spellings are tried; a stored mixed-case
        // key such as "Zh_cn" is not found for "zh_CN".
        if (value == null && key != null) {
            value = json.optString(key.toLowerCase(), null);
        }

        if (value == null && key != null) {
            value = json.optString(key.toUpperCase(), null);
        }

        return value;
    }

    public static boolean isSameLocale(Locale locale, Locale other) {
        // The same reference, including both null, is equal; otherwise a null on either side gives
        // false. Variant and script are not compared.
        if (locale == other) {
            return true;
        } else {
            return locale != null && other != null ? locale.getLanguage().equalsIgnoreCase(other.getLanguage()) && locale.getCountry().equalsIgnoreCase(other.getCountry()) : false;
        }
    }

    static {
        ZH_HK = new Locale("zh", "HK");
        KO_KR = new Locale("ko", "KR");
        ES_ES = new Locale("es", "ES");
        RU_RU = new Locale("ru", "RU");
        PL_PL = new Locale("pl", "PL");
        VI_VN = new Locale("vi", "VN");
        TH_TH = new Locale("th", "TH");
        AR_AE = new Locale("ar", "AE");
        IN_ID = new Locale("in", "ID");
        EN_GB = new Locale("en", "GB");
        PT_BR = new Locale("pt", "BR");
        TR_TR = new Locale("tr", "TR");
        NL_NL = new Locale("nl", "NL");
        // IW_IL and IN_ID are built from the legacy codes, which are the ones Locale reports for
        // Hebrew and Indonesian.
        IW_IL = new Locale("iw", "IL");
        EL_GR = new Locale("el", "GR");
        CS_CZ = new Locale("cs", "CZ");
        UK_UA = new Locale("uk", "UA");
        HU_HU = new Locale("hu", "HU");
        RO_RO = new Locale("ro", "RO");
        SV_SE = new Locale("sv", "SE");
        ES_US = new Locale("es", "US");
        PT_PT = new Locale("pt", "PT");
        SK_SK = new Locale("sk", "SK");
        NB_NO = new Locale("nb", "NO");
        FI_FI = new Locale("fi", "FI");
    }
}
