/*
 * Fetches the online tag policy for a model in a background mission and caches it in two
 * SharedPreferences files. One file holds the three boolean flags under keys "<model>_supportBind"
 * and the like; the other holds the bind-picture set as Gson JSON keyed by the bare model. After a
 * successful fetch the picture URLs are preloaded into Glide's disk cache. The getSupport* readers
 * default to true when nothing is cached. requestPolicyIfNeeded limits fetches of both models to
 * one per day, using a timestamp kept in a third preferences file.
 */
package com.xiaomi.finddevice.coreserver.business.status;

import android.content.Context;
import android.content.SharedPreferences;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.google.gson.Gson;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTask;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTaskMission;
import com.xiaomi.finddevice.protocol.ThingsBindPictures;
import com.xiaomi.finddevice.protocol.ThingsPolicyInfo;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import finddevice.FindExecutor;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import app.proxy.Logger;

/**
 * 标签线上策略配置（是否支持绑定等）
 *
 */
public class ThingsPolicyBusiness {
    private static final String TAG = "ThingsPolicyBusiness";

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ThingsPolicyBusiness instance;
    /**
     * 单例获取
     */
    public static ThingsPolicyBusiness getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ThingsPolicyBusiness.class) {
                if (instance == null) {
                    instance = new ThingsPolicyBusiness();
                }
            }
        }
        return instance;
    }
    /**
     * 这里 model 直接写死
     */
    private static final String TAG_MODEL = "miwls.fitting.p99cn";

    /**
     * The UWB model's policy is stored under its own key prefix, separate from the default
     * model's.
     */
    private static final String TAG_MODEL_UWB = "miwls.fitting.p99ucn";
    private static final String LAST_REQUEST_TIME_KEY = "things_policy_last_request_time";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, small enough for int arithmetic before widening to long.
     */
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000; // 1天的毫秒数

    /**
     * 从网络更新标签的 policy
     */
    public void getThingsPolicy(final TagResListener listener) {
        // Only the default model is refreshed here, and the listener receives that model's result.
        this.getThingsPolicy(TAG_MODEL, listener);
    }
    /**
     * 从网络更新标签的 policy（同时更新默认和 UWB 版本）
     */
    public void getThingsPolicy() {
        // Each model is fetched in its own mission with no listener, so neither fetch reports
        // completion.
        this.getThingsPolicy(TAG_MODEL, null);
        this.getThingsPolicy(TAG_MODEL_UWB, null);
    }
    /**
     * 从网络更新标签的 policy
     * @param model 标签型号，区分默认和 UWB 版本
     */
    public void getThingsPolicy(final String model, final TagResListener listener) {
        Logger.info(TAG, "getThingsPolicy:" + model);

        CoreServer.getInstance()
            .executeMission(
                new SingleTaskMission(
                        new SingleTask() {
                            @Override
                            public void runWhitOutFinish() {
                                // A new CloudApi is created for each fetch and released in the
                                // finally block, on both success and exception.
                                CloudApi cloudApi =
                                        CloudApi.create(
                                                Application.getCurrent(),
                                                DeviceTypeBasedFactory.getDeviceCredentialManager(
                                                        Application.getCurrent()));
                                try {
                                    ThingsPolicyInfo thingsPolicyInfo = cloudApi.getThingsPolicyInfo(model);
                                    // A null response skips saving and preloading, so earlier
                                    // cached values stay, but the listener is still told null, the
                                    // same as a failure.
                                    if (thingsPolicyInfo != null) {
                                        save(Application.getCurrent(), model, thingsPolicyInfo);
                                        preloadThingsBindPictures(
                                                Application.getCurrent(),
                                                thingsPolicyInfo.getThingsBindPictures());
                                    }
                                    if (listener != null) listener.onLoadFinish(thingsPolicyInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Failures also reach the listener as null, so a caller cannot
                                    // tell a failed request from an empty response.
                                    if (listener != null) listener.onLoadFinish(null);
                                    Logger.error(TAG, "ThingsPolicyBusiness.getThingsPolicy: " + e);
                                } finally {
                                    cloudApi.release();
                                }
                            }
                        },
                        null,
                        "getThingsPolicy"));
    }

    private static final String PREF_BOOL = "things_policy_bool_pref";
    private static final String PREF_PIC = "things_policy_pic_pref";

    private ThingsPolicyBusiness() {}

    private SharedPreferences getBoolSp(Context context) {
        return context.getSharedPreferences(PREF_BOOL, Context.MODE_PRIVATE);
    }

    private SharedPreferences getPicSp(Context context) {
        return context.getSharedPreferences(PREF_PIC, Context.MODE_PRIVATE);
    }

    /**
     * Only the two policy files are cleared; the daily request timestamp is kept, so
     * requestPolicyIfNeeded still waits out the current day.
     */
    public void clearCache(Context context) {
        getBoolSp(context).edit().clear().apply();
        getPicSp(context).edit().clear().apply();
    }

    /**
     * True if any one of the three flags or the picture entry exists; for model "m" the flag keys
     * are "m_supportBind", "m_supportIntoDetailPage" and "m_supportOtherTip".
     */
    public boolean hasCached(Context context, String model) {
        boolean cachePolicy =
                getBoolSp(context).contains(model + "_supportBind")
                        || getBoolSp(context).contains(model + "_supportIntoDetailPage")
                        || getBoolSp(context).contains(model + "_supportOtherTip");
        boolean cachedPicture = getPicSp(context).contains(model);

        return cachePolicy || cachedPicture;
    }

    public boolean getSupportBind(Context context, String model) {
        // Defaults to true, so a model with no saved policy is treated as supporting binding.
        return getBoolSp(context).getBoolean(model + "_supportBind", true);
    }

    public boolean getSupportIntoDetailPage(Context context, String model) {
        return getBoolSp(context).getBoolean(model + "_supportIntoDetailPage", true);
    }

    public boolean getSupportOtherTip(Context context, String model) {
        return getBoolSp(context).getBoolean(model + "_supportOtherTip", true);
    }

    public ThingsBindPictures getPictures(Context context, String model) {
        // Returns null both when nothing is stored and when the stored JSON fails to parse; parse
        // errors are logged, not thrown.
        String json = getPicSp(context).getString(model, null);
        ThingsBindPictures thingsBindPictures = null;
        try {
            if (json != null) {
                thingsBindPictures = new Gson().fromJson(json, ThingsBindPictures.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG + ".getPictures: json is not valid");
        }
        return thingsBindPictures;
    }

    public void save(Context context, String model, ThingsPolicyInfo thingsPolicyInfo) {
        // A null policy leaves any existing cache for the model untouched.
        if (thingsPolicyInfo == null) {
            return;
        }
        Logger.info(
                String.format(
                        "save() called, model=%s, supportBind=%s, supportIntoDetailPage=%s,"
                                + " supportOtherTip=%s",
                        model,
                        thingsPolicyInfo.getSupportBind(),
                        thingsPolicyInfo.getSupportIntoDetailPage(),
                        thingsPolicyInfo.getSupportOtherTip()));
        // The flags and the pictures are written with two separate apply calls on different files,
        // so a reader between them can see new flags alongside old pictures.
        getBoolSp(context)
                .edit()
                .putBoolean(model + "_supportBind", thingsPolicyInfo.getSupportBind())
                .putBoolean(
                        model + "_supportIntoDetailPage",
                        thingsPolicyInfo.getSupportIntoDetailPage())
                .putBoolean(model + "_supportOtherTip", thingsPolicyInfo.getSupportOtherTip())
                .apply();
        // Gson writes a null picture set as the text "null", which still creates the entry, so
        // hasCached returns true while getPictures parses it back to null.
        String json = new Gson().toJson(thingsPolicyInfo.getThingsBindPictures());

        getPicSp(context).edit().putString(model, json).apply();
    }

    private static void preloadThingsBindPictures(
            Context context, ThingsBindPictures thingsBindPictures) {
        if (thingsBindPictures == null) {
            return;
        }

        // The six URLs are preloaded in this fixed order; null or empty entries are skipped below.
        String[] urls = {
            thingsBindPictures.getDiscover(), thingsBindPictures.getBinding(),
                thingsBindPictures.getBindFail(), thingsBindPictures.getSearch(),
                thingsBindPictures.getSearchDark(), thingsBindPictures.getUwbSearch()
        };

        for (String url : urls) {
            if (url == null || url.isEmpty()) continue;
            // downloadOnly with DiskCacheStrategy.DATA stores the original downloaded bytes on
            // disk, and preload starts the request without any view target.
            Glide
                    .with(context)
                    .downloadOnly()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .listener(
                            new RequestListener<File>() {
                                // Returning false leaves failure handling to Glide; failures are
                                // not logged here.
                                @Override
                                public boolean onLoadFailed(
                                        @Nullable GlideException e,
                                        @Nullable Object model,
                                        @NonNull Target<File> target,
                                        boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(
                                        @NonNull File resource,
                                        @NonNull Object model,
                                        Target<File> target,
                                        @NonNull DataSource dataSource,
                                        boolean isFirstResource) {
                                    // Only logs where the file came from; each branch returns the
                                    // same result.
                                    if (dataSource == DataSource.DATA_DISK_CACHE) {
                                        Logger.debug(TAG, "preloadThingsBindPictures", "图片来自磁盘缓存");
                                    } else if (dataSource == DataSource.MEMORY_CACHE) {
                                        Logger.debug(TAG, "preloadThingsBindPictures", "图片来自内存缓存");
                                    } else if (dataSource == DataSource.REMOTE) {
                                        Logger.debug(TAG, "preloadThingsBindPictures", "图片来自网络下载");
                                    } else if (dataSource == DataSource.LOCAL) {
                                        Logger.debug(TAG, "preloadThingsBindPictures", "图片来自本地文件");
                                    } else {
                                        Logger.debug(TAG, "preloadThingsBindPictures", "图片来源：" + dataSource);
                                    }
                                    return false; // 这里返回false让Glide继续处理资源的展示
                                }
                            })
                    .preload();
        }
    }

    /**
     * 每天只请求一次标签策略
     */
    public void requestPolicyIfNeeded(Context context) {
        // The timestamp read and the fetch start run on the foreground executor, not the caller's
        // thread.
        FindExecutor.getForeground().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences("things_policy_request_pref", Context.MODE_PRIVATE);
                // A default of 0 makes the first call fetch, since now − 0 exceeds one day.
                long lastRequestTime = prefs.getLong(LAST_REQUEST_TIME_KEY, 0);
                long now = System.currentTimeMillis();

                // 每天请求一次
                if (now - lastRequestTime > ONE_DAY_MS) {
                    // With the last request at 10:00 and now 09:00 next day, the gap is 23 h, so
                    // no fetch. The timestamp is written right after the missions are handed off,
                    // so a fetch that later fails still uses up the day.
                    getThingsPolicy();
                    prefs.edit().putLong(LAST_REQUEST_TIME_KEY, now).apply();
                } else {
                    Logger.info(TAG, "requestPolicyIfNeeded: already requested within 1 day for model");
                }
            }
        });
    }

    /**
     * onLoadFinish is called from inside the mission's task, on whatever thread runs it, with the
     * fetched policy or null.
     */
    public interface TagResListener {
        /**
         * 标签 policy 加载完成，失败时为 null
         */
        void onLoadFinish(ThingsPolicyInfo thingsPolicyInfo);
    }
}
