// Stand-in for the host platform: the marker of an empty filter value.
package kd.bos.orm.query;

public final class QEmptyValue {

    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }

    @Override
    public String toString() {
        return "''";
    }
}
