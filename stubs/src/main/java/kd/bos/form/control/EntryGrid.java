// Stand-in for the host platform: the grid showing an entry's rows.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];
    private final Map<Integer, Boolean> rowLocks = new HashMap<>();

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Driver: the user ticks these rows. */
    public void selectRows(int... rows) {
        selectRows = rows.clone();
    }

    public void setRowLock(boolean lock, int... rows) {
        for (int row : rows) {
            rowLocks.put(row, lock);
        }
    }

    /** Stand-in reader: whether the row was locked. */
    public boolean isRowLock(int row) {
        return rowLocks.getOrDefault(row, false);
    }
}
