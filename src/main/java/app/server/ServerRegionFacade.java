/*
 * Gives callers one static entry point for server-region questions. The bean-based checks and the
 * preset getters hand their argument straight to ServerRegions; the context-based flag checks and
 * the current-server lookup go to the ServerManager singleton; the server key comes from the
 * ServerKeyResolver singleton. The class keeps no state of its own. The one method with branching
 * of its own is selectRegionValue, which picks a per-region string from a JSON object keyed by
 * region; selectRegionValueOrDefault builds on it by falling back to the "cn" entry.
 */
package app.server;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import androidx.annotation.Nullable;
import app.manager.ServerManager;
import app.settings.ServerKeyResolver;

import org.json.JSONObject;

public class ServerRegionFacade {
    public static final String TAG = "ServerCompact";
    public static final String REGION_CN = "cn";
    public static final String REGION_SG = "sg";
    public static final String REGION_US = "us";
    public static final String REGION_DE = "de";
    public static final String REGION_RU = "ru";
    public static final String REGION_IN = "in";

    /**
     * True for a non-null bean whose countryCode is neither CN nor st, compared ignoring case; a
     * null bean gives false.
     */
    public static boolean isOverseas(ServerBean serverBean) {
        return ServerRegions.isOverseas(serverBean);
    }

    /**
     * Each hasContextFlag method passes the Context to the ServerManager singleton's method of the
     * same name and returns its answer unchanged.
     */
    public static boolean hasContextFlagB(Context context) {
        return ServerManager.getInstance().hasContextFlagB(context);
    }

    public static boolean isKorea(ServerBean serverBean) {
        return ServerRegions.isKorea(serverBean);
    }

    public static boolean hasContextFlagD(Context context) {
        return ServerManager.getInstance().hasContextFlagD(context);
    }

    public static boolean isRussia(ServerBean serverBean) {
        return ServerRegions.isRussia(serverBean);
    }

    /**
     * Tests serverCode against "ru" ignoring case, while isRussia tests countryCode against "RU".
     */
    public static boolean isRussianCode(ServerBean serverBean) {
        return ServerRegions.isRuCode(serverBean);
    }

    public static boolean hasContextFlagG(Context context) {
        return ServerManager.getInstance().hasContextFlagG(context);
    }

    public static boolean isSingapore(ServerBean serverBean) {
        return ServerRegions.isSingapore(serverBean);
    }

    /**
     * Tests serverCode against "sg", while isSingapore tests countryCode against "SG"; a bean with
     * countryCode TW and serverCode sg passes this but not isSingapore.
     */
    public static boolean isSingaporeCode(ServerBean serverBean) {
        return ServerRegions.isSgCode(serverBean);
    }

    public static boolean hasContextFlagJ(Context context) {
        return ServerManager.getInstance().hasContextFlagJ(context);
    }

    /**
     * Compares countryCode, not serverCode, with "st" ignoring case.
     */
    public static boolean isSt(ServerBean serverBean) {
        return ServerRegions.isSt(serverBean);
    }

    public static boolean hasContextFlagL(Context context) {
        return ServerManager.getInstance().hasContextFlagL(context);
    }

    public static boolean isTaiwan(ServerBean serverBean) {
        return ServerRegions.isTaiwan(serverBean);
    }

    public static boolean hasContextFlagN(Context context) {
        return ServerManager.getInstance().hasContextFlagN(context);
    }

    public static boolean isUk(ServerBean serverBean) {
        return ServerRegions.isUk(serverBean);
    }

    /**
     * Each getter returns what clone() produces for the matching preset in ServerRegions rather
     * than the shared preset field itself.
     */
    public static ServerBean getCnServer() {
        return ServerRegions.copyCnServer();
    }

    public static ServerBean getDeServer() {
        return ServerRegions.copyDeServer();
    }

    public static ServerBean getHkServer() {
        return ServerRegions.copyHkServer();
    }

    public static ServerBean getInServer() {
        return ServerRegions.copyInServer();
    }

    public static ServerBean getKrServer() {
        return ServerRegions.copyKrServer();
    }

    public static ServerBean getRuServer() {
        return ServerRegions.copyRuServer();
    }

    public static ServerBean getSgServer() {
        return ServerRegions.copySgServer();
    }

    public static ServerBean getStServer() {
        return ServerRegions.copyStServer();
    }

