// Stand-in for the host platform's class of the same name: the views (functions) of an org, each
// with the bos_org flag field that marks the orgs of that view.
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
    IS_INVENTORY("fisinventory");

    private final String fieldKey;

    OrgViewTypeEnum(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
