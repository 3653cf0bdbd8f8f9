// Stand-in for the host platform: a read-once set of query rows.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows.stream().map(Row::new).collect(Collectors.toList());
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /**
     * Does nothing in this stub, unlike the platform's data set, which frees its query resources.
     */
    @Override
    public void close() {
    }
}
