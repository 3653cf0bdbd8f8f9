package kd.opmc.pmd.common.utils;

import java.util.Set;

/**
 * Small helpers of the performance-file app.
 */
public class CommonUtils {

    /** True when both sets hold the same ids, or both are null. */
    public static boolean isSameElement(Set<Long> a, Set<Long> b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }
}
