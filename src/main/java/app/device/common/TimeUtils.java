/*
 * Converts between device clocks and a server-anchored time, and formats timestamps for display.
 * computeServerTime reads a cloud time and a reference point on the elapsedRealtime scale from
 * RebootClearStorage. It projects them forward by elapsed realtime, so changing the wall clock
 * does not move the result. The other time getters are wrappers around it with fixed arguments.
 * The formatters return "N/A" for negative input, and formatTimeAgo picks a relative phrase from
 * string resources.
 */
package app.device.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider;
import com.xiaomi.finddevice.v2.time.TimeCorrectionReceiver;

import app.proxy.Logger;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLException;

public class TimeUtils {
  public static final long TIME_BASE_2024 = 1704067200000L;

  /**
   * The intent goes through startForegroundServiceSafely, so a failed start is only logged.
   */
  public static void requestTimeCorrection(Context context) {
    Intent intent = new Intent(context, TimeCorrectionReceiver.class);
    intent.setAction("com.xiaomi.finddevice.CORRECT_TIME");
    ForegroundNotifications.startForegroundServiceSafely(context, intent);
  }

  /**
   * Only SSLException and its subclasses log the exception and request a correction. Any other
   * IOException is ignored.
   */
  public static void handleSslTimeError(Context context, IOException iOException) {
    if (iOException instanceof SSLException) {
      Logger.logException(iOException);
      requestTimeCorrection(context);
    }
  }

  public static long currentServerTime() {
    return computeServerTime(SystemClock.elapsedRealtime(), false);
  }

  public static long computeServerTime(long elapsedRealtime, boolean strict) {
    long firstRequestTime;
    long cloudTime;
    long serverTime;
    String tag = "getCorrectServerTime";
    Context context = Application.getCurrent();
    // With neither context available, the method returns wall-clock time even when strict is true.
    if (context == null) {
      context = FcsnProvider.getProviderContext();
    }
    if (context == null) {
      serverTime = System.currentTimeMillis();
    } else {
      firstRequestTime = RebootClearStorage.getFirstRequestTime(context);
      cloudTime = RebootClearStorage.getCloudTime(context);
      // -1 marks a missing stored value. Strict callers get -1 so they can tell server time is
      // unknown. Others fall back to wall-clock time.
      if (firstRequestTime == -1 || cloudTime == -1) {
        Logger.logFormat(tag, "firstRequestTime: %s, cloudTime: %s", firstRequestTime, cloudTime);
        if (strict) {
          serverTime = -1;
        } else {
          serverTime = System.currentTimeMillis();
        }
      } else {
        // 计算时间
        long sinceFirstRequest = (elapsedRealtime - firstRequestTime);
        long computedTime = sinceFirstRequest + cloudTime;
        long total_time_offset = System.currentTimeMillis() - computedTime;
        // A drift of more than 60000 ms from the wall clock is only logged. The computed value is
        // still returned.
        if (Math.abs(total_time_offset) > (1000 * 60)) {
          Logger.logFormat(
              tag,
              "firstRequestTime: %s, cloudTime: %s currentTimeMillis:%s elapsedRealtime:%s",
              firstRequestTime, cloudTime, System.currentTimeMillis(), elapsedRealtime);
        }
        serverTime = computedTime;
      }
    }
    return serverTime;
  }

  public static long serverTimeAt(long elapsedRealtime) {
    return computeServerTime(elapsedRealtime, false);
  }

  public static long strictServerTime() {
    return computeServerTime(SystemClock.elapsedRealtime(), true);
  }

  public static String formatDateTime(long timestamp) {
    // Uses the default locale and time zone.
    return timestamp < 0 ? "N/A" : DateFormat.getDateTimeInstance().format(new Date(timestamp));
  }

  public static String formatElapsedRealtime(long elapsedRealtime) {
    if (elapsedRealtime < 0) {
      return "N/A";
    }
    long realtime = SystemClock.elapsedRealtime();
    // Shifts the wall clock by the gap between two readings on the same clock. Example:
    // elapsedRealtime is now 500000 and the stamp is 440000, so the result is the wall clock minus
    // 60000 ms.
    return formatDateTime(System.currentTimeMillis() + (elapsedRealtime - realtime));
  }

  public static String formatUptime(long uptime) {
    if (uptime < 0) {
      return "N/A";
    }
    long uptime_now = SystemClock.uptimeMillis();
    // Same mapping on the uptime clock, which does not advance during deep sleep. Stamps taken
    // before a sleep therefore map later than they really were.
    return formatDateTime(System.currentTimeMillis() + (uptime - uptime_now));
  }

  public static String formatTimeAgo(long timestamp) {
    // Each unit is rounded up. Example: a delta of 90000 gives minute = ceil(1.5) = 2 and hour =
    // ceil(0.025) = 1, so the result reads as 2 minutes ago.
    double delta = (System.currentTimeMillis() - timestamp) * 1.0;
    double minute = Math.ceil(delta / 60000L);
    double hour = Math.ceil(delta / 3600000L);
    double day = Math.ceil(delta / 86400000L);
    double week = Math.ceil(delta / 604800000L);
    double month = Math.ceil(delta / 2628000000L);
    // A delta of 60000 ms or less, including any future timestamp, gives "just now".
    if (minute <= 1) {
      return Application.getCurrent().getString(R.string.just_now);
    }
    if (hour <= 1) {
      return Application.getCurrent()
          .getResources()
          .getQuantityString(R.plurals.minute_ago, (int) minute, new Object[] {(int) minute});
    }
    if (day <= 1) {
      return Application.getCurrent()
          .getResources()
          .getQuantityString(R.plurals.hour_ago, (int) hour, new Object[] {(int) hour});
    }
    if (week <= 1) {
      return Application.getCurrent()
          .getResources()
          .getQuantityString(R.plurals.day_ago, (int) day, new Object[] {(int) day});
    }
    if (month <= 1) {
      return Application.getCurrent()
          .getResources()
          .getQuantityString(R.plurals.week_ago, (int) week, new Object[] {(int) week});
    }
    // Anything older than 2628000000 ms falls through to this fixed string.
    return Application.getCurrent().getString(R.string.cannot_found_location);
  }

  @SuppressLint("SimpleDateFormat")
  public static String formatHourMinute(long timestamp) {
    // A new SimpleDateFormat is built on every call, so no instance is shared between threads.
    // format takes the long as a Number of epoch milliseconds.
    return timestamp < 0 ? "N/A" : new SimpleDateFormat("HH:mm").format(timestamp);
  }

  @SuppressLint("SimpleDateFormat")
  public static String formatMonthDay(long timestamp) {
    return timestamp < 0 ? "N/A" : new SimpleDateFormat("MM.dd").format(timestamp);
  }

  @SuppressLint("SimpleDateFormat")
  public static String formatMonthDayTime(long timestamp) {
    return timestamp < 0 ? "N/A" : new SimpleDateFormat("MM.dd HH:mm").format(timestamp);
  }

  @SuppressLint("SimpleDateFormat")
  public static String formatDate(long timestamp) {
    return timestamp < 0 ? "N/A" : new SimpleDateFormat("yyyy-MM-dd").format(timestamp);
  }

  @SuppressLint("SimpleDateFormat")
  public static String formatDateMinute(long timestamp) {
    return timestamp < 0 ? "N/A" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(timestamp);
  }
}
