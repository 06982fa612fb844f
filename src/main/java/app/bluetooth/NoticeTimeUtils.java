/*
 * Checks whether the find-device package opts into FCM through its manifest meta-data, and keeps a
 * short history of when a notice was shown, stored as a Long array in SpStorage under
 * noticeShownTimeKey. recordNoticeShown adds the current time and saves the array sorted, and
 * getNoticeShowedTimes reads the same key back as comma-separated text.
 */
package app.bluetooth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.proxy.Logger;

import com.xiaomi.finddevice.v2.SpStorage;

import java.util.Arrays;

public class NoticeTimeUtils {
    public static final String noticeShownTimeKey = "find_device_service_notice_showed_time";
    public static final String TAG = "FindDeviceCheckUtils";
    /**
     * Whether the find device app declares "support_fcm" in its meta-data.
     * @param context
     * @return
     */
    public static boolean isFcmSupported(Context context) {
        ApplicationInfo appInfo;
        PackageManager pm = context.getPackageManager();
        try {
            appInfo = pm.getApplicationInfo("com.xiaomi.finddevice",
                    PackageManager.GET_META_DATA);
            Object supFcm = null;
            if (appInfo != null && appInfo.metaData != null) {
                supFcm = appInfo.metaData.get("support_fcm");
            }
            // The meta-data value is read through toString, so a Boolean true or the text "true"
            // in any letter case counts; a missing key gives false.
            return (supFcm != null && Boolean.parseBoolean(supFcm.toString()));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "parse application=" + e);
        }
        // When the find-device package is not installed, this is logged and treated as
        // unsupported.
        return false;
    }
    /**
     * Returns the stored notice times joined by commas, or null if none are stored.
     * @param context
     * @return
     */


    public static String getNoticeShowedTimes(Context context){
        Long[] times = SpStorage.getLongArray(context, noticeShownTimeKey);
        String timeStr = null;
        if (null == times) {
            return null;
        } else {
            // For example, stored times 100 and 250 give "100,250".
            timeStr = TextUtils.join(",", times);
            return timeStr;
        }
    }

    /**
     * Records the current time as a notice shown time. Keeps at most ten
     * sorted times; once full, the oldest one is replaced.
     * @param context
     */


    public static void recordNoticeShown(Context context){
        try{
            final Long[] saveTime;
            Long[] times = SpStorage.getLongArray(context, noticeShownTimeKey);
            long currentTime = System.currentTimeMillis();
            if (times != null) {
                if (times.length < 10) {
                    saveTime = new Long[times.length + 1];
                    System.arraycopy(times, 0, saveTime, 0, times.length);
                    saveTime[times.length] = currentTime;
                } else {
                    saveTime =  new Long[times.length];
                    System.arraycopy(times, 0, saveTime, 0, times.length);
                    // Arrays saved here are sorted ascending, so index 0 holds the oldest time,
                    // and the sort then moves the new time to the end; with stored times 1 to 10
                    // and a new time 11, the result is 2 to 11.
                    saveTime[0] =  currentTime;
                }
            } else {
                saveTime =  new Long[]{currentTime};
            }
            Arrays.sort(saveTime);
            SpStorage.saveLongArray(context, noticeShownTimeKey, saveTime);
        }catch (NumberFormatException | IndexOutOfBoundsException e){
            Logger.warn(TAG, "save showed time err=" +e);
        }
    }
}
