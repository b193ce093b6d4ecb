// Stand-in for the host platform's class of the same name: a condition on a (dotted) property,
// with and/or conditions chained to it. The stand-in store evaluates it on its records.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Out;
import host.Rows;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();
    /** The entity whose records a join filter (joinSQL) is on; null for a plain condition. */
    private String joinEntity;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /**
     * A condition that holds where a SQL join (" inner join t ur on ur.fa = entity.fb and ...") finds
     * a row for the record; the record's columns entity.f<field> are its fields, ? the params.
     */
    public static QFilter joinSQL(String entity, String sqlText, Object[] params) {
        QFilter filter = new QFilter(sqlText, "join", params);
        filter.joinEntity = entity;
        return filter;
    }

    public String getProperty() {
        return property;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** All properties that this filter and its chained filters name. */
    public List<String> properties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        nests.forEach(nest -> properties.addAll(((QFilter) nest[1]).properties()));
        return properties;
    }

    /** Evaluates the filter, left to right, with the values that each property path has. */
    public boolean matches(Function<String, List<Object>> values) {
        boolean result = joinEntity != null ? Rows.joined(joinEntity, property, (Object[]) value, values)
                : values.apply(property).stream().anyMatch(actual -> Rows.test(actual, cp, value));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).matches(values);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** The filter as text (JSON: property, cp, value and the chained filters), to keep in a page cache. */
    public String toSerializedString() {
        return toJson().toJSONString();
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("property", property);
        json.put("cp", cp);
        json.put("value", value);
        JSONArray nested = new JSONArray();
        nests.forEach(nest -> nested.add(List.of(nest[0], ((QFilter) nest[1]).toJson())));
        json.put("nests", nested);
        return json;
    }

    public static QFilter fromSerializedString(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private static QFilter fromJson(JSONObject json) {
        QFilter filter = new QFilter(json.getString("property"), json.getString("cp"), json.get("value"));
        for (Object nest : json.getJSONArray("nests")) {
            JSONArray pair = (JSONArray) nest;
            filter.nests.add(new Object[] {pair.getString(0), fromJson(pair.getJSONObject(1))});
        }
        return filter;
    }

    @Override
    public String toString() {
        Object shown = value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
        if (shown instanceof Collection) {
            shown = ((Collection<?>) shown).stream().map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
        }
        if (shown instanceof Date) {
            shown = Out.text(shown);
        }
        StringBuilder text = new StringBuilder(joinEntity != null ? joinEntity + " " + property.trim()
                + (((Object[]) value).length == 0 ? "" : " " + shown) : property + " " + cp + " " + shown);
        nests.forEach(nest -> text.append(" ").append(nest[0]).append(" ").append(nest[1]));
        return nests.isEmpty() ? text.toString() : "(" + text + ")";
    }
}
