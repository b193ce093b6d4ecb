// Stand-in for the host platform's class of the same name: a column of a list, by its field's key.
package kd.bos.entity.datamodel;

public class ListField {
    private final String key;

    public ListField(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
