/*
 * Builds a Date for today, in the default time zone, at the given time with milliseconds zeroed.
 */
package app.bluetooth;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static Date todayAt(int hourOfDay, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range values roll over; hour 24 gives the next
        // midnight.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
