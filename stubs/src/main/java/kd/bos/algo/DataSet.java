// Stand-in for the platform's class kd.bos.algo.DataSet: rows read once, front to back.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * iterator() returns this same cursor, so a second loop sees no rows; close() only moves it to the
 * end.
 */
public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final RowMeta meta;
    private final List<Row> rows;
    private int next;

    public DataSet(RowMeta meta, List<Row> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(next++);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
