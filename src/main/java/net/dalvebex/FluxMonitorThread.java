/*
 * Background HandlerThread that counts the bytes this app sends and receives while the active
 * network is metered. startMonitoring starts the thread and posts a first query. The handler then
 * samples the uid's traffic totals, adds the difference to bytesUsed only on metered networks, and
 * reposts itself about once per interval. stopMonitoring quits the looper and resets the count.
 */
package net.dalvebex;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public class FluxMonitorThread extends HandlerThread {

    public static final String THREAD_NAME = "TrafficMeteredFluxMonitor";

    /**
     * Written on the handler thread and read from other threads through getBytesUsed, hence
     * volatile.
     */
    public volatile long bytesUsed;
    public MonitorHandler handler;

    public FluxMonitorThread() {
        super(THREAD_NAME);
    }

    public long getBytesUsed() {
        return bytesUsed;
    }

    public void startMonitoring(Context context, long monitorUpdateIntervalMs) {
        this.start();
        this.bytesUsed = 0L;
        // getLooper blocks until the started thread has prepared its looper, so start() must come
        // before it.
        this.handler = new MonitorHandler(context, this.getLooper(), monitorUpdateIntervalMs);
        this.handler.start2();
    }

    public void stopMonitoring() {
        this.quitSafely();
        this.bytesUsed = 0L;
        this.handler = null;
    }

    public class MonitorHandler extends Handler {

        public final int MSG_QUERY = 1;

        public final Context context;
        public final long intervalMs;
        public final int uid;

        public long lastBytes;

        public MonitorHandler(Context context, Looper looper, long monitorIntervalMs) {
            super(looper);
            this.context = context;
            this.intervalMs = monitorIntervalMs;
            this.uid = android.os.Process.myUid();
        }

        public void start2() {
            this.sendEmptyMessage(MSG_QUERY);
        }

        public final long getTotalBytes() {
            final long download = TrafficStats.getUidRxBytes(uid);
            final long upload = TrafficStats.getUidTxBytes(uid);
            return download + upload;
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_QUERY:
                    long startTimeMs = SystemClock.elapsedRealtime();

                    long totalBytes = getTotalBytes();
                    // 只累计按流量计费网络下的字节数
                    if (ConnectivityHelper.getInstance(context).isMetered() && lastBytes != 0) {
                        bytesUsed += totalBytes - lastBytes;
                    }
                    lastBytes = totalBytes;

                    long querySpentTimeMs = SystemClock.elapsedRealtime() - startTimeMs;
                    // Keeps samples about intervalMs apart: with 1000 ms and a 30 ms query, the
                    // next query is posted after 970 ms. If the query took the whole interval, it
                    // is posted at once.
                    if (querySpentTimeMs >= intervalMs) {
                        sendEmptyMessage(MSG_QUERY);
                    } else {
                        sendEmptyMessageDelayed(MSG_QUERY, intervalMs - querySpentTimeMs);
                    }
                    break;
            }
        }

    }

}
