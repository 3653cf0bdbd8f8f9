// Stand-in for the host platform: a tree node was clicked beside a list.
package kd.bos.list.events;

import java.util.EventObject;

public class BuildTreeListFilterEvent extends EventObject {

    public BuildTreeListFilterEvent(Object source) {
        super(source);
    }
}
