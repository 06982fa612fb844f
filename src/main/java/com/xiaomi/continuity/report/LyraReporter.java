/*
 * Sends tracking events through a WeltaRaManager obtained from the application context.
 * getInstance lazily creates one shared reporter under a class-level lock, refusing a null context
 * or empty report name. track then forwards each event name and bundle to that service. reportName
 * is only validated, never stored.
 */
package com.xiaomi.continuity.report;

import static com.xiaomi.continuity.report.ReportConstants.LOG_TAG_PREFIX;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.continuity.weltara.WeltaRaManager;
import com.xiaomi.continuity.weltara.utils.Log;

public class LyraReporter {

    /**
     * logcat前缀使用的 tag
     */
    public static final String LOG_TAG = LOG_TAG_PREFIX + LyraReporter.class.getSimpleName();

    /**
     * LyraReporter 实例，整个进程中只创建一份
     */
    public static LyraReporter sInstance = null;

    public WeltaRaManager mService = null;

    /**
     * 类初始化时获取的包名与 context 信息
     */
    public String mPackageName;
    public Context mContext;

    /**
     * 初始化
     */
    public static synchronized LyraReporter getInstance(Context context, String reportName) {

        // Returns null without creating the instance, so callers must null-check the result.
        if (context == null || TextUtils.isEmpty(reportName)) {
            Log.e(LOG_TAG, "can't init LyraReport fail.");
            return null;
        }

        // Later calls get the first instance even when passed a different context or name.
        if (sInstance == null) {
            sInstance = new LyraReporter(context, reportName);
        }
        return sInstance;
    }

    /**
     * With a null context all fields stay null, so track skips the report because mService is null.
     */
    public LyraReporter(Context context, String reportName) {
        if (context == null) {
            Log.e(LOG_TAG, "Reporter get context null");
            return;
        }

        // Holding the application context keeps this long-lived singleton from referencing a
        // short-lived caller context.
        mContext = context.getApplicationContext();
        mPackageName = context.getPackageName();
        mService = WeltaRaManager.getInstance(mContext);
    }

    public void track(String eventName, Bundle dataBundle) {
        Log.d(LOG_TAG, "track, eventName: " + eventName);
        // Logs and returns without reporting when the service is missing.
        if (mService == null) {
            Log.e(LOG_TAG, "track error : mService is null");
            return;
        }
        // The bundle is passed on unchecked, including null.
        mService.reportTrack(eventName,dataBundle);
    }

}
