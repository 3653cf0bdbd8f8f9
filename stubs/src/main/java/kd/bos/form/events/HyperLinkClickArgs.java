// Stand-in for the host platform: what a list plugin gets on a hyperlink click; a cancel stops the default opening.
package kd.bos.form.events;

public class HyperLinkClickArgs extends CancelEventArgs {

    private final HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        super(hyperLinkClickEvent.getSource());
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }
}
