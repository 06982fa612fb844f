/*
 * Formats provisioning progress as bracketed lines and sends each through emit. In debug builds
 * emit writes the line to logcat under the tag KLCF. In every build it hands the tag and message
 * to the held Provisioner's storeConfig. logConfig writes its version header only while
 * configLogged is false, then sets it, so later calls are skipped.
 */
package provision.config;

import android.util.Log;

import androidx.annotation.Keep;
import app.env.AppContext;
import provision.core.ProvisionerHolder;

@Keep
public class ConfigLog {
    public static final int LOG_VERSION = 2;
    public static boolean configLogged;
    public static final String DOING_PREFIX = "[doing]";


    public static void logConfig(String version) {
        if (!configLogged) {
            emit(LogTag.TAG_LOG_CONFIG, String.format("[os=1][log_version=%d][app_version=%s]", LOG_VERSION, version));
            configLogged = true;
        }
    }

    public static void logDoing(String tag, String format, Object... args) {
        String message;

        // With no args the format is used verbatim, so a '%' in a plain message is not parsed as a
        // specifier.
        if (args != null && args.length > 0) {

            message = String.format(format, args);
        } else {

            message = format;
        }

        emit(tag, DOING_PREFIX + message);
    }

    public static void logFinish(ConfigResult result, String step) {

        // For ScanTimeOut and step "scan", this gives "[finish=7][step=scan] " followed by that
        // result's message.
        String format = String.format("[%s=%d][step=%s] %s", ConfigStep.FINISH, result.getCode(), step, result.getMessage());
        emit(LogTag.TAG_COMMON, format);
    }

    public static void logStart(String step, String model) {
        // The step text follows the brackets, for example "[start][model=m1]scan".
        String message = String.format("[%s][model=%s]%s", ConfigStep.START, model, step);
        emit(LogTag.TAG_COMMON, message);
    }

    public static void emit(String tag, String message) {
        if (AppContext.isDebug()) {
            Log.d("KLCF", tag + "=>" + message);
        }

        ProvisionerHolder.getInstance().storeConfig(tag, message);
    }

}