    public static ServerBean getTwServer() {
        return ServerRegions.copyTwServer();
    }

    public static ServerBean getUsServer() {
        return ServerRegions.copyUsServer();
    }

    public static String serverKey(ServerBean serverBean) {
        return ServerKeyResolver.getInstance().getServerKey(serverBean);
    }

    /**
     * May return null, so callers must handle the case where no current server is available.
     */
    @Nullable
    public static ServerBean getCurrentServer(Context context) {
        return ServerManager.getInstance().getCurrentServer(context);
    }

    /**
     * Branch order decides the key: CN or st first, then SG, US, an exact serverCode of de, RU and
     * IN. A null regionValues gives an empty string, and optString gives an empty string for a
     * missing key. Example: a bean with countryCode IN reads the "in" entry.
     */
    public static String selectRegionValue(ServerBean serverBean, JSONObject regionValues) {
        if (regionValues == null) {
            return "";
        }
        // A countryCode of CN or of st both read the cn entry; isStServer tests for CN and isSt
        // for st.
        if (isStServer(serverBean) || isSt(serverBean)) {
            return regionValues.optString("cn");
        } else if (isSingapore(serverBean)) {
            return regionValues.optString("sg");
        } else {
            if (isUsServer(serverBean)) {
                return regionValues.optString("us");
            }
            // Germany is matched on an exact, case-sensitive serverCode of "de", unlike the
            // neighbouring branches, which compare countryCode ignoring case.
            if (isGermany(serverBean)) {
                return regionValues.optString("de");
            }
            if (isRussia(serverBean)) {
                return regionValues.optString("ru");
            }
            if (isIndia(serverBean)) {
                return regionValues.optString("in");
            }
            // No matching region, including a null bean, ends here with an empty string.
            return "";
        }
    }

    /**
     * Falls back to the cn entry whenever the region lookup gives an empty string, whether the key
     * is absent or holds an empty value. Example: a bean with countryCode TW and
     * {"cn":"a","sg":"b"} gets "" from selectRegionValue, then "a" here; a null result gives "".
     */
    public static String selectRegionValueOrDefault(ServerBean serverBean, JSONObject result) {
        String value = selectRegionValue(serverBean, result);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }else if (result != null) {
            value = result.optString("cn");
        }
        // This guard means the method never returns null.
        if (value == null) {
            return "";
        }
        return value;
    }

    public static boolean hasContextFlagO(Context context) {
        return ServerManager.getInstance().hasContextFlagO(context);
    }

    public static boolean isUsServer(ServerBean serverBean) {
        return ServerRegions.isUs(serverBean);
    }

    public static boolean hasUsCode(ServerBean serverBean) {
        return ServerRegions.hasUsCode(serverBean);
    }

    public static boolean hasContextFlagR(Context context) {
        return ServerManager.getInstance().hasContextFlagR(context);
    }

    /**
     * Tests countryCode CN ignoring case; a countryCode of st is tested by isSt instead.
     */
    public static boolean isStServer(ServerBean serverBean) {
        return ServerRegions.isChina(serverBean);
    }

    public static boolean hasContextFlagT(Context context) {
        return ServerManager.getInstance().hasContextFlagT(context);
    }

    /**
     * Case-sensitive comparison, so a serverCode of "DE" does not match; ServerRegions.isDeCode is
     * the case-insensitive variant.
     */
    public static boolean isGermany(ServerBean serverBean) {
        return ServerRegions.isDeCodeExact(serverBean);
    }

    /**
     * Same test as isRussianCode: serverCode equal to "ru" ignoring case.
     */
    public static boolean isRussiaServer(ServerBean serverBean) {
        return ServerRegions.isRuCode(serverBean);
    }

    public static boolean hasContextFlagW(Context context) {
        return ServerManager.getInstance().hasContextFlagW(context);
    }

    public static boolean isIndia(ServerBean serverBean) {
        return ServerRegions.isIndia(serverBean);
    }

    /**
     * Tests serverCode against "i2" ignoring case, while isIndia tests countryCode against "IN".
     */
    public static boolean isIndiaCode(ServerBean serverBean) {
        return ServerRegions.isI2(serverBean);
    }

    public static boolean hasContextFlagZ(Context context) {
        return ServerManager.getInstance().hasContextFlagZ(context);
    }
}
