package kd.bd.sbd.business.helper;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务类型帮助类
 */
public class BizTypeHelper {

    private static final String LINETYPE_ENTRY = "linetypeentry";
    private static final String BILLTYPE_ENTRY = "billtypeentry";

    /**
     * The bill type parameters (general, purchase, sales) whose entry lists the business types a
     * bill type may use.
     */
    private static final String[] BILLTYPE_PARAMETERS = {"bd_billtypeparameter", "bd_pmbilltypeparameter",
        "bd_smbilltypeparameter"};

    /**
     * Lists on the business type the bill types whose parameters use it, one row each, in bill
     * type number order. An unsaved business type, or one no bill type uses, leaves the entry as it
     * is.
     */
    public static void fillInBillTypeEntry(IFormView view, IDataModel model) {
        Object pk = model.getDataEntity().getPkValue();
        if (pk == null || "0".equals(pk.toString())) {
            return;
        }
        Map<String, Object> billTypes = new TreeMap<>();
        QFilter[] filters = {new QFilter("entryentity.biztypenumber", "=", pk)};
        for (String parameter : BILLTYPE_PARAMETERS) {
            try (DataSet ds = QueryServiceHelper.queryDataSet(BizTypeHelper.class.getName(), parameter,
                    "billtype, billtype.number number", filters, null)) {
                for (Row row : ds) {
                    if (row.get(0) != null) {
                        billTypes.put(row.getString("number"), row.get(0));
                    }
                }
            }
        }
        if (billTypes.isEmpty()) {
            return;
        }
        TableValueSetter vs = new TableValueSetter("billtype");
        billTypes.values().forEach(vs::addRow);
        model.deleteEntryData(BILLTYPE_ENTRY);
        ((AbstractFormDataModel) model).batchCreateNewEntryRow(BILLTYPE_ENTRY, vs);
        view.updateView(BILLTYPE_ENTRY);
        model.setDataChanged(false);
    }

    /**
     * Adds an empty line type row.
     */
    public static void createLineTypeEntry(IFormView view, IDataModel model) {
        model.createNewEntryRow(LINETYPE_ENTRY);
        view.updateView(LINETYPE_ENTRY);
    }

    /**
     * Deletes the selected line type rows; with none selected nothing happens.
     */
    public static void delLineTypeEntry(IFormView view, IDataModel model) {
        EntryGrid grid = view.getControl(LINETYPE_ENTRY);
        int[] rows = grid.getSelectRows();
        if (rows.length == 0) {
            return;
        }
        model.deleteEntryRows(LINETYPE_ENTRY, rows);
        view.updateView(LINETYPE_ENTRY);
    }
}
