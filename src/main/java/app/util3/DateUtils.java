/*
 * Formats and parses timestamps as "yyyy-MM-dd HH:mm:ss" through one shared SimpleDateFormat, and
 * supplies a clock that can be aligned to a server. syncServerTime stores the gap between server
 * time and elapsedRealtime, and currentTime adds that gap back. formatDate and parseDate are
 * synchronized because they reuse the shared formatter, buffer and position objects.
 */
package app.util3;

import android.os.SystemClock;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UnknownFormatConversionException;

public class DateUtils
{
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final ParsePosition parsePosition = new ParsePosition(0);

    public static final StringBuffer formatBuffer = new StringBuffer();
    public static final FieldPosition fieldPosition = new FieldPosition(0);
    // offset between server time and elapsedRealtime, 0 until synced
    public static long now;

    static {
        // Fixing the zone at UTC+8 makes output and parsing independent of the device's own zone
        // setting.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
    }

    public static long currentTime()
    {
        // Zero means no sync has happened yet, so wall-clock time is used instead.
        if (now == 0) {
            return System.currentTimeMillis();
        }
        return SystemClock.elapsedRealtime() + now;
    }

    public static void syncServerTime(long serverTime)
    {
        // Example: server time 1,000,000 at elapsedRealtime 400 stores 999,600, so at
        // elapsedRealtime 1,400 currentTime returns 1,001,000.
        now = serverTime - SystemClock.elapsedRealtime();
    }

    public synchronized static String formatDate(long date)
    {
        final StringBuffer sb = formatBuffer;
        sb.delete(0, sb.length());
        return DATE_FORMAT.format(new Date(date), sb, fieldPosition).toString();
    }

    public synchronized static Date parseDate(String text, Date defDate)
    {
        if (text == null)
        {
            return defDate;
        }

        try
        {
            final ParsePosition pp = parsePosition;
            // Both indexes must be reset because the same ParsePosition is reused across calls.
            pp.setErrorIndex(-1);
            pp.setIndex(0);
            Date d = DATE_FORMAT.parse(text, pp);
            if (pp.getErrorIndex() != -1)
            {
                throw new UnknownFormatConversionException("Date: " + text);
            } else
            {
                return pp.getIndex() != 0 ? d : defDate;
            }
        } catch (Exception e)
        {
            throw new UnknownFormatConversionException("Date:" + text);
        }
    }
}
