// Stand-in for the host platform's class of the same name: a statement built in pieces, with the
// values of its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public void append(String text) {
        sql.append(text);
    }

    /** Appends "field IN (?,...)" with a parameter per value. */
    public void appendIn(String field, List<?> values) {
        sql.append(field).append(" IN (").append(String.join(",", Collections.nCopies(values.size(), "?"))).append(")");
        params.addAll(values);
    }

    String getSql() {
        return sql.toString();
    }

    Object[] getParams() {
        return params.toArray();
    }
}
