// Stand-in for the host platform: HR string helpers.
package kd.hr.hbp.common.util;

import java.util.Objects;

/**
 * Null-tolerant string equality and emptiness checks; two nulls count as equal.
 */
public class HRStringUtils {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
