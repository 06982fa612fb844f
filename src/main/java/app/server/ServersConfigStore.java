/*
 * Locates and persists a per-locale servers configuration as text. Reads look first for a bundled
 * asset under server_config named by the lowercased locale code, then for one named by the
 * normalized language, and only then for a previously saved file in the app cache directory;
 * hasServersConfig checks just the two asset paths. saveServersConfig writes to the cache path
 * from getConfigPath, keeping a .bak copy of any earlier file to restore if the write fails.
 */
package app.server;

import android.content.Context;
import android.text.TextUtils;

import app.env.AppContext;
import files.FileUtils;
import app.json.LocaleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class ServersConfigStore {
    public static final String CONFIG_DIR = "server_config";
    public static final String TAG = "ServersConfig";

    /**
     * Returns true if either asset has non-empty text; the cache copy written by saveServersConfig
     * is not consulted here, so a saved config alone still gives false.
     */
    public static boolean hasServersConfig(Context context, Locale locale) {
        String folderPrefix = CONFIG_DIR + File.separator;
        if (!TextUtils.isEmpty(FileUtils.readAssetText(context, folderPrefix + LocaleUtil.getLocaleCode(locale).toLowerCase() + ".json"))) {
            return true;
        }
        return !TextUtils.isEmpty(FileUtils.readAssetText(context, folderPrefix + normalizeLanguage(locale.getLanguage().toLowerCase()) + ".json"));
    }

    public static String readServersConfig(Context context, Locale locale) {
        String folderPrefix = CONFIG_DIR + File.separator;
        String result = FileUtils.readAssetText(context, folderPrefix + LocaleUtil.getLocaleCode(locale).toLowerCase() + ".json");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = FileUtils.readAssetText(context, folderPrefix + normalizeLanguage(locale.getLanguage().toLowerCase()) + ".json");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        // The cache fallback has no .json suffix and matches the path getConfigPath builds for
        // saveServersConfig when it is given the same locale code.
        return FileUtils.readTextFileSafe(getConfigPath(context, LocaleUtil.getLocaleCode(locale).toLowerCase()));
    }

    /**
     * Lowercases the locale so saves and reads agree on the file name; for example, "zh_CN" maps
     * to the cache directory path ending in server_config/zh_cn.
     */
    public static String getConfigPath(Context context, String locale) {
        return context.getCacheDir().getPath() + File.separator + CONFIG_DIR + File.separator + locale.toLowerCase();
    }

    /**
     * Maps the legacy ISO 639 codes that java.util.Locale can report for Hebrew, Yiddish and
     * Indonesian to their current forms, so the lookup tries he.json, yi.json or id.json; any
     * other language passes through unchanged.
     */
    public static String normalizeLanguage(String language) {
        if (TextUtils.equals("iw", language)) {
            return "he";
        }
        if (TextUtils.equals("ji", language)) {
            return "yi";
        }
        if (TextUtils.equals("in", language)) {
            return "id";
        }
        return language;
    }

    public static boolean saveServersConfig(Context context, String locale, String config) {
        OutputStreamWriter osw = null;
        File configFile = null;
        File bakFile = null;
        try {
            String configPath = getConfigPath(context, locale);
            configFile = new File(configPath);
            // An existing file is moved aside to .bak before writing, so the old config can be put
            // back if the write fails.
            if (configFile.exists()) {
                bakFile = new File(configPath + ".bak");
                configFile.renameTo(bakFile);
            } else {
                FileUtils.ensureFile(configPath);
            }
            try {
                // The writer uses the platform default charset.
                osw = new OutputStreamWriter(new FileOutputStream(configFile));
                osw.write(config, 0, config.length());
                if (bakFile != null) {
                    // deleteOnExit removes the backup only when the process exits, so it stays on
                    // disk until then.
                    bakFile.deleteOnExit();
                }
            } finally {
                if (osw != null) {
                    // Closing runs before the true return, so an error while flushing on close
                    // makes the method return false.
                    osw.close();
                }
            }
            return true;
        } catch (Exception e) {
            if (AppContext.isDebug()) {
                e.printStackTrace();
            }
            // On failure, the partial file is deleted and the backup is renamed
            // back over it, when a backup exists.
            try {
                if (configFile != null) {
                    configFile.delete();
                }
                if (!(bakFile == null || configFile == null)) {
                    bakFile.renameTo(configFile);
                }
            } catch (Exception e1) {
                if (AppContext.isDebug()) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }
}
