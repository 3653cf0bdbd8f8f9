// Stand-in for the host platform: a tab container; its first current page comes from the metadata line controls.<key>=Tab <page>.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();
    private String currentTab;

    public Tab(String key, IFormView view) {
        super(key, view);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        addOnce(tabSelectListeners, listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** Makes the page current; as on the client, the switch fires tabSelected on the listeners. */
    public void activeTab(String tabKey) {
        currentTab = tabKey;
        TabSelectEvent evt = new TabSelectEvent(this, tabKey);
        for (TabSelectListener listener : new ArrayList<>(tabSelectListeners)) {
            listener.tabSelected(evt);
        }
    }

    /** Driver: the user clicks a tab page. */
    public void selectTab(String tabKey) {
        activeTab(tabKey);
    }
}
