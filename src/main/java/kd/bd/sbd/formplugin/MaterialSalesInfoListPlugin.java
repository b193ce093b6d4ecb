/*
 * Backs the material sales-info list. It replaces the list's sort order, opens the batch field
 * update form for the selected rows when bar_batchupdate is clicked, and tags every operation with
 * the application number sbd.
 */
package kd.bd.sbd.formplugin;

import kd.bd.sbd.business.helper.BatchUpdFieldHelper;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 物料销售信息 列表插件
 */
public class MaterialSalesInfoListPlugin extends AbstractListPlugin {

    private static final Log log = LogFactory.getLog(MaterialSalesInfoListPlugin.class);
    private static final String CREATEORG_NAME = "createorg.name";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The order-by is set to a single comma and replaces whatever ordering the superclass set.
        String orderBy = ",";
        e.setOrderBy(orderBy);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemkey = evt.getItemKey();
        // The selected rows and the bill form id are read on every click, before the item key is
        // checked.
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection rows = billList.getSelectedRows();
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String entity = listShowParameter.getBillFormId();
        // Item keys other than bar_batchupdate do nothing.
        switch (itemkey) {
            case "bar_batchupdate":
                // The helper call runs inside a trace span that try-with-resources closes, and the
                // entity number and the number of selected rows are logged first.
                try(TraceSpan span = Tracer.create("MaterialSalesInfoListPlugin", "itemClick:BatchUpdFieldHelper.showBatchUpdForm")){
                    log.info("open BatchUpdForm, entity number: " + entity + ", selected record num: " + rows.size());
                    BatchUpdFieldHelper.showBatchUpdForm(this.getView(), this.getPageCache(), entity, rows);
                }
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 记录操作应用
        FormOperate oper = (FormOperate) args.getSource();
        // Sets the operation option variable appnumber to sbd so that whatever processes the
        // operation can read it.
        oper.getOption().setVariableValue("appnumber", "sbd");
    }
}
