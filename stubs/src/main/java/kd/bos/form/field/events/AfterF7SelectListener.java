// Stand-in for the host platform: hears records picked in an F7 selector.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent evt);
}
