package kd.opmc.pbs.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * List helpers of the performance apps.
 */
public class ListUtils {

    /**
     * Hands the list on in consecutive pieces of at most {@code max} elements, in order, one call of
     * {@code each} per piece (an empty list gives no call).
     */
    public static <T> void excute(List<T> list, int max, Consumer<List<T>> each) {
        for (int from = 0; from < list.size(); from += max) {
            each.accept(new ArrayList<>(list.subList(from, Math.min(from + max, list.size()))));
        }
    }
}
