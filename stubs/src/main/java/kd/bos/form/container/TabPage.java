// Stand-in for the host platform: a page of a tab container.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;

public class TabPage extends Control {

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public TabPage(String key, IFormView view) {
        super(key, view);
    }

    public void addItemClickListener(ItemClickListener listener) {
        addOnce(itemClickListeners, listener);
    }
}
