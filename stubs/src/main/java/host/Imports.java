// Part of the stand-in for the host platform: the import of records into a form (verb import).
// The form's plug-ins get initImportData with all the rows, then beforeImportData for each row
// (its values as fastjson objects and arrays). A row they keep fills a new record of the form
// (entries as arrays of rows; basedata by "id", else by its "importprop" key, else by all the keys
// given), then afterImportData; a kept row is saved, a rejected one printed with its messages.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public final class Imports {
    private Imports() {
    }

    /** Imports a JSON array of rows into a form; prints "error: row <i>: <message>" for each rejected row. */
    @SuppressWarnings("unchecked")
    static void run(String form, String json) {
        List<Map<String, Object>> rows = new ArrayList<>();
        ((List<Object>) JSON.parse(json, Feature.OrderedField)).forEach(row -> rows.add((Map<String, Object>) row));
        Meta meta = Meta.form(form);
        FormShowParameter parameter = meta.isBill() ? new BillShowParameter() : new BaseShowParameter();
        parameter.setFormId(form);
        parameter.setAppId(meta.getType().getAppId());
        FormView view = new FormView(parameter, meta);
        view.bind(meta.getPlugins(), null);
        AbstractFormDataModel model = view.getModel();
        view.fire(p -> p.initImportData(new InitImportDataEventArgs(model, rows)));
        for (int i = 0; i < rows.size(); i++) {
            BeforeImportDataEventArgs before = new BeforeImportDataEventArgs(model, rows.get(i));
            view.fire(p -> p.beforeImportData(before));
            if (before.isCancel()) {
                reject(i, before.getCancelMessages());
                continue;
            }
            try {
                model.setDataEntity(Store.record(meta.getType(), rows.get(i), true));
            } catch (IllegalArgumentException e) {
                reject(i, List.of(e.getMessage()));
                continue;
            }
            ImportDataEventArgs after = new ImportDataEventArgs(model);
            if (before.isFireAfterImportData()) {
                view.fire(p -> p.afterImportData(after));
            }
            if (after.isCancel()) {
                reject(i, after.getCancelMessages());
                continue;
            }
            Forms.execute("save", model.getDataEntity(), new OperationResult());
        }
    }

    private static void reject(int row, List<String> messages) {
        (messages.isEmpty() ? List.of("cancelled") : messages).forEach(m -> Out.line("error", "row " + row + ": " + m));
    }
}
