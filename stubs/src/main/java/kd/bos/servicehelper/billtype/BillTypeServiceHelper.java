// Stand-in for the host platform's class of the same name: the layouts (forms) of an entity, from
// the form metadata records (bos_formmeta) in the stand-in store.
package kd.bos.servicehelper.billtype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BillTypeServiceHelper {
    /** The bill layouts of an entity. */
    public static List<Map<String, Object>> getBillLayoutByFormId(String entity) {
        return getBillLayoutByFormId(entity, "BillFormModel");
    }

    /** The layouts of an entity of a model type: each with its "id" and "number". */
    public static List<Map<String, Object>> getBillLayoutByFormId(String entity, String modelType) {
        List<Map<String, Object>> layouts = new ArrayList<>();
        QFilter[] filters = {new QFilter("entityid", "=", entity), new QFilter("modeltype", "=", modelType)};
        for (DynamicObject form : Store.get().query("bos_formmeta", filters, "number")) {
            Map<String, Object> layout = new HashMap<>();
            layout.put("id", form.getPkValue());
            layout.put("number", form.getString("number"));
            layouts.add(layout);
        }
        return layouts;
    }
}
