/*
 * Builds a dash-separated string describing the device, OS, app build, server region, device id
 * and user, then percent-encodes any character outside printable ASCII and caches the result.
 * Every read and write of the cache goes through LOCK, so the string is built once and reused
 * until clearCache forces the next buildDeviceInfo call to rebuild it. The ASCII helpers decide
 * which characters are kept as they are and which are URL-encoded.
 */
package app.json;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import app.server.ServerRegionFacade;
import app.util5.Codec;
import appinfo.AppContext;
import sysinfo.SystemInfo;
import crypto.Encryptor;
import channel.AppChannel;
import login.AccountManager2;

import java.net.URLEncoder;

public class UserAgentUtil {
    public static final String EMPTY = "";
    public static final String PRODUCT_NAME = "SmartHome";
    public static final Object LOCK = new Object();
    /**
     * Written only while holding LOCK; null means the next buildDeviceInfo call rebuilds the
     * string.
     */
    public static volatile String cachedDeviceInfo;

    public UserAgentUtil() {
    }

    public static boolean isAllAscii(String text) {
        // Null or empty text counts as all ASCII, so urlEncodeNonAscii has nothing to encode.
        if (TextUtils.isEmpty(text)) {
            return true;
        } else {
            int length = text.length();

            for(int i = 0; i < length; ++i) {
                if (!isPrintableAscii(text.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean isPrintableAscii(char c) {
        // Accepts codes 32 through 126, space through tilde; tab, newline and DEL (127) count as
        // non-printable.
        return c > 31 && c < 127;
    }

    public static String urlEncodeNonAscii(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else if (isAllAscii(text)) {
            return text;
        } else {
            try {
                StringBuilder builder = new StringBuilder(text.length());
                int length = text.length();

                for(int i = 0; i < length; ++i) {
                    char c = text.charAt(i);
                    if (!isPrintableAscii(c)) {
                        // A surrogate pair is encoded together as one character; a lone
                        // surrogate has no UTF-8 form, and the encoder replaces it, commonly with
                        // "?".
                        if (Character.isHighSurrogate(c) && i + 1 < length && Character.isLowSurrogate(text.charAt(i + 1))) {
                            builder.append(URLEncoder.encode(text.substring(i, i + 2), "UTF-8"));
                            ++i;
                        } else {
                            // Each non-printable character is encoded on its own as UTF-8, for
                            // example é (U+00E9) becomes "%C3%A9" and a tab becomes "%09".
                            builder.append(URLEncoder.encode(c + "", "UTF-8"));
                        }
                    } else {
                        builder.append(c);
                    }
                }

                return builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return text;
            }
        }
    }

    public static void clearCache() {
        synchronized(LOCK) {
            cachedDeviceInfo = null;
        }
    }

    public static String getAbiBits() {
        // Maps abi type -1, 0, 1 and 2 to "0", "32And64", "32" and "64"; any other value also
        // gives "0".
        if (AppContext.getAbiType() == -1) {
            return "0";
        } else if (AppContext.getAbiType() == 0) {
            return "32And64";
        } else if (AppContext.getAbiType() == 1) {
            return "32";
        } else {
            return AppContext.getAbiType() == 2 ? "64" : "0";
        }
    }

    // Builds the dash-separated device and app description once and caches it until clearCache().
    public static String buildDeviceInfo(Context context) {
        synchronized(LOCK) {
            if (cachedDeviceInfo == null) {
                // This flag picks which device name variant is used and whether the device id goes
                // through Encryptor.encrypt or Codec.encode.
                boolean flag = ServerRegionFacade.hasContextFlagT(context);

                String deviceId = SystemInfo.getInstance().getDeviceId(context);
                ServerBean server = ServerRegionFacade.getCurrentServer(context);
                // With no current server the field is empty, which leaves two dashes in a row in
                // the result.
                String serverCode = server != null ? server.serverCode : "";
                StringBuilder builder = new StringBuilder();
                // Hyphens are removed from each of these values so that dashes in this part of the
                // string only separate fields. The finished string has fourteen fields: platform,
                // OS version, app version, model, build number, brand, device name, server code,
                // device id, user id, product name, build type, channel and ABI bits.
                builder.append(SystemInfo.getInstance().getPlatform().replace("-", "")).append("-");
                builder.append(SystemInfo.getInstance().getOsVersion().replace("-", "")).append("-");
                builder.append(SystemInfo.getInstance().getAppVersion(context).replace("-", "")).append("-");
                builder.append(SystemInfo.getInstance().getDeviceModel().replace("-", "")).append("-");
                builder.append(SystemInfo.getInstance().getBuildNumber().replace("-", "")).append("-");
                builder.append(SystemInfo.getInstance().getBrand().replace("-", "")).append("-");
                builder.append(SystemInfo.getInstance().getDeviceName(context, flag).replace("-", "")).append("-");
                builder.append(serverCode.replace("-", "")).append("-");
                builder.append((flag?Encryptor.encrypt(deviceId):Codec.encode(deviceId)).replace("-", "")).append("-");

                builder.append(Codec.encode(AccountManager2.getInstance().getUserId())).append("-");
                builder.append("SmartHome").append("-");
                builder.append(AppContext.getBuildType()).append("-");
                builder.append(AppChannel.getChannel(context)).append("-");
                builder.append(getAbiBits());
                // The whole string is encoded after joining; dashes are printable and survive,
                // while a non-ASCII device name or brand becomes percent-encoded.
                cachedDeviceInfo = urlEncodeNonAscii(builder.toString());
            }

            return cachedDeviceInfo;
        }
    }
}
