/*
 * Keeps a fixed map from model names to integer codes, filled once when the class loads, and
 * reports whether a given model is in it.
 */
package app.device;

import android.text.TextUtils;

import java.util.HashMap;

import app.proxy.Logger;

public class TagUtil {

    public static final String LOG_TAG = "TagUtil";

    // 机型列表
    public static final HashMap<String, Integer> MODEL_PIDS = new HashMap<>();

    // 使用static代码块进行初始化，确保类加载时完成初始化
    static {
        MODEL_PIDS.put("miwls.fitting.p99cn",   0x71B0);
        MODEL_PIDS.put("miwls.fitting.p99ucn",  0x71B1);
    }


    public static boolean isSupportedModel(String model) {
        if (TextUtils.isEmpty(model)) {
            Logger.info(LOG_TAG, "model is empty");
            return false;
        }

        // Only the presence of the key matters; the mapped values are not consulted here.
        return MODEL_PIDS.containsKey(model);
    }

    public static void logModels() {
        Logger.info(LOG_TAG, "TAG_MODELS=" + TagUtil.MODEL_PIDS);
    }

}
