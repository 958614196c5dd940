/*
 * Keeps a small table in memory: a fixed array of column names and a list of rows, each row an
 * InfoObject holding values in column order. Lookups by column name go through indexOf, which
 * scans the names and throws IllegalArgumentException naming the table description when a column
 * is missing. Each row keeps a reference to its table so it can resolve names itself. The query
 * methods return the row objects, not copies, so setting a value on a result changes the table.
 */
package kd.pmgt.pmbs.common.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * 内存中的信息表：列由属性名给出，每行按列的顺序存放值
 */
public class DynamicInfoCollection {

    /**
     * 说明
     */
    private final String description;

    /**
     * 列名
     */
    private final String[] propNames;

    /**
     * 行；getValues 直接返回它，迭代器的 remove 会删除行
     */
    private final List<InfoObject> values = new ArrayList<>(16);

    public DynamicInfoCollection(String description, String[] propNames) {
        this.description = description;
        this.propNames = propNames;
    }

    /**
     * 追加一行，值按列的顺序给出
     */
    public void addInfo(Object[] rowValues) {
        // copyOf pads a short row with nulls and cuts a long one, so every row has exactly one
        // slot per column; for example, two values for three columns give [a, b, null].
        values.add(new InfoObject(this, Arrays.copyOf(rowValues, propNames.length)));
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Collection<InfoObject> getValues() {
        return values;
    }

    /**
     * 某列等于给定值的行（行本身，修改会反映到表中）
     */
    public List<InfoObject> getAllInfoByOneProp(String prop, Object value) {
        // The index is resolved once, before the loop, so an unknown column throws even on an
        // empty table.
        int index = indexOf(prop);
        List<InfoObject> result = new ArrayList<>(16);
        for (InfoObject info : values) {
            // Objects.equals lets a null value match rows whose cell is null.
            if (Objects.equals(info.getValueByPropIndex(index), value)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 所有行中某列的值，空值不计
     */
    public List<Object> getAllValOfOneProp(String prop) {
        int index = indexOf(prop);
        List<Object> result = new ArrayList<>(values.size());
        for (InfoObject info : values) {
            Object value = info.getValueByPropIndex(index);
            // Nulls are left out, so the result can be shorter than the row count.
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * whereProp 列等于 whereValue 的行中 valueProp 列的值
     */
    public List<Object> getAllValOfOnePropByAnotherProp(String valueProp, String whereProp, Object whereValue) {
        int valueIndex = indexOf(valueProp);
        List<Object> result = new ArrayList<>(16);
        for (InfoObject info : getAllInfoByOneProp(whereProp, whereValue)) {
            // Unlike getAllValOfOneProp, this keeps null cells, one entry per matching row.
            result.add(info.getValueByPropIndex(valueIndex));
        }
        return result;
    }

    private int indexOf(String prop) {
        for (int i = 0; i < propNames.length; i++) {
            if (propNames[i].equals(prop)) {
                return i;
            }
        }
        throw new IllegalArgumentException(String.format("%s: no column %s", description, prop));
    }

    /**
     * 表中的一行
     */
    public static class InfoObject {
        private final DynamicInfoCollection owner;
        private final Object[] rowValues;

        private InfoObject(DynamicInfoCollection owner, Object[] rowValues) {
            this.owner = owner;
            this.rowValues = rowValues;
        }

        public Object getValueByPropName(String prop) {
            // The row looks up its owner's column names on each call, so every access by name
            // scans the columns.
            return rowValues[owner.indexOf(prop)];
        }

        public void setValueByPropName(String prop, Object value) {
            rowValues[owner.indexOf(prop)] = value;
        }

        public Object getValueByPropIndex(int index) {
            return rowValues[index];
        }
    }
}
