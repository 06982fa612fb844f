/*
 * Defines region and server code strings, ten preset ServerBean instances, and predicates that
 * classify a ServerBean by its countryCode or serverCode. Most predicates go through
 * matchesCountry or matchesCode, which treat a null bean or a null expected value as no match and
 * compare ignoring case. isDeCodeExact is the case-sensitive exception, and isOverseas combines
 * the CN and st country checks. The copy methods return clones of the presets. All members are
 * static.
 */
package app.server;

import android.text.TextUtils;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

public final class ServerRegions {
    public static final String REGION_CN_LOWER = "cn";
    public static final String REGION_CN_UPPER = "CN";
    public static final String REGION_SG = "sg";
    public static final String REGION_SG_ALT = "sg";
    public static final String REGION_US_LOWER = "us";
    public static final String REGION_I2 = "i2";
    public static final String REGION_US_TRUE = "us_true";
    public static final String REGION_TR = "tr";
    public static final String REGION_US_UPPER = "US";
    public static final String REGION_KR_LOWER = "kr";
    public static final String REGION_DE_LOWER = "de";
    public static final String REGION_KR_UPPER = "KR";
    public static final String REGION_RU_LOWER = "ru";
    public static final String REGION_RU_UPPER = "RU";
    public static final String REGION_IN_LOWER = "in";
    public static final String REGION_IN_UPPER = "IN";
    public static final String REGION_TW_LOWER = "tw";
    public static final String REGION_HK_LOWER = "hk";
    public static final String REGION_HK_UPPER = "HK";
    public static final String REGION_DE_UPPER = "DE";
    public static final String REGION_SG_UPPER = "SG";
    public static final String REGION_TW_UPPER = "TW";
    public static final String REGION_SG_2 = "sg";
    public static final String REGION_CN_ALT = "cn";
    public static final String REGION_IN_UPPER_2 = "IN";
    public static final String REGION_I2_2 = "i2";
    public static final String REGION_TK_UPPER = "TK";
    public static final String REGION_US_2 = "us";
    public static final String REGION_US_SG = "US_SG";
    public static final String REGION_SG_3 = "sg";
    public static final String REGION_SG_4 = "sg";
    public static final String REGION_SG_5 = "sg";
    public static final String REGION_SG_6 = "sg";
    public static final String LANG_RU = "ru";
    public static final String REGION_SG_7 = "sg";
    public static final String REGION_DE_2 = "de";
    public static final String SERVER_ST = "st";
    public static final String SERVER_ST_ALT = "st";
    public static final String SERVER_ST_OTHER = "st";
    public static final String REGION_FR = "FR";
    public static final String REGION_ES = "ES";
    public static final String REGION_ID = "ID";
    public static final String REGION_IT = "IT";
    public static final String REGION_GB = "GB";

    /**
     * Shared preset beans; the copy methods below return their clones instead of these instances.
     */
    public static final ServerBean CN_SERVER = new ServerBean(REGION_CN_LOWER, REGION_CN_UPPER, "");

    /**
     * The TW, HK and KR presets pass the same lowercase sg string as the SG preset as their first
     * argument and differ only in the second.
     */
    public static final ServerBean TW_SERVER = new ServerBean(REGION_SG, REGION_TW_UPPER, "");

    public static final ServerBean HK_SERVER = new ServerBean(REGION_SG, REGION_HK_UPPER, "");

    public static final ServerBean SG_SERVER = new ServerBean(REGION_SG, REGION_SG_UPPER, "");

    /**
     * The India preset passes i2, not in, as its first argument.
     */
    public static final ServerBean IN_SERVER = new ServerBean(REGION_I2, REGION_IN_UPPER, "");

    public static final ServerBean US_SERVER = new ServerBean(REGION_US_LOWER, REGION_US_UPPER, "");

    public static final ServerBean DE_SERVER = new ServerBean(REGION_DE_LOWER, REGION_DE_UPPER, "");

    public static final ServerBean KR_SERVER = new ServerBean(REGION_SG, REGION_KR_UPPER, "");
    public static final ServerBean RU_SERVER = new ServerBean(REGION_RU_LOWER, REGION_RU_UPPER, "");
    /**
     * The ST preset is built from "st" in both string positions.
     */
    public static final ServerBean ST_SERVER = new ServerBean(SERVER_ST, SERVER_ST_OTHER, "");

    public static boolean isTaiwan(ServerBean serverBean) {
        return matchesCountry(serverBean, REGION_TW_UPPER);
    }

