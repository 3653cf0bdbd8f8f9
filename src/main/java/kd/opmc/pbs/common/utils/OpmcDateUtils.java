package kd.opmc.pbs.common.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Dates of the performance apps.
 */
public class OpmcDateUtils {

    /** The end of an open period: 9999-12-31 (start of that day, local time). */
    public static Date getDefaultBsled() {
        return Date.from(LocalDate.of(9999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
