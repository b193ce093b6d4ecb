// Part of the stand-in for the host platform: a DataSet over rows held in memory (from the store's
// queries or from the stand-in database).
package host;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class RowSet implements DataSet {
    private final List<String> columns;
    private final Iterator<Object[]> rows;

    public RowSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        if (!rows.hasNext()) {
            throw new NoSuchElementException();
        }
        Object[] values = rows.next();
        return new Row() {
            @Override
            public Object get(int index) {
                return values[index];
            }

            @Override
            public Object get(String column) {
                for (int i = 0; i < columns.size(); i++) {
                    if (columns.get(i).equalsIgnoreCase(column)) {
                        return values[i];
                    }
                }
                throw new IllegalArgumentException("no column " + column + " in " + columns);
            }
        };
    }

    /**
     * Does nothing in this stub, whereas the platform's DataSet close releases the data set's
     * resources.
     */
    @Override
    public void close() {
    }
}
