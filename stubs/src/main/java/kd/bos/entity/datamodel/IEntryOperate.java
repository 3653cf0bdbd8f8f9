// Stand-in for the host platform: the entry (rows) operations of a data model.
package kd.bos.entity.datamodel;

public interface IEntryOperate {

    int createNewEntryRow(String entryKey);

    void deleteEntryData(String entryKey);

    void deleteEntryRows(String entryKey, int[] rows);

    int getEntryRowCount(String entryKey);
}
