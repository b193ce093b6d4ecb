// Part of the stand-in for the host platform: reads property paths on records and compares
// values, for QFilter and the queries of the stand-in store; runs a QFilter's SQL join.
package host;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class Rows {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private static final Pattern INTEGER = Pattern.compile("-?\\d+");

    private static final Pattern JOIN = Pattern.compile("\\s*(?:inner\\s+|left\\s+|right\\s+)?join\\s+(\\S+)\\s+(\\S+)\\s+on\\s+(.*)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private Rows() {
    }

    /**
     * The values of a dotted path on a record, as plain values (a record gives its pk). A path
     * through an entry gives a value per row, or the bound row's only. A number stands for itself
     * (QFilter("1", "!=", 1) matches nothing).
     */
    public static List<Object> values(DynamicObject record, String path, Map<String, DynamicObject> bound) {
        if (INTEGER.matcher(path).matches()) {
            return List.of(Long.valueOf(path));
        }
        List<Object> current = new ArrayList<>();
        current.add(record);
        for (String segment : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (!(item instanceof DynamicObject)) {
                    continue;
                }
                DynamicObject object = (DynamicObject) item;
                DynamicProperty property = object.getDataEntityType().getProperty(segment);
                if (property == null) {
                    throw new IllegalArgumentException("no property '" + path + "' in " + record.getDataEntityType().getName());
                }
                Object value = object.get(property);
                if (value instanceof DynamicObjectCollection) {
                    if (bound.containsKey(segment)) {
                        next.add(bound.get(segment));
                    } else {
                        next.addAll((DynamicObjectCollection) value);
                    }
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        current.replaceAll(Store::plain);
        return current;
    }

    /**
     * Whether a SQL join finds a row for a record, on the base data database: " inner join t ur on
     * ur.fa = entity.fb and ur.fc in (?)" runs as "select 1 from t ur where ...", with the record's
     * field b for entity.fb and the params for the ?s.
     */
    public static boolean joined(String entity, String join, Object[] params, Function<String, List<Object>> values) {
        Matcher sql = JOIN.matcher(join);
        if (!sql.matches()) {
            throw new IllegalArgumentException("not a join: " + join);
        }
        Matcher token = Pattern.compile("\\?|\\b" + Pattern.quote(entity) + "\\.f(\\w+)").matcher(sql.group(3));
        StringBuilder where = new StringBuilder();
        List<Object> bound = new ArrayList<>();
        int next = 0;
        while (token.find()) {
            List<Object> field = token.group(1) == null ? null : values.apply(token.group(1).toLowerCase());
            bound.add(field == null ? params[next++] : field.isEmpty() ? null : field.get(0));
            token.appendReplacement(where, "?");
        }
        token.appendTail(where);
        try (RowSet rows = Database.query("basedata", "select 1 from " + sql.group(1) + " " + sql.group(2) + " where " + where,
                bound.toArray())) {
            return rows.hasNext();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean matches(QFilter[] filters, Function<String, List<Object>> values) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.matches(values));
    }

    /** Whether a plain value passes a compare operator. */
    public static boolean test(Object actual, String cp, Object expected) {
        switch (cp) {
            case "=":
                return equal(actual, expected);
            case "!=":
            case "<>":
                return !equal(actual, expected);
            case "in":
                return items(expected).stream().anyMatch(item -> equal(actual, item));
            case "not in":
                return items(expected).stream().noneMatch(item -> equal(actual, item));
            case "like":
                return actual != null && Pattern.compile(Pattern.quote(expected.toString())
                        .replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"), Pattern.DOTALL).matcher(actual.toString()).matches();
            case ">":
                return actual != null && compare(actual, expected) > 0;
            case ">=":
                return actual != null && compare(actual, expected) >= 0;
            case "<":
                return actual != null && compare(actual, expected) < 0;
            case "<=":
                return actual != null && compare(actual, expected) <= 0;
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("unknown compare operator: " + cp);
        }
    }

    private static Collection<?> items(Object expected) {
        if (expected instanceof Collection) {
            return (Collection<?>) expected;
        }
        if (expected instanceof Object[]) {
            return Arrays.asList((Object[]) expected);
        }
        if (expected instanceof long[]) {
            return Arrays.stream((long[]) expected).boxed().toList();
        }
        return List.of(expected);
    }

    public static boolean equal(Object a, Object b) {
        a = Store.plain(a);
        b = Store.plain(b);
        if (a == null || b == null) {
            return a == b || "".equals(a) || "".equals(b) || isZero(a) || isZero(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static boolean isZero(Object value) {
        return value instanceof Number && ((Number) value).longValue() == 0;
    }

    private static boolean truth(Object value) {
        return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String && NUMBER.matcher((String) value).matches()) {
            return new BigDecimal(value.toString());
        }
        return null;
    }

    /** Orders nulls first, then numbers, dates and texts by their own order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = Store.plain(a);
        b = Store.plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date || a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
