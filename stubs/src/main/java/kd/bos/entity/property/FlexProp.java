// Stand-in for the host platform's class of the same name: a flexible (auxiliary) field, a kind of
// basedata field.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    public FlexProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
