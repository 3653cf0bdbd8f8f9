// Stand-in for the host platform: fired before a form closes.
package kd.bos.form.events;

public class BeforeClosedEvent extends CancelEventArgs {

    public BeforeClosedEvent(Object source) {
        super(source);
    }
}
