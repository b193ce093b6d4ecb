/*
 * Supplies the list page for demand-type records. It hides a history-sync toolbar button until a
 * registered keyboard shortcut reveals it. It blocks submit when a selected record's start or end
 * date fails a day-level check. On new-data creation it disables expired audited records. After a
 * successful sync operation it copies every demand-type row and its multilingual names from the
 * "scm" database route into the "sys" route in one new transaction. It then presets organisation
 * control data for the copied rows. The column lists from getMainTableFields and
 * getMulLangTableFields fix the column order for reading, parameter arrays and inserts alike.
 */
package kd.bd.sbd.formplugin.mds;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class PurDemandDefinitionListPlugin extends AbstractListPlugin {

    private static final Log logger = LogFactory.getLog(PurDemandDefinitionListPlugin.class);
    public static final String SUBMIT = "submit";
    public static final String BILLLIST = "billlistap";
    public static final String MDS_DMTP = "mds_dmtp";

    /**
     * Shortcut registered with the client by setShortCuts.
     */
    private static final String KEY_SHORT_CUTS_KEY = "ctrl+alt+o";
    /**
     * Event argument that customEvent compares with the incoming shortcut event payload.
     */
    private static final String KEY_SHORT_CUTS_VALUE = "[17,18,79]";
    private static final String CUS_EVT_SHORT_CUTS = "shortCuts";
    private static final String BAR_SYNC_HIS_DATA = "barsynchisdata";
    private static final String OP_SYNC_HIS_DATA = "synchisdata";

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String eventName = e.getEventName();
        // The event name is compared ignoring case, but the arguments must match
        // KEY_SHORT_CUTS_VALUE exactly.
        if (CUS_EVT_SHORT_CUTS.equalsIgnoreCase(eventName)) {
            String key = e.getEventArgs();
            if (KEY_SHORT_CUTS_VALUE.equals(key)) {
                //ctrl+alt+o
                getView().setVisible(Boolean.TRUE, BAR_SYNC_HIS_DATA);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 默认隐藏同步历史数据按钮
        getView().setVisible(Boolean.FALSE, BAR_SYNC_HIS_DATA);
        setShortCuts();
    }

    /**
     * 设置快捷键动作
     *
     */
    private void setShortCuts() {
        // The payload is an outer array holding one array of items, each item pairing an event
        // type with a shortcut string.
        final JSONArray arrayItem = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("type", "keyDown");
        item.put("shortCuts", KEY_SHORT_CUTS_KEY);
        arrayItem.add(item);
        IFormView formView = this.getView();
        final IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
        JSONArray action = new JSONArray();
        action.add(arrayItem);
        clientViewProxy.addAction("setShortCuts", action);
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        FormOperate op = (FormOperate) args.getSource();
        String key = op.getOperateKey();
        // Only submit is checked; when any selected record fails, the whole operation is cancelled
        // before super runs.
        if (SUBMIT.equals(key)) {
            if (!valid()) {
                args.setCancel(true);
            }
        }
        super.beforeDoOperation(args);
    }

    /**
     * Loads every selected row by primary key with the list's entity type and stops at the first
     * record whose dates fail, leaving that record's notification shown; an empty selection
     * passes.
     */
    private boolean valid() {
        BillList list = this.getView().getControl(BILLLIST);
        ListSelectedRowCollection rows = list.getSelectedRows();
        if (!rows.isEmpty()) {
            Object[] pkArray = new Object[rows.size()];
            int i = 0;
            for (ListSelectedRow r : rows) {
                pkArray[i++] = r.getPrimaryKeyValue();
            }
            DynamicObject[] demandTypes = BusinessDataServiceHelper.load(pkArray, list.getEntityType());
            for (DynamicObject o : demandTypes) {
                if (!dateValidation(o.getDate("startdate"), o.getDate("enddate"))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void afterCreateNewData(final EventObject e) {
        // Formatting and re-parsing with a date-only pattern gives midnight today; if parsing
        // fails, the current instant is used instead.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        final String cdate = sdf.format(now);
        Date comp = null;
        try {
            comp = sdf.parse(cdate);
        } catch (ParseException e1) {
            comp = now;
        }
        // Disables, on the "sbd" route, each record with status 'C' whose end date falls before
        // that midnight and which is not already disabled.
        final String sql = " update t_bd_dmtp set fenable='0' where fenddate<? and fstatus='C' and  fenable<>'0' ";
        DB.update(DBRoute.of("sbd"), sql, new Object[] {comp});
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Newest records are listed first.
        e.setOrderBy("createtime desc");
    }

    /**
     * 生效时间不能早于当前操作时间，如果输入失效时间，则需要晚于当前操作时间及生效时间；
     */
    private boolean dateValidation(Date start, Date end) {
        // Every check is at day granularity through comp, so the time of day never matters.
        Date now = new Date(System.currentTimeMillis());
        // comp(start, now) is true when start's day is today or later, so only a start day before
        // today fails.
        if (start != null && !comp(start, now)) {
            this.getView().showErrorNotification(ResManager.loadKDString("生效时间不能早于当前操作时间。", "PurDemandDefinitionListPlugin_0", "bd-sbd-formplugin", new Object[0]));
            return false;
        }

        // comp(now, end) is true when today is on or after the end day, so an end day of today or
        // earlier fails.
        if (end != null && comp(now, end)) {
            this.getView().showErrorNotification(ResManager.loadKDString("失效时间不能早于当前操作时间。", "PurDemandDefinitionListPlugin_1", "bd-sbd-formplugin", new Object[0]));
            return false;
        }

        // An end day equal to the start day also fails, because comp returns true on equal days.
        if (start != null && end != null && comp(start, end)) {
            this.getView().showErrorNotification(ResManager.loadKDString("失效时间必须晚于生效时间。", "PurDemandDefinitionListPlugin_2", "bd-sbd-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Returns true when the first date's calendar day is the same as or later than the second's,
     * comparing year, then month, then day of month in the default time zone. For example, 23:00
     * and 08:00 on the same day give true both ways round.
     */
    private boolean comp(Date comp, Date now) {
        Calendar nCal = Calendar.getInstance();
        nCal.setTime(now);
        Calendar cCal = Calendar.getInstance();
        cCal.setTime(comp);
        if (cCal.get(Calendar.YEAR) > nCal.get(Calendar.YEAR)) {
            return true;
        }
        if (cCal.get(Calendar.YEAR) < nCal.get(Calendar.YEAR)) {
            return false;
        }
        if (cCal.get(Calendar.MONTH) > nCal.get(Calendar.MONTH)) {
            return true;
        }
        if (cCal.get(Calendar.MONTH) < nCal.get(Calendar.MONTH)) {
            return false;
        }
        return cCal.get(Calendar.DATE) >= nCal.get(Calendar.DATE);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Runs only after the sync operation itself succeeded; any exception from the copy is
        // logged and shown as an error rather than rethrown.
        if (OP_SYNC_HIS_DATA.equals(operateKey) && result.isSuccess()) {
            try {
                syncHisData();

                this.getView().updateView();
                this.getView().showSuccessNotification(ResManager.loadKDString("同步历史数据成功。", "PurDemandDefinitionListPlugin_3", "bd-sbd-formplugin", new Object[0]));
            } catch (Exception exception) {
                logger.error("需求类型升级历史数据出现异常", exception);
                this.getView().showErrorNotification(ResManager.loadKDString("需求类型升级历史数据出现异常，请查看日志分析。", "PurDemandDefinitionListPlugin_4", "bd-sbd-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 将供应链库中的需求类型历史数据同步到系统库
     *
     */
    private void syncHisData() {
        DBRoute dbRoutScm = DBRoute.of("scm");
        DBRoute dbRoutSys = DBRoute.of("sys");
        String algoKey = this.getClass().getName();

        // The field order decides both the SELECT column order and the index-based copy into each
        // parameter array, which must match the INSERT column order later.
        List<String> mainTableFields = getMainTableFields();
        // 1. 读取供应链库中需求类型的主表与多语言表数据
        String selectScmData = String.format("select %s from t_mds_dmtp;", String.join(",", mainTableFields));
        List<Object[]> scmDataParamList = new ArrayList<>();
        List<Object> scmDataIdList = new ArrayList<>();
        Map<Long, Long> dataOrgMap = new HashMap<>(16);
        try (DataSet scmData = DB.queryDataSet(algoKey, dbRoutScm, selectScmData)) {
            for (Row row : scmData) {
                Object[] param = new Object[mainTableFields.size()];
                for (int i = 0; i < mainTableFields.size(); i++) {
                    param[i] = row.get(i);
                }
                scmDataParamList.add(param);
                // The ids drive the deletes in the target tables, and the id-to-creating-org map
                // feeds the organisation control preset.
                scmDataIdList.add(row.get("fid"));
                dataOrgMap.put(row.getLong("fid"), row.getLong("fcreateorgid"));
            }
        }

        // With no source rows, nothing in the target database is touched.
        if (scmDataParamList.isEmpty()) {
            logger.info("需求类型同步历史数据：没有需要同步的数据。");
            return;
        }

        List<String> mulLangTableFields = getMulLangTableFields();
        // All multilingual rows are read, not only those whose fid is among the main-table ids.
        String selectScmMulLangData = String.format("select %s from t_mds_dmtp_l;", String.join(",", mulLangTableFields));
        List<Object[]> scmMulLangDataParamList = new ArrayList<>();
        try (DataSet scmMulLangData = DB.queryDataSet(algoKey, dbRoutScm, selectScmMulLangData)) {
            for (Row row : scmMulLangData) {
                Object[] param = new Object[mulLangTableFields.size()];
                for (int i = 0; i < mulLangTableFields.size(); i++) {
                    param[i] = row.get(i);
                }
                scmMulLangDataParamList.add(param);
            }
        }
        // 2. 写入系统库的需求类型数据
        try (TXHandle handle = TX.requiresNew()) {
            try {
                // 2.1. 删除系统库中需求类型的主表数据
                SqlBuilder deleteSysData = new SqlBuilder();
                // Deleting by id before inserting lets a rerun replace earlier copies instead of
                // inserting duplicate ids.
                deleteSysData.append("delete from t_bd_dmtp where ");
                deleteSysData.appendIn(" fid ", scmDataIdList);
                DB.execute(dbRoutSys, deleteSysData);

                // 2.2. 新增系统库中需求类型的主表与多语言表数据
                String insertSysData = String.format("insert into t_bd_dmtp (%1$s) values (%2$s);",
                        String.join(",", mainTableFields), buildParamPlaceholder(mainTableFields.size()));
                DB.executeBatch(dbRoutSys, insertSysData, scmDataParamList);

                // Multilingual rows are deleted and reinserted only when the source returned some;
                // otherwise existing target names stay as they are.
                if (!scmMulLangDataParamList.isEmpty()) {
                    SqlBuilder deleteSysMulLangData = new SqlBuilder();
                    deleteSysMulLangData.append("delete from t_bd_dmtp_l where ");
                    deleteSysMulLangData.appendIn(" fid ", scmDataIdList);
                    DB.execute(dbRoutSys, deleteSysMulLangData);

                    String insertSysMulLangData = String.format("insert into t_bd_dmtp_l (%1$s) values (%2$s);",
                            String.join(",", mulLangTableFields), buildParamPlaceholder(mulLangTableFields.size()));
                    DB.executeBatch(dbRoutSys, insertSysMulLangData, scmMulLangDataParamList);
                }

                // 2.3. 初始化系统库的组织控制策略
                UpgradeResult presetCtrlResult = BaseDataServiceHelper.presetCtrlOrgUseRangData("sys", "mds_dmtp",
                        "t_bd_dmtp", dataOrgMap, false);
                // A failed preset is turned into an exception so that the catch below rolls back
                // the copied rows as well.
                if (!presetCtrlResult.isSuccess()) {
                    throw new KDBizException(String.format("BaseDataServiceHelper.presetCtrlOrgUseRangData failed. %s", presetCtrlResult.getErrorInfo()));
                }
            } catch (Exception e) {
                // Marks the transaction for rollback and rethrows, so afterDoOperation logs the
                // error and shows the failure notice.
                handle.markRollback();
                throw e;
            }
        }
    }

    /**
     * Seventeen columns shared by the source and target main tables; fid and fcreateorgid must
     * stay in the list because syncHisData reads them by name.
     */
    private List<String> getMainTableFields() {
        List<String> fields = new ArrayList<>(20);
        fields.add("fid");
        fields.add("fnumber");
        fields.add("fstatus");
        fields.add("fcreatorid");
        fields.add("fmodifierid");
        fields.add("fenable");
        fields.add("fcreatetime");
        fields.add("fmodifytime");
        fields.add("fmasterid");
        fields.add("fcreateorgid");
        fields.add("forgid");
        fields.add("fctrlstrategy");
        fields.add("fremark");
        fields.add("fstartdate");
        fields.add("fenddate");
        fields.add("fauditorid");
        fields.add("fauditordate");
        return fields;
    }

    /**
     * Four columns shared by the source and target multilingual tables.
     */
    private List<String> getMulLangTableFields() {
        List<String> fields = new ArrayList<>(10);
        fields.add("fpkid");
        fields.add("fid");
        fields.add("flocaleid");
        fields.add("fname");
        return fields;
    }

    /**
     * Builds comma-separated JDBC placeholders, for example 3 gives "?,?,?" and 0 gives an empty
     * string.
     */
    private String buildParamPlaceholder(int cnt) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cnt; i++) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("?");
        }
        return builder.toString();
    }
}
