// Stand-in for the host platform's class of the same name: a text with one value per language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    void setLocaleValue(String value);

    /** The value in a language (en, zh_CN, zh_TW), or null. */
    String get(String lang);

    void setLocaleValue_en(String value);

    void setLocaleValue_zh_CN(String value);

    void setLocaleValue_zh_TW(String value);
}
