// Stand-in for the host platform: a query condition with AND/OR nests, evaluated in memory.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Holds one property/operator/value condition and a list of AND/OR nests, and test() checks a
 * DynamicObject against them in memory. A leading entity-name prefix is stripped from the
 * property. Values are compared through norm: a referenced object becomes its pk, a boolean or
 * "true"/"false" becomes "1"/"0", a number a plain decimal, and a date its epoch millis. An
 * operator not listed falls through to compare().
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();
    private Set<String> inValues;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean all) {
        return new ArrayList<>(nests);
    }

    /** Stand-in: whether a record meets this condition and its nests, read left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (QFilterNest nest : nests) {
            // Nests fold in order with no precedence, so a OR b AND c gives (a OR b) AND c.
            result = "OR".equals(nest.op) ? result || nest.filter.test(row) : result && nest.filter.test(row);
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        String path = property;
        String entity = row.getDataEntityType().getName();
        if (path.startsWith(entity + ".")) {
            path = path.substring(entity.length() + 1);
        }
        Object actual = row.get(path);
        switch (cp) {
            case "=":
                return value == QEmptyValue.value ? isEmpty(actual) : same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return inValues().contains(norm(actual));
            case "not in":
                return !inValues().contains(norm(actual));
            case "is null":
                return isEmpty(actual);
            case "is not null":
                return !isEmpty(actual);
            case "like":
                return actual != null && norm(actual).matches(value.toString().replace("%", ".*"));
            default:
                return compare(actual);
        }
    }

    private boolean compare(Object actual) {
        if (actual == null || value == null) {
            return false;
        }
        int result = actual instanceof Date && value instanceof Date ? ((Date) actual).compareTo((Date) value)
                : new BigDecimal(norm(actual)).compareTo(new BigDecimal(norm(value)));
        switch (cp) {
            case ">":
                return result > 0;
            case ">=":
                return result >= 0;
            case "<":
                return result < 0;
            default:
                return result <= 0;
        }
    }

    private static boolean isEmpty(Object actual) {
        String text = norm(actual);
        return text == null || text.isEmpty() || "0".equals(text);
    }

    /** The values of in / not in, normalised once per filter. */
    private Set<String> inValues() {
        if (inValues == null) {
            inValues = values(value).stream().map(QFilter::norm).collect(Collectors.toSet());
        }
        return inValues;
    }

    private static List<Object> values(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private static boolean same(Object a, Object b) {
        return Objects.equals(norm(a), norm(b));
    }

    private static String norm(Object value) {
        if (value instanceof DynamicObject) {
            return norm(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if ("true".equals(value) || "false".equals(value)) {
            return "true".equals(value) ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + (value != null && value.getClass().isArray() ? values(value) : value));
        nests.forEach(nest -> text.append(" ").append(nest.op).append(" (").append(nest.filter).append(")"));
        return text.toString();
    }

    public class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }

        public String getOp() {
            return op;
        }

        public void remove() {
            nests.remove(this);
        }
    }
}
