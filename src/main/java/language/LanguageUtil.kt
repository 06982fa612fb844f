/*
 * Keeps the app's chosen display locale. It reads a stored language and country pair from shared
 * preferences, or uses the system locale when none is stored, and maps that to the locale actually
 * used. It then pushes that locale into the Java and Android defaults. The single shared instance
 * computes currentLocale in its init block. saveLocale writes a new choice, and syncSavedLocale
 * then re-reads it, updates currentLocale and notifies ValueHolder listeners only on a real
 * change. applyResourceConfiguration copies currentLocale into a Resources configuration, and
 * fixLayoutDirection decides whether an RTL direction survives, using getLanguageItems for its
 * support check.
 */
package language

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import android.text.TextUtils
import android.util.Log
import android.view.View
import app.AppContext
import app.R
import androidx.annotation.MainThread
import app.json.LocaleUtil
import app.proxy.ValueHolder
import prefs.getStringPref
import prefs.putStringCommit
import java.util.Locale

class LanguageUtil: ValueHolder<Locale>() {

    /**
     * Never null. Only init and syncSavedLocale assign it, and both assign only the result of
     * getSupportLocale.
     */
    var currentLocale: Locale

    /**
     * Built on the first getLanguageItems call and then reused. List order differs from id order:
     * the hk entry, id 4, comes before us, id 3. The first entry has a null locale and an empty
     * asset path.
     */
    private val languageItemsLazy = lazy {
        val items = arrayListOf<LanguageItem>()
        items += LanguageItem(null, LANG_ID_0, R.string.settings_language_default, "")
        items += LanguageItem(Locale.CHINA, LANG_ID_1, R.string.settings_language_zh, "zh")
        items += LanguageItem(Locale.TRADITIONAL_CHINESE, LANG_ID_2, R.string.settings_language_zh_rtw, "tw")
        items += LanguageItem(LocaleUtil.ZH_HK, LANG_ID_4, R.string.settings_language_zh_hk, "hk")
        items += LanguageItem(Locale.US, LANG_ID_3, R.string.settings_language_us, "us")
        items += LanguageItem(LocaleUtil.ES_ES, LANG_ID_6, R.string.settings_language_es, "es")
        items += LanguageItem(LocaleUtil.RU_RU, LANG_ID_7, R.string.settings_language_ru, "ru")
        items += LanguageItem(LocaleUtil.KO_KR, LANG_ID_5, R.string.settings_language_ko, "ko")
        items += LanguageItem(Locale.ITALY, LANG_ID_9, R.string.settings_language_it, "it")
        items += LanguageItem(Locale.FRANCE, LANG_ID_8, R.string.settings_language_fr, "fr")
        items += LanguageItem(Locale.GERMANY, LANG_ID_10, R.string.settings_language_de, "de")
        items += LanguageItem(LocaleUtil.IN_ID, LANG_ID_11, R.string.settings_language_id, "id")
        items += LanguageItem(LocaleUtil.PL_PL, LANG_ID_12, R.string.settings_language_pl, "pl")
        items += LanguageItem(LocaleUtil.VI_VN, LANG_ID_13, R.string.settings_language_vi, "vi")
        items += LanguageItem(Locale.JAPAN, LANG_ID_14, R.string.settings_language_ja, "ja")
        items += LanguageItem(LocaleUtil.TH_TH, LANG_ID_15, R.string.settings_language_th, "th")
        items += LanguageItem(LocaleUtil.NL_NL, LANG_ID_16, R.string.settings_language_nl, "nl")
        items += LanguageItem(LocaleUtil.PT_BR, LANG_ID_17, R.string.settings_language_pt, "pt_BR")
        items += LanguageItem(LocaleUtil.TR_TR, LANG_ID_18, R.string.settings_language_tr, "tr")

        // The thirteen entries with ids 19 to 31 are added only when either AppContext check is
        // true at first access. The list is then fixed for the instance's life, so a later change
        // in those checks is not seen.
        if (AppContext.isExtendedLanguageRegion() || AppContext.isExtendedLanguageBuild()) {
            items += LanguageItem(LocaleUtil.AR_AE, LANG_ID_19, R.string.settings_language_ar, "ar")
            items += LanguageItem(LocaleUtil.IW_IL, LANG_ID_20, R.string.settings_language_iw, "iw")
            items += LanguageItem(LocaleUtil.EL_GR, LANG_ID_21, R.string.settings_language_el, "el")
            items += LanguageItem(LocaleUtil.CS_CZ, LANG_ID_22, R.string.settings_language_cs, "cs")
            items += LanguageItem(LocaleUtil.UK_UA, LANG_ID_23, R.string.settings_language_uk, "uk")
            items += LanguageItem(LocaleUtil.HU_HU, LANG_ID_24, R.string.settings_language_hu, "hu")
            items += LanguageItem(LocaleUtil.RO_RO, LANG_ID_25, R.string.settings_language_ro, "ro")
            items += LanguageItem(LocaleUtil.SV_SE, LANG_ID_26, R.string.settings_language_sv, "sv")
            items += LanguageItem(LocaleUtil.ES_US, LANG_ID_27, R.string.settings_language_es_us, "es_US")
            items += LanguageItem(LocaleUtil.PT_PT, LANG_ID_28, R.string.settings_language_pt_pt, "pt_PT")
            items += LanguageItem(LocaleUtil.SK_SK, LANG_ID_29, R.string.settings_language_sk, "sk")
            items += LanguageItem(LocaleUtil.NB_NO, LANG_ID_30, R.string.settings_language_nb, "nb")
            items += LanguageItem(LocaleUtil.FI_FI, LANG_ID_31, R.string.settings_language_fi, "fi")
        }

        items.toList()
    }

