// Stand-in for the host platform's class of the same name: the compare types of filter rows, by id.
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    NDAYSBEFORE("ndaysbefore");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
