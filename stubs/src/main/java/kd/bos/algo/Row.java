// Stand-in for the host platform's class of the same name: a row of a DataSet, by column index or
// name.
package kd.bos.algo;

public interface Row {
    Object get(int index);

    Object get(String column);

    default String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    default Long getLong(int index) {
        return toLong(get(index));
    }

    default Long getLong(String column) {
        return toLong(get(column));
    }

    private static Long toLong(Object value) {
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }
}
