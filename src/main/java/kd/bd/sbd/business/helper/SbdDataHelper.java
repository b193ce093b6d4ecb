package kd.bd.sbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 基础资料数据帮助类
 */
public class SbdDataHelper {

    /**
     * Keeps one row of an entry flagged: when the current row's flag is ticked, every other row of
     * the entry that holds it is unticked. Unticking changes nothing.
     *
     * @param currentRow the entry row whose flag changed
     * @param propName the flag field, e.g. isdefault
     */
    public static void changeDefaultValue(IDataModel model, IFormView view, DynamicObject currentRow, String propName) {
        if (currentRow == null || !currentRow.getBoolean(propName)) {
            return;
        }
        String entryKey = currentRow.getDataEntityType().getName();
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            if (row != currentRow && row.getBoolean(propName)) {
                model.setValue(propName, Boolean.FALSE, i);
            }
        }
        view.updateView(entryKey);
    }
}
