// Stand-in for the host platform: fired before a click is handled; the source is the control.
package kd.bos.form.control.events;

import kd.bos.form.events.CancelEventArgs;

public class BeforeClickEvent extends CancelEventArgs {

    public BeforeClickEvent(Object source) {
        super(source);
    }
}
