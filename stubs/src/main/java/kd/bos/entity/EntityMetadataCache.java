// Stand-in for the host platform's class of the same name: entity types read from the metadata
// files.
package kd.bos.entity;

import host.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        return Meta.form(number).getType();
    }
}
