// Stand-in for the host platform: HR date helpers.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** True when the day of {@code date} is before the day of {@code other} (times ignored). */
    public static boolean dayBefore(Date date, Date other) {
        return toDay(date).isBefore(toDay(other));
    }

    private static LocalDate toDay(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
