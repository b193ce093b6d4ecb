// Stand-in for the host platform's class of the same name: what a bill's field tree is built from:
// the bill's type, the one container to keep (billhead or an entry key; null for all), the kind of
// field that may be picked (a property of that class, or null for any) and whether the primary key
// is offered.
package kd.bos.designer.botp;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class BillTreeBuildParameter {
    private final MainEntityType mainType;
    private final String entryKey;
    private final IDataEntityProperty targetProp;
    private boolean includePKField;

    public BillTreeBuildParameter(MainEntityType mainType, String entryKey, IDataEntityProperty targetProp) {
        this.mainType = mainType;
        this.entryKey = entryKey;
        this.targetProp = targetProp;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public IDataEntityProperty getTargetProp() {
        return targetProp;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(Boolean includePKField) {
        this.includePKField = Boolean.TRUE.equals(includePKField);
    }
}
