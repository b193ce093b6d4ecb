/*
 * Runs the purchase-information list: it overrides the list's sort order and opens a batch
 * field-update form for the selected rows when bar_batchupdate is clicked. It also marks every
 * operation started from the list with the app number "sbd".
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
 * <p>物料采购信息列表
 */
public class MaterialPurInfoListPlugin extends AbstractListPlugin {

    private static final Log log = LogFactory.getLog(MaterialPurInfoListPlugin.class);
    private static final String CREATEORG_FILEDNAME = "createorg.name";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {

    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        String orderBy = ",";
        e.setOrderBy(orderBy);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemkey = evt.getItemKey();
        BillList billList = this.getControl("billlistap");
        // The selected rows and the bill form id are read on every item click, before the key is
        // checked.
        ListSelectedRowCollection rows = billList.getSelectedRows();
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String entity = listShowParameter.getBillFormId();

        switch (itemkey) {
            case "bar_batchupdate":
                // The trace span is closed by try-with-resources even when showBatchUpdForm
                // throws.
                try (TraceSpan update = Tracer.create("MaterialPurInfoListPlugin", "itemClick:BatchUpdFieldHelper.showBatchUpdForm")) {
                    // The log line records the entity and the number of selected rows, which may
                    // be zero.
                    log.info("open BatchUpdForm, entity number: " + entity + ", selected record num: " + rows.size());
                    BatchUpdFieldHelper.showBatchUpdForm(this.getView(), this.getPageCache(), entity, rows);
                }
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate oper = (FormOperate)args.getSource();
        // Each operation run from this list carries the variable appnumber with the value "sbd" in
        // its option.
        oper.getOption().setVariableValue("appnumber", "sbd");
    }
}
