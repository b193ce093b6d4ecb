// Stand-in for the host platform's class of the same name: the type of a basedata entity's
// records (metadata "basedata": true).
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name) {
        super(name);
    }
}
