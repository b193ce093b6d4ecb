// Stand-in for the host platform's class of the same name: an import row before it is written into
// the form's data model (beforeImportData): the row's values as read (fastjson objects and
// arrays), which a plug-in may check, complete or reject.
package kd.bos.entity.datamodel.events;

import java.util.Map;

public class BeforeImportDataEventArgs extends ImportDataEventArgs {
    private final Map<String, Object> sourceData;
    private boolean fireAfterImportData = true;

    public BeforeImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    public void setCancelMessage(String message) {
        addCancelMessage(0, 0, message);
    }

    public boolean isFireAfterImportData() {
        return fireAfterImportData;
    }

    public void setFireAfterImportData(boolean fireAfterImportData) {
        this.fireAfterImportData = fireAfterImportData;
    }
}
