/*
 * Adds two behaviours to the serial-number master file list. After the realtimeinv operation, it
 * needs exactly one selected record. It then reads that record's type and current inventory
 * account from the sys database and opens the bd_realtimeinvquery form as a modal dialog, but only
 * for the default type with a linked account. When a filter search runs, it copies the first value
 * of the last invorg.id custom filter condition into the page cache under createOrg.
 */
package kd.bd.sbd.formplugin.sn;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 主档列表插件
 *
 *
 */
public class SnMainFileListPlugin extends AbstractListPlugin {
    private static final Log log = LogFactory.getLog(SnMainFileListPlugin.class);
    //默认序列号类型
    private static final long DEFAULT_MASTERFILETYPEID = 1401417099242528768L;

    /**
     * 监听按钮事件
     *
     * @param evt EventObject
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registers the bar_realtimeinv toolbar item for click events, while the query itself runs
        // in afterDoOperation, keyed on the realtimeinv operation key.
        this.addItemClickListeners("bar_realtimeinv");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String itemkey = eventArgs.getOperateKey();
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection rows = billList.getSelectedRows();
        // Primary keys go into a set, so the same record selected twice counts once in the
        // single-record check below.
        Set<Object> billRow = new HashSet<>(rows.size());
        for (ListSelectedRow row : rows) {
            Object primaryKeyValue = row.getPrimaryKeyValue();
            billRow.add(primaryKeyValue);
        }
        String entity = "bd_snmainfile";
        if ("realtimeinv".equalsIgnoreCase(itemkey)) {
            // No selection and several distinct records both show the same tip and stop here.
            if (billRow.size() == 0 || billRow.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据查询。", "SnMainFileListPlugin_1", "bd-sbd-formplugin", new Object[0]));
                return;
            }
            Object primaryKeyValue = rows.get(0).getPrimaryKeyValue();
            StringBuilder sql = new StringBuilder();
            Long nowaccid=null;
            Long masterfiletypeid=null;
            // The LEFT JOINs keep the master file row even when no link or track matches. The
            // track chosen is the one linked through the record's final audit trail id, so
            // fnowinvaccid comes from that track.
            sql.append("select t.fmasterfiletypeid,t2.fnowinvaccid FROM t_bd_snmainfile t LEFT JOIN T_BD_SNMOVETRACK_REL R")
                    .append(" ON t.fid = r.fsnmainfileid and t.ffinalaudittrailid = r.fid")
                    .append(" LEFT JOIN t_bd_snmovetrack t2 ON r.ftrackid = t2.fid")
                    .append(" WHERE t.fid = ?");
            try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("sys"), sql.toString(), new Object[]{primaryKeyValue})) {
                // If the query returns several rows, the values from the last row are the ones
                // kept.
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    nowaccid = row.getLong("fnowinvaccid");
                    masterfiletypeid = row.getLong("fmasterfiletypeid");
                }
            }
            if(masterfiletypeid != DEFAULT_MASTERFILETYPEID){
                this.getView().showTipNotification(ResManager.loadKDString("只有默认类型的序列号才能查询即时库存。", "SnMainFileListPlugin_3", "bd-sbd-formplugin", new Object[0]));
                return;
            }
            // A null account id and a zero account id both mean the record has no linked real-time
            // inventory.
            if (nowaccid == null || nowaccid == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("此主档还未关联即时库存。", "SnMainFileListPlugin_0", "bd-sbd-formplugin", new Object[0]));
                return;
            }
            try (TraceSpan span = Tracer.create(SnMainFileListPlugin.class.getSimpleName(),
                    "itemClick:BatchUpdFieldHelper.showBatchUpdForm")) {
                log.info("open BatchUpdForm, entity number: " + entity + ", selected record num: " + rows.size());
                // The form id and the two ids go into one parameter map, so the opened query form
                // receives the account and the master file it was opened for.
                Map<String, Object> showParams = new HashMap<>();
                showParams.put("formId", "bd_realtimeinvquery");
                showParams.put("nowinvaccid", nowaccid);
                showParams.put("snmainfileid", primaryKeyValue);
                FormShowParameter formShowParameter = FormShowParameter.createFormShowParameter(showParams);
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCaption(ResManager.loadKDString("即时库存","SnMainFileListPlugin_2", "bd-sbd-formplugin", new Object[0])) ;
                this.getView().showForm(formShowParameter);
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        final Map<String, List<Map<String, List<Object>>>> values = args.getSearchClickEvent().getFilterValues();

        // Only the customfilter group is inspected; if the search has none, nothing is cached.
        List<Map<String, List<Object>>> customFilterList = values.get("customfilter");
        if (customFilterList == null) {
            return;
        }
        Map<String, List<Object>> customFilter;
        List<Object> fieldName;
        List<Object> realValues;
        // 从后往前查找库存组织过滤条件
        for (int i = customFilterList.size() - 1; i >= 0; i--) {
            customFilter = customFilterList.get(i);
            fieldName = customFilter.get("FieldName");
            // Entries with no field name, or whose first field name is not invorg.id, are passed
            // over.
            if (fieldName == null || fieldName.isEmpty() || !StringUtils.equals("invorg.id", (String) fieldName.get(0))) {
                continue;
            }
            realValues = customFilter.get("Value");
            // Only the first value of the matching entry is stored. The loop breaks at the last
            // invorg.id entry even when its value list is empty, so an earlier entry is never
            // used.
            if (realValues != null && !realValues.isEmpty()) {
                this.getPageCache().put("createOrg", (String) realValues.get(0));
            }
            break;
        }
    }
}
