/*
 * Measures and reports how long tracked events take: storeTrack records a start time, an optional
 * timeout and an initial map under a counter-based key, and dealTrack later finishes that key with
 * an event name and an extra map. Both send Bundles to one HandlerThread, so mStoredInfoMap is
 * read and written only on that thread. A store sent before a deal from the same thread is always
 * handled first. On a deal, the elapsed time and both maps are merged, converted to a Bundle and
 * passed to LyraReporter. A self-rescheduling message sweeps expired entries every ten minutes.
 */
package com.xiaomi.continuity.report;

import static com.xiaomi.continuity.report.ReportConstants.KEY_DURATION_REPORT_KEY;
import static com.xiaomi.continuity.report.ReportConstants.KEY_EVENT_NAME;
import static com.xiaomi.continuity.report.ReportConstants.KEY_STORE_INFO;
import static com.xiaomi.continuity.report.ReportConstants.LOG_TAG_PREFIX;
import static com.xiaomi.continuity.report.ReportConstants.MSG_DEAL;
import static com.xiaomi.continuity.report.ReportConstants.MSG_STORE;
import static com.xiaomi.continuity.report.ReportConstants.MSG_TIMEOUT;
import static com.xiaomi.continuity.report.ReportConstants.REPORT_NAME;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * sdk 通用灵稀数据上报类
 */
public class SdkCommonReporter {
    private static final String TAG = LOG_TAG_PREFIX + SdkCommonReporter.class.getSimpleName();

    private static SdkCommonReporter sInstance = null;

    // 上报使用的 reporter 对象
    private LyraReporter mReporter = null;

    private Handler mWorkHandler;
    private Context mContext;
    /**
     * Pending tracks keyed by the string from storeTrack; a plain HashMap is enough because only
     * the worker thread touches it.
     */
    private Map<String, StoredInfo> mStoredInfoMap = new HashMap<>();
    /**
     * Each storeTrack takes the next value, so keys run "0", "1", "2" and do not repeat within
     * this instance.
     */
    private AtomicLong mMessageCounter = new AtomicLong(0);

    //每10分钟 检查是否有 打点请求超时，超时自动删除
    private static final long period = 10 * 60 * 1000;

    /**
     * Runs on the ReportHandler thread. Returning false lets the Handler fall through to its own
     * handleMessage, which a plain Handler leaves empty.
     */
    private Handler.Callback mWorkCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case MSG_STORE: {
                    Bundle bundle = msg.getData();

                    String key = bundle.getString(KEY_DURATION_REPORT_KEY);
                    Log.d(TAG, "store report key = " + key);
                    StoredInfo storedInfo = bundle.getParcelable(KEY_STORE_INFO);
                    // The entry stays until a deal with this key removes it or the sweep finds it
                    // timed out; a permanent entry that is never dealt stays for good.
                    mStoredInfoMap.put(key, storedInfo);
                    break;
                }

