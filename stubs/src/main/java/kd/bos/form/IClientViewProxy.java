// Stand-in for the host platform: the channel of actions sent to the browser.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String name, Object param);
}
