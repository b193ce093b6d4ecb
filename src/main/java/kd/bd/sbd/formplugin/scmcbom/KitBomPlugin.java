/*
 * Checks imported kit BOM bills against each material's "suite" flag after import. The header
 * material must have suite = true, and every entry component must have suite = false. A material
 * without a "suite" property is skipped rather than rejected. Each violation cancels the import
 * and adds its own message, so all failing rows are reported in one pass. The time spent is logged
 * at the end.
 */
package kd.bd.sbd.formplugin.scmcbom;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class KitBomPlugin extends AbstractBillPlugIn implements EntryGridBindDataListener {
    private static final Log LOG = LogFactory.getLog(KitBomPlugin.class);

    public void afterImportData(ImportDataEventArgs e) {
        long start = System.currentTimeMillis();

        try (TraceSpan span = Tracer.create("SCMCBomTplPlugin", "afterImportData")) {
            IDataModel model = this.getModel();
            // 面板模型
            DynamicObject bill = model.getDataEntity(true);

            DynamicObject material = bill.getDynamicObject("material");

            // A null material, or one with no "suite" property, passes the check; only a material
            // that has the property with a false value cancels the import.
            if (material != null && material.containsProperty("suite")) {
                Boolean isSuite = material.getBoolean("suite");
                if (!isSuite) {
                    String msg = ResManager.loadKDString("导入失败，产品编码需要满足“物料.公共信息.套件=是”。",
                            "KitBomPlugin_0", "bd-sbd-formplugin",new Object[0]);
                    e.setCancel(true);
                    e.addCancelMessage(0, 0, msg);
                }
            }

            // A missing or empty entry collection skips the component check entirely, so a bill
            // with no rows passes it.
            DynamicObjectCollection billEntrys = bill.getDynamicObjectCollection("entry");

            if (billEntrys != null && !billEntrys.isEmpty()) {
                for (int i = 0; i < billEntrys.size(); i++) {
                    DynamicObject billEntry = billEntrys.get(i);
                    DynamicObject entryMaterial = billEntry.getDynamicObject("entrymaterial");
                    if (entryMaterial != null && entryMaterial.containsProperty("suite")) {
                        Boolean isSuite = entryMaterial.getBoolean("suite");
                        if (isSuite) {
                            String msg = ResManager.loadKDString("导入失败，组件编码需要满足“物料.公共信息.套件=否”。",
                                    "KitBomPlugin_1", "bd-sbd-formplugin",new Object[0]);
                            e.setCancel(true);
                            // The loop index i is passed as the message row, so each bad component
                            // is reported against its own entry row, while the header check above
                            // uses row 0.
                            e.addCancelMessage(i, 0, msg);
                        }
                    }
                }
            }
            long end = System.currentTimeMillis();

            // The duration is logged only when the block finishes normally; an exception thrown
            // inside the try skips this line.
            LOG.info("afterImportData cost time:" + (end - start));
        }

    }
}