                case MSG_DEAL: {
                    Bundle bundle = msg.getData();
                    String eventName = bundle.getString(KEY_EVENT_NAME);

                    String dealReportKey = bundle.getString(KEY_DURATION_REPORT_KEY);
                    Log.d(TAG, "deal report key = " + dealReportKey);

                    // This is absent when dealMap was null or empty, and then only the map stored
                    // at start is reported.
                    StoredInfo storedInfo = bundle.getParcelable(KEY_STORE_INFO);
                    handlerTrack(eventName, dealReportKey, storedInfo);
                    break;
                }
                case MSG_TIMEOUT: {
                    //每十分钟检测一次，过期的打点任务，直接删除
                    clearTimeoutInfo();
                    // Re-posting after each sweep keeps the ten-minute cycle going.
                    mWorkHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, period);
                    break;
                }
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * 清楚超时的storedInfo，防止内存溢出
     */
    private void clearTimeoutInfo() {
        Log.d(TAG, "clearTimeoutInfo begin, mStoredInfoMap size: " + mStoredInfoMap.size());

        Iterator<Map.Entry<String, StoredInfo>> it = mStoredInfoMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, StoredInfo> entry = it.next();
            String key = entry.getKey();
            StoredInfo value = entry.getValue();
            // Removing through the iterator avoids ConcurrentModificationException; null entries
            // are dropped along with expired ones.
            if (value == null || value.isTimeout()) {
                it.remove();
            }
        }

        Log.d(TAG, "clearTimeoutInfo end, mStoredInfoMap size: " + mStoredInfoMap.size());
    }

    /**
     * Returns null only while no instance exists and the context is null; after creation a null
     * context is accepted, and the first context wins.
     */
    static public synchronized SdkCommonReporter getInstance(@Nullable Context context) {
        if (sInstance == null) {
            if (context == null) {
                Log.e(TAG, "getInstance, context = null");
                return null;
            }
            sInstance = new SdkCommonReporter(context);
        }

        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to create it.
     */
    private SdkCommonReporter(@NonNull Context context) {
        Log.d(TAG, "init SdkCommonReporter");
        mContext = context.getApplicationContext();

        //获取数据打点对象
        mReporter = LyraReporter.getInstance(mContext, REPORT_NAME);
        //启动工作线程
        initWorkHandler();
    }

    /**
     * 使用前需要初始化
     */
    private void initWorkHandler() {
        HandlerThread reportThread = new HandlerThread("ReportHandler");
        reportThread.start();
        // mWorkHandler must exist before any storeTrack or dealTrack call, because sendMessage
        // dereferences it; the constructor sets it before returning the instance.
        mWorkHandler = new Handler(reportThread.getLooper(), mWorkCallback);
        //启动轮询，自动检测超时数据，并删除
        mWorkHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, period);
    }

    /**
     * 开始追踪一个事件，并给定 init map
     *
     * @param initMap 初始值
     * @param timeout 超时时间，不大于 0 时永久有效
     * @return 当前报表 id
     */
    public String storeTrack(@Nullable Map initMap, long timeout) {
        //起始时间、超时时间、已有的 map 构成
        StoredInfo storedInfo = new StoredInfo(initMap, timeout, SystemClock.elapsedRealtime());

        // The first call yields "0". The key is returned before the worker stores it, and the
        // MSG_STORE message queues ahead of any later deal. The start time uses elapsedRealtime,
        // which keeps counting through deep sleep and ignores wall-clock changes.
        String newStoreKey = String.valueOf(mMessageCounter.getAndIncrement());

        Bundle bundle = new Bundle();
        bundle.putString(KEY_DURATION_REPORT_KEY, newStoreKey);
        bundle.putParcelable(KEY_STORE_INFO, storedInfo);

        sendMessage(MSG_STORE, bundle);
        return newStoreKey;
    }

    /**
     * 完成最后的打点
     *
     * @param eventName         打点名称
     * @param durationReportKey 从 storeTrack() 方法生成的 key
     * @param dealMap           结果集合
     * @return 操作结果，详见 ReportResultCode
     */
    public int dealTrack(@NonNull String eventName, @NonNull String durationReportKey, @Nullable Map dealMap) {
        // Checks run on the caller's thread, so bad input gets an error code at once. NORMAL means
        // only that the message was queued, not that the key existed or that the report went out.
        if (TextUtils.isEmpty(eventName)) {
            Log.e(TAG, "dealTrack: eventName is empty");
            return ReportResultCode.EVENT_NAME_ERROR.getCode();
        }

        if (TextUtils.isEmpty(durationReportKey)) {
            Log.e(TAG, "dealTrack: durationReportKey is empty");
            return ReportResultCode.DURATION_REPORT_KEY_INIT_ERROR.getCode();
        }

        Bundle bundle = new Bundle();
        bundle.putString(KEY_EVENT_NAME, eventName);
        bundle.putString(KEY_DURATION_REPORT_KEY, durationReportKey);
        if (dealMap != null && !dealMap.isEmpty()) {
            // A timeout of 0 marks this wrapper permanent, and its start time of 0 is never read;
            // it only carries dealMap through the Bundle.
            StoredInfo tempInfo = new StoredInfo(dealMap, 0, 0);
            bundle.putParcelable(KEY_STORE_INFO, tempInfo);
        }

        sendMessage(MSG_DEAL, bundle);

        return ReportResultCode.NORMAL.getCode();
    }

    /**
     * Reports at once, with no stored start time and no duration; it returns EVENT_NAME_ERROR or
     * MAP_ERROR for bad input and NORMAL otherwise.
     */
    public int track(String eventName, Map config) {
        return trackInner(eventName, config);
    }

    /**
     * 完成最后的打点
     *
     * @param eventName         打点名称
     * @param durationReportKey 从 storeTrack() 方法生成的 key
     * @param storedInfo        处理时传入的附加信息
     */
    private void handlerTrack(@NonNull String eventName, @NonNull String durationReportKey, @Nullable StoredInfo storedInfo) {

        //最终上报的 storedInfo
        StoredInfo storeInfo = mStoredInfoMap.remove(durationReportKey);
        // A missing key means it was never stored, was already dealt, or was swept as timed out.
        // Because the remove comes first, a timed-out entry found here is also discarded.
        if (storeInfo == null) {
            Log.e(TAG, "handlerTrack, the report event is non-existent, report key=" + durationReportKey);
            return;
        }

        if (storeInfo.isTimeout()) {
            Log.e(TAG, "handlerTrack, the report event has time out, report key=" + durationReportKey);
            return;
        }

        // Example: stored at elapsedRealtime 5000 and dealt at 8200 gives a duration of 3200 ms,
        // put as a Long.
        long eventTimeConsumption = SystemClock.elapsedRealtime() - storeInfo.getStartTime();

        // 将追踪的数据处理结果加入事件集合中
        Map<String, Object> targetMap = new HashMap<>();
        //时间差存放入 Map
        targetMap.put("duration", eventTimeConsumption);

        if (storedInfo != null) {
            //处理时传入的 map 信息
            Map pathMap = storedInfo.getMap();
            if (pathMap != null) {
                targetMap.putAll(pathMap);
                pathMap.clear();
            }
        }

        //开始时存储的 map  信息
        Map dataMap = storeInfo.getMap();
        // The start map is merged after the deal map, so on a shared key the storeTrack value
        // overrides the dealTrack value; either map can also overwrite "duration".
        if (dataMap != null) {
            targetMap.putAll(dataMap);
            dataMap.clear();
        }

        trackInner(eventName, targetMap);
    }

    private int trackInner(String eventName, Map<String, Object> map) {
        if (TextUtils.isEmpty(eventName)) {
            Log.e(TAG, "trackInner: eventName is empty");
            return ReportResultCode.EVENT_NAME_ERROR.getCode();
        }

        if (map == null || map.isEmpty()) {
            Log.e(TAG, "trackInner: map is empty");
            return ReportResultCode.MAP_ERROR.getCode();
        }

        // With no reporter the event is dropped, but NORMAL is still returned.
        if (mReporter != null) {
            Bundle dataBundle = new Bundle();
            //进行类型判断
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                // Only String, Integer, Boolean, Double, Float, Long and Bundle values are kept.
                // Any other type, including null, is logged and left out, and the call still
                // returns NORMAL.
                if (value instanceof String) {
                    dataBundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    dataBundle.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    dataBundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    dataBundle.putDouble(key, (Double) value);
                } else if (value instanceof Float) {
                    dataBundle.putFloat(key, (Float) value);
                } else if (value instanceof Long) {
                    dataBundle.putLong(key, (Long) value);
                } else if ((value instanceof Bundle)) {
                    dataBundle.putBundle(key, (Bundle) value);
                } else {
                    Log.e(TAG, "trackInner: can't find type");
                }
            }
            mReporter.track(eventName, dataBundle);
        }

        return ReportResultCode.NORMAL.getCode();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Anything posted here runs on the same thread that owns mStoredInfoMap.
     */
    @NonNull
    public Handler getWorkHandler() {
        return mWorkHandler;
    }

    private void sendMessage(int what, Bundle bundle) {
        // obtainMessage binds the message to mWorkHandler, so sendToTarget queues it on the worker
        // thread in FIFO order.
        Message msg = mWorkHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        msg.sendToTarget();
    }
}
