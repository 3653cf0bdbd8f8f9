// Stand-in for the host platform: a toolbar; keeps its item-click listeners and the items added at run time.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();
    private final List<Map<String, Object>> insertedControls = new ArrayList<>();

    public Toolbar(String key, IFormView view) {
        super(key, view);
    }

    public void addItemClickListener(ItemClickListener listener) {
        addOnce(itemClickListeners, listener);
    }

    public void insertControls(int index, List<Map<String, Object>> items) {
        insertedControls.addAll(Math.min(index, insertedControls.size()), items);
    }

    /** Stand-in reader: the items that plugins inserted. */
    public List<Map<String, Object>> getInsertedControls() {
        return insertedControls;
    }

    /**
     * Driver: the user clicks an item: beforeItemClick, then (unless cancelled) itemClick; an item bound to an
     * operation then invokes it on the view.
     */
    public void clickItem(String itemKey, String operationKey) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
        for (ItemClickListener listener : new ArrayList<>(itemClickListeners)) {
            listener.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        ItemClickEvent evt = new ItemClickEvent(this);
        for (ItemClickListener listener : new ArrayList<>(itemClickListeners)) {
            listener.itemClick(evt);
        }
        if (operationKey != null) {
            getView().invokeOperation(operationKey);
        }
    }
}
