// Stand-in for the host platform: hears a tab page becoming the current one.
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
