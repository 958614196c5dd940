// Stand-in for the platform's class kd.bos.entity.list.column.ColumnDesc: a column of a list (the source of the list's
// packageData events).
package kd.bos.entity.list.column;

public class ColumnDesc {
    private final String key;

    public ColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
