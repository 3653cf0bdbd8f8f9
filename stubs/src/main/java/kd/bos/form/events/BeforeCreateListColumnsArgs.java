// Stand-in for the host platform: the columns of a list, before it is drawn.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {

    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    /** The column with that field key, or null when the list has none. */
    public IListColumn getListColumn(String key) {
        return listColumns.stream().filter(c -> c.getListFieldKey().equals(key)).findFirst().orElse(null);
    }
}