    companion object {

        private const val TAG = "LanguageUtil"

        /**
         * Preference keys read by getSaveLocale and written by saveLocale. Both must hold
         * non-empty values for a saved locale to count.
         */
        const val LOCALE_LANGUAGE_KEY = "locale_language"
        const val LOCALE_COUNTRY_KEY = "locale_country"

        const val LANG_ID_0 = 0//跟随系统
        const val LANG_ID_1 = 1
        const val LANG_ID_2 = 2
        const val LANG_ID_3 = 3
        const val LANG_ID_4 = 4
        const val LANG_ID_5 = 5
        const val LANG_ID_6 = 6
        const val LANG_ID_7 = 7
        const val LANG_ID_8 = 8
        const val LANG_ID_9 = 9
        const val LANG_ID_10 = 10
        const val LANG_ID_11 = 11
        const val LANG_ID_12 = 12
        const val LANG_ID_13 = 13
        const val LANG_ID_14 = 14
        const val LANG_ID_15 = 15
        const val LANG_ID_16 = 16
        const val LANG_ID_17 = 17
        const val LANG_ID_18 = 18
        const val LANG_ID_19 = 19
        const val LANG_ID_20 = 20
        const val LANG_ID_21 = 21
        const val LANG_ID_22 = 22
        const val LANG_ID_23 = 23
        const val LANG_ID_24 = 24
        const val LANG_ID_25 = 25
        const val LANG_ID_26 = 26
        const val LANG_ID_27 = 27
        const val LANG_ID_28 = 28
        const val LANG_ID_29 = 29
        const val LANG_ID_30 = 30
        const val LANG_ID_31 = 31

        /**
         * Created when the companion initializes, which runs the init block.
         * AppContext.getAppContext() must already return a usable context by the first access.
         */
        @JvmStatic
        val instance: LanguageUtil = LanguageUtil()
    }

