/*
 * Returns the running app processes from ActivityManager at most once per FrequencyLimiter window.
 * Between refreshes it hands back the last list kept in this process's memory, which starts as an
 * empty ArrayList.
 */
package deviceid2;

import android.app.ActivityManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RunningProcessCache {
    public static List<ActivityManager.RunningAppProcessInfo> cachedProcesses = new ArrayList<>();

    public static String getRunningProcessTimeKey() {
        return "running.app.process.time.key";
    }

    public synchronized static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager am) {
        Log.d("SecureCompact", "getRunningAppProcesses:" + FrequencyLimiter.canRequest(getRunningProcessTimeKey()));
        if (FrequencyLimiter.canRequest(getRunningProcessTimeKey())) {
            // The result, including a null return, replaces the cache. With no try block, an
            // exception skips saveTime, so the next call retries.
            cachedProcesses = am.getRunningAppProcesses();
            FrequencyLimiter.saveTime(getRunningProcessTimeKey());
        }
        return cachedProcesses;
    }
}
