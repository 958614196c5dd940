// Stand-in for the platform's class kd.bos.algo.RowMeta: the columns of a data set.
package kd.bos.algo;

import java.util.List;

public class RowMeta {
    private final List<Field> fields;

    public RowMeta(List<Field> fields) {
        this.fields = fields;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public Field getField(int index) {
        return fields.get(index);
    }

    public int indexOf(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
