// Stand-in for the host platform: fired before an operation runs; its source is the FormOperate.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs extends CancelEventArgs {

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }
}
