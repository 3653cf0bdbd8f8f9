// Stand-in for the host platform: the operation log service, recording entries in memory.
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

public class LogServiceHelper {

    /** One operation log entry. */
    public record Entry(String message) {
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    public static void addLog(IFormView view, String opName, String message) {
        ENTRIES.add(new Entry(message));
    }

    /** Stand-in driver: the entries written so far (live list; clear() to reset). */
    public static List<Entry> getEntries() {
        return ENTRIES;
    }
}
