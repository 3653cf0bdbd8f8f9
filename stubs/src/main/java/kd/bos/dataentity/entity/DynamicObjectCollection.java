// Stand-in for the host platform: the rows of an entry or a multi-select value.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String rowEntityName;

    public DynamicObjectCollection(String rowEntityName) {
        this.rowEntityName = rowEntityName;
    }

    public String getRowEntityName() {
        return rowEntityName;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowEntityName);
        add(row);
        return row;
    }
}
