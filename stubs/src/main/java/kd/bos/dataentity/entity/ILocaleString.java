// Stand-in for the host platform's class of the same name: a text with one value per language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    void setLocaleValue(String value);
}
