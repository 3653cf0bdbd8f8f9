// Stand-in for the host platform: the import's row log, recording the messages in memory.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportLog {

    private final List<String> messages = new ArrayList<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        messages.add(message);
    }

    /** Stand-in driver: the row messages written so far, in order. */
    public List<String> getMessages() {
        return messages;
    }
}
