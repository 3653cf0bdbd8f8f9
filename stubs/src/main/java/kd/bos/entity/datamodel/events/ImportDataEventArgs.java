// Stand-in for the host platform: an imported row was put into the form; a cancel rejects it with messages.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.CancelEventArgs;

public class ImportDataEventArgs extends CancelEventArgs {

    private final List<String> cancelMessages = new ArrayList<>();

    public ImportDataEventArgs(Object source) {
        super(source);
    }

    public void addCancelMessage(int rowIndex, int index, String message) {
        cancelMessages.add(message);
    }

    /** Stand-in reader: the messages given with the cancel. */
    public List<String> getCancelMessages() {
        return cancelMessages;
    }
}
