// Stand-in for the platform's interface kd.bos.entity.datamodel.IEntryOperate: row operations on an entry of a model.
package kd.bos.entity.datamodel;

public interface IEntryOperate {
    void deleteEntryRows(String entryKey, int[] rows);

    void moveEntryRowsUp(String entryKey, int[] rows);

    void moveEntryRowsDown(String entryKey, int[] rows);
}