    public static boolean isUk(ServerBean serverBean) {
        return matchesCountry(serverBean, REGION_GB);
    }

    /**
     * Casts the result of clone() to ServerBean, so callers receive what clone() produces rather
     * than the CN_SERVER field; every copy method follows this pattern.
     */
    public static ServerBean copyCnServer() {
        return (ServerBean) CN_SERVER.clone();
    }

    public static ServerBean copyDeServer() {
        return (ServerBean) DE_SERVER.clone();
    }

    public static ServerBean copyHkServer() {
        return (ServerBean) HK_SERVER.clone();
    }

    public static ServerBean copyInServer() {
        return (ServerBean) IN_SERVER.clone();
    }

    public static ServerBean copyKrServer() {
        return (ServerBean) KR_SERVER.clone();
    }

    public static ServerBean copyRuServer() {
        return (ServerBean) RU_SERVER.clone();
    }

    public static ServerBean copySgServer() {
        return (ServerBean) SG_SERVER.clone();
    }

    public static ServerBean copyStServer() {
        return (ServerBean) ST_SERVER.clone();
    }

    public static ServerBean copyTwServer() {
        return (ServerBean) TW_SERVER.clone();
    }

    public static ServerBean copyUsServer() {
        return (ServerBean) US_SERVER.clone();
    }

    public static boolean isUs(ServerBean serverBean) {
        return matchesCountry(serverBean, REGION_US_UPPER);
    }

    /**
     * Checks serverCode, while isUs above checks countryCode; both ignore case.
     */
    public static boolean hasUsCode(ServerBean serverBean) {
        return matchesCode(serverBean, REGION_US_LOWER);
    }

    public static boolean isChina(ServerBean serverBean) {
        return matchesCountry(serverBean, REGION_CN_UPPER);
    }

    /**
     * TextUtils.equals is null-safe and case-sensitive, so a serverCode of "DE" fails here but
     * passes isDeCode, and a null serverCode gives false.
     */
    public static boolean isDeCodeExact(ServerBean serverBean) {
        return serverBean != null && TextUtils.equals(serverBean.serverCode, REGION_DE_LOWER);
    }

    public static boolean isDeCode(ServerBean serverBean) {
        return matchesCode(serverBean, REGION_DE_LOWER);
    }

    /**
     * Calls equalsIgnoreCase on the expected value so a null countryCode gives false instead of
     * throwing; for example, expected "US" matches a countryCode of "us" or "Us".
     */
    public static boolean matchesCountry(ServerBean serverBean, String expected) {
        return serverBean != null && expected != null && expected.equalsIgnoreCase(serverBean.countryCode);
    }

    /**
     * Same rules as matchesCountry, applied to serverCode; expected "sg" matches a serverCode of
     * "SG".
     */
    public static boolean matchesCode(ServerBean serverBean, String expected) {
        return serverBean != null && expected != null && expected.equalsIgnoreCase(serverBean.serverCode);
    }

    public static boolean isIndia(ServerBean serverBean) {
        return matchesCountry(serverBean, REGION_IN_UPPER);
    }

    /**
     * Matches the i2 server code passed to the India preset, not the in country code.
     */
    public static boolean isI2(ServerBean serverBean) {
        return matchesCode(serverBean, REGION_I2);
    }

    /**
     * A null bean is not overseas; any other bean whose countryCode is neither CN nor st counts as
     * overseas, including one with an empty or unknown countryCode.
     */
    public static boolean isOverseas(ServerBean serverBean) {
        return serverBean != null && !isChina(serverBean) && !isSt(serverBean);
    }

    public static boolean isKorea(ServerBean serverBean) {
        return matchesCountry(serverBean, REGION_KR_UPPER);
    }

    public static boolean isRussia(ServerBean serverBean) {
        return matchesCountry(serverBean, REGION_RU_UPPER);
    }

    public static boolean isRuCode(ServerBean serverBean) {
        return matchesCode(serverBean, REGION_RU_LOWER);
    }

    public static boolean isSingapore(ServerBean serverBean) {
        return matchesCountry(serverBean, REGION_SG_UPPER);
    }

    public static boolean isSgCode(ServerBean serverBean) {
        return matchesCode(serverBean, REGION_SG);
    }

    public static boolean isSt(ServerBean serverBean) {
        return matchesCountry(serverBean, SERVER_ST);
    }
}
