// Stand-in for the host platform's class of the same name: a text with one value per language.
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString implements ILocaleString {
    private final Map<String, String> values = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    @Override
    public String getLocaleValue() {
        String value = values.get(Lang.get().toString());
        return value != null || values.isEmpty() ? value : values.values().iterator().next();
    }

    @Override
    public void setLocaleValue(String value) {
        values.put(Lang.get().toString(), value);
    }

    @Override
    public void setLocaleValue_en(String value) {
        setItem("en", value);
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        setItem("zh_CN", value);
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        setItem("zh_TW", value);
    }

    @Override
    public String get(String lang) {
        return values.get(lang);
    }

    /** Sets the value in a language; null removes it. */
    public void setItem(String lang, String value) {
        if (value == null) {
            values.remove(lang);
        } else {
            values.put(lang, value);
        }
    }

    /** The values by language, in the order they were set. */
    public Map<String, String> languages() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocaleString && values.equals(((LocaleString) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