    /**
     * Runs after languageItemsLazy's initializer, because Kotlin runs property initializers and
     * init blocks in source order. It assigns currentLocale before anything reads it, then makes
     * it the process default.
     */
    init {
        val context = AppContext.getAppContext()
        val savedLocale = getSaveLocale(context)
        currentLocale = getSupportLocale(savedLocale)
        updateDefaultLocale()
    }

    /**
     * Changes the configuration only when it is RTL and the locale matches no item from
     * getLanguageItems. In that case a non-Arabic locale is forced to LTR. Example: fa_IR under an
     * RTL configuration is not in the list and is not Arabic, so the direction becomes English's
     * LTR.
     */
    fun fixLayoutDirection(config: Configuration, locale: Locale) {
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            if (!isSupportedLocale(locale)) {
                if (!isArabic(locale)) {
                    // 设置为 LTR
                    config.setLayoutDirection(Locale.ENGLISH)
                } else {
                    // Arabic passes isRtlLanguage, so the direction is taken from the locale
                    // itself, which keeps it RTL.
                    if (isRtlLanguage(locale)) {
                        config.setLayoutDirection(locale)
                    }
                }
            }
        }
    }
    /**
     * Checks only the language code and ignores the country, so both ar_AE and ar_EG give true.
     */
    fun isRtlLanguage(locale: Locale): Boolean {
        return locale.language.run {
            equals("ar")     // Arabic
                || equals("az")    // Azerbaijani
                || equals("dv")    // Divehi
                || equals("iw")    // Hebrew
                || equals("ku")    // Kurdish
                || equals("fa")    // Persian
                || equals("ur")    // Urdu
        }
    }

    fun isArabic(locale: Locale): Boolean {
        return locale.language == "ar"
    }

    /**
     * Linear scan over getLanguageItems, so the first call also builds the lazy list. The result
     * depends on whether the extended entries were included.
     */
    private fun isSupportedLocale(locale: Locale): Boolean {
        getLanguageItems().forEach {
            if (LocaleUtil.isSameLocale(locale, it.locale)) {
                return true
            }
        }
        return false
    }

    /**
     * Maps a saved locale, or null for none, to the locale the app uses. A non-null locale is
     * returned unchanged unless it is in the regional set and LocaleUtil.isSameLocale reports it
     * equal to Locale.US; in that case EN_GB is returned.
     */
    private fun getSupportLocale(locale: Locale?): Locale {
        if (locale == null) {
            // No saved choice: follow the system locale
            val systemLocale: Locale = Resources.getSystem().configuration.locales.get(0)
                ?: Resources.getSystem().configuration.locale
                ?: Locale.SIMPLIFIED_CHINESE
            // A system locale from the regional set, for example de_AT or en_GB, is shown as
            // EN_GB instead of itself.
            return if (getRegionalLocales().contains(systemLocale)) LocaleUtil.EN_GB
            else systemLocale
        }
        return if (getRegionalLocales().contains(locale) && LocaleUtil.isSameLocale(Locale.US, locale)) LocaleUtil.EN_GB
        else locale
    }

    /**
     * Builds a new HashSet on every call. Callers use it only for contains checks.
     */
    private fun getRegionalLocales(): Set<Locale> = hashSetOf(
        Locale("ca", "AD"),
        Locale("ca", "FR"),
        Locale("ca", "ES"),
        Locale("ca", "IT"),
        Locale("sq", "AL"),
        Locale("sq", "MK"),
        Locale("de", "AT"),
        Locale("hr", "BA"),
        Locale("sr", "BA"),
        Locale("nl", "BE"),
        Locale("fr", "BE"),
        Locale("de", "BE"),
        Locale("en", "BE"),
        Locale("bg", "BG"),
        Locale("be", "BY"),
        Locale("de", "CH"),
        Locale("fr", "CH"),
        Locale("it", "CH"),
        Locale("da", "DK"),
        Locale("et", "EE"),
        Locale("fo", "FO"),
        Locale("fr", "GF"),
        Locale("da", "GL"),
        Locale("kl", "GL"),
        Locale("hr", "HR"),
        Locale("ga", "IE"),
        Locale("en", "IE"),
        Locale("en", "IM"),
        Locale("is", "IS"),
        Locale("en", "JE"),
        Locale("de", "LI"),
        Locale("lt", "LT"),
        Locale("fr", "LU"),
        Locale("de", "LU"),
        Locale("lv", "LV"),
        Locale("fr", "MC"),
        Locale("ru", "MD"),
        Locale("sr", "ME"),
        Locale("mk", "MK"),
        Locale("mt", "MT"),
        Locale("no", "NO"),
        Locale("nn", "NO"),
        Locale("sr", "RS"),
        Locale("sl", "SI"),
        Locale("it", "SM"),
        Locale("it", "VA"),
        Locale("en", "GG"),
        Locale("en", "GB"),
        Locale("gl", "ES"),
        Locale("eu", "ES"),
    )

    /**
     * Returns null unless both stored strings are non-empty. So saveLocale(null), or a locale
     * without a country such as Locale.ENGLISH, reads back as null, and getSupportLocale then
     * follows the system.
     */
    fun getSaveLocale(context: Context): Locale? {
        val sp = context.getSharedPreferences("com.xiaomi.smarthome.globaldynamicsetting", Context.MODE_PRIVATE)
        val language = sp.getStringPref(LOCALE_LANGUAGE_KEY, "")
        val country = sp.getStringPref(LOCALE_COUNTRY_KEY, "")
        val locale = if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) Locale(language, country) else null
        Log.i(TAG, "getSaveLocale $locale")
        return locale
    }

    fun getLanguageItems(): List<LanguageItem> = languageItemsLazy.value

    /**
     * Sets both the Java default locale and the Android default LocaleList, so code using either
     * one sees currentLocale. It skips this when the Java default already equals currentLocale.
     */
    private fun updateDefaultLocale() {
        val locale = currentLocale
        if (locale != Locale.getDefault()) {
            Locale.setDefault(locale)
            LocaleList.setDefault(LocaleList(locale))
        }
    }

    fun saveLocale(context: Context, locale: Locale?) {
        val sp = context.getSharedPreferences("com.xiaomi.smarthome.globaldynamicsetting", Context.MODE_PRIVATE)

        sp.putStringCommit(LOCALE_LANGUAGE_KEY, locale?.language ?: "")
        sp.putStringCommit(LOCALE_COUNTRY_KEY, locale?.country ?: "")

        syncSavedLocale(context)
    }

    /**
     * Compares against the configuration's locale field and does nothing when it already equals
     * currentLocale, so fixLayoutDirection runs only on a change. updateConfiguration then applies
     * the edited configuration with the current display metrics.
     */
    fun applyResourceConfiguration(resources: Resources) {
        val locale = currentLocale
        val conf = resources.configuration
        if (conf.locale != locale) {
            conf.run {
                setLocale(locale)
                fixLayoutDirection(this, locale)
            }
            resources.updateConfiguration(conf, resources.displayMetrics)
        }
    }

    /**
     * Re-reads the stored choice and maps it through getSupportLocale. ValueHolder listeners get
     * notifyChanged only when the mapped locale differs from the old one per
     * LocaleUtil.isSameLocale, but updateDefaultLocale runs every time.
     */
    @MainThread
    fun syncSavedLocale(context: Context) {
        val locale = getSaveLocale(context)
        val supportLocale = getSupportLocale(locale)
        // This local copy shadows the property. It holds the old value for the log and the
        // comparison before the property is reassigned.
        val currentLocale = this.currentLocale
        Log.i(TAG, "setSaveLocale ${currentLocale} $locale $supportLocale")
        if (!LocaleUtil.isSameLocale(supportLocale, currentLocale)) {
            this.currentLocale = supportLocale
            notifyChanged(supportLocale)
        }
        updateDefaultLocale()
    }


}
