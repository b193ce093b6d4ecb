// Part of the stand-in for the host platform: prints what a person would see, one line each,
// starting with what it is (message:, tip:, error:, form:, ...), in UTF-8.
package host;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

public final class Out {
    private static PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    private Out() {
    }

    static void to(PrintStream stream) {
        out = stream;
    }

    public static void line(String kind, String text) {
        out.println(kind + ": " + text);
    }

    /**
     * A value as a person reads it: a record by its number (else its pk), a date as yyyy-MM-dd, a
     * multi-language text in the current language, followed by its other languages that differ.
     */
    public static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) value;
            return record.containsProperty("number") ? record.getString("number") : String.valueOf(record.getPkValue());
        }
        if (value instanceof LocaleString) {
            String current = text(((LocaleString) value).getLocaleValue());
            String others = ((LocaleString) value).languages().entrySet().stream()
                    .filter(e -> !e.getKey().equals(Lang.get().toString()) && !current.equals(text(e.getValue())))
                    .map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining(", "));
            return current + (others.isEmpty() ? "" : " (" + others + ")");
        }
        if (value instanceof ILocaleString) {
            return text(((ILocaleString) value).getLocaleValue());
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
            return time.endsWith(" 00:00:00") ? time.substring(0, 10) : time;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(Out::text).collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof Object[]) {
            return text(java.util.Arrays.asList((Object[]) value));
        }
        return value.toString();
    }
}
