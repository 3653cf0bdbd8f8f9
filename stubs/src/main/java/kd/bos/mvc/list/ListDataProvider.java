// Stand-in for the host platform: reads a list's rows; its filters are the list's current (filter panel) filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private List<QFilter> qFilters = new ArrayList<>();

    /** Host side: the list view hands over its current filters before the rows are read. */
    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
