/*
 * Rejects an imported bill whose material is not enabled for outsourcing, cancelling the import
 * with a message that names the material number; bills with no material, or whose material lacks
 * that property, are not checked.
 */
package kd.bd.sbd.formplugin.scmcbom;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 委外bom插件
 *
 *
 */
public class ScBomPlugin extends AbstractBillPlugIn {

	@Override
	public void afterImportData(ImportDataEventArgs e) {


		try (TraceSpan span = Tracer.create(ScBomPlugin.class.getSimpleName(), "afterImportData")) {
            IDataModel model = this.getModel();
			DynamicObject entityObj = model.getDataEntity(true);
			DynamicObject material =  entityObj.getDynamicObject("material");
			// A missing material, or a material object without an enableoutsource property, skips
			// the check, so the import goes ahead.
			if(material == null || !material.containsProperty("enableoutsource")){
				return ;
			}
			Boolean enableOutsource = material.getBoolean("enableoutsource");
			if(!enableOutsource) {
				String msg = String.format(ResManager.loadKDString("导入失败，产品编码%1$s可委外为否无法导入，请修改。", "ScBomPlugin_1",
						"bd-sbd-formplugin", new Object[0]),
						material.getString("number"));
				// Cancelling the event stops this import, and the message carries the material
				// number formatted into the resource text.
				e.setCancel(true);
				e.addCancelMessage(0, 0, msg);
			}
        }
    }
}
