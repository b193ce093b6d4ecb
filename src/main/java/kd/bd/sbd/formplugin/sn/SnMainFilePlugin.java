/*
 * Backs the form of a serial number main file record. It narrows the dimension item picker, shows
 * or hides panels, and checks imported rows for non-inventory organizations in batches of 250. It
 * fills the current warehouse, location and organization from the record's final audit trail and
 * trims spaces from edited numbers. The movement list is filtered to the tracks linked to this
 * record, and its extension columns are filled from the track relation entity. The page cache key
 * "lastQFilter" is written after load and read when listeners are registered. initImportData marks
 * rows that beforeImportData later cancels one by one.
 */
package kd.bd.sbd.formplugin.sn;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bd.sbd.utils.StringUtils;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 序列号主档实体表单插件<br>
 * 实现序列号主档实体表单的插件扩展<br>
 */
public class SnMainFilePlugin extends AbstractBasePlugIn implements IDataModelListener, BeforeF7SelectListener {
    /** 错误类型:非库存组织 */
    private static final String EX_TYPE_NOT_INVORG = "error_notinvorg";
    /** 分批执行sql的批量大小 */
    private static final Integer DB_HANDLE_MAX_SIZE = 250;
    /**
     * Used both as the key of the organization map inside an imported row and as the model field
     * set in afterCreateNewData.
     */
    private static final String INV_ORG = "invorg";
    /**
     * Property read from each loaded bos_org object to decide whether the organization is an
     * inventory organization.
     */
    private static final String ISINVENTORY = "fisinventory";
    private static final String BILL_STATUS = "billstatus";
    /**
     * Key of the dimension item field in the sndimentity entry; beforeF7Select and propertyChanged
     * both branch on it.
     */
    private static final String SNDIMITEM = "sndimitem";
    /** 当前组织 */
    private static final String CURINVORG = "curinvorg";
    /** 当前仓库 */
    private static final String CURWAREHOUS = "curwarehous";
    /** 当前货位 */
    private static final String CURLOCATION = "curlocation";
    /** 单据列表需要查询的字段列表 */
    private static List<String> COLS = Arrays.asList("fbizhappendate", "fbllentityid", "fbiztypeid", "fbillno"
            , "fsrcsupplierid", "fdescustomerid", "fbizdeptid", "fkeeporgid", "fdeptid"
            , "fwarehouseid", "flocationid", "fbillstatus", "fauditdate", "fsrcinvorgid"
            , "fsrcwarehouseid", "fsrclocationid", "finlotnum", "foutlotnum");
    /** 扩展字段值映射键的连接符 */
    private static final String CONNECTOR = "_";

    /**
     * Runs before data is bound, so the custom list data provider and filter listener are attached
     * before the list first queries.
     */
    @Override
    public void initialize() {
        //增加列表数据解析器
        addExecutionListDataProvider();
    }

    /**
     * Returns, in list column order, the keys of billlistap columns that are not fixed COLS but
     * are fields of bd_snmovetrack_rel. These columns must be fetched by a second query, because
     * the base list query does not supply them.
     */
    private List<String> getMoveEntryExtCols() {
        //获取界面上的列表
        BillList list = getView().getControl("billlistap");
        List<ListField> listFields = list.getListFields();
        //获取序列号流转扩展字段
        Map<String, IDataEntityProperty> snMoveTrackRelCols = EntityMetadataCache.getDataEntityType("bd_snmovetrack_rel").getAllFields();
        List<String> extCols = new ArrayList<>();
        for (ListField listField: listFields) {
            String col = listField.getKey();
            //固定查询字段不做处理
            if (COLS.contains(col)) {
                continue;
            }
            //如果序列号流转信息扩展字段里包含界面列表的字段
            if (snMoveTrackRelCols.containsKey(col)) {
                extCols.add(listField.getKey());
            }
        }
        return extCols;
    }

    /**
     * Hooks the picker and the optional toolbar, then restores the list filter, so a later list
     * refresh keeps the track filter that afterLoadData put in the page cache.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        final BasedataEdit snDimEdit = this.getView().getControl(SNDIMITEM);
        snDimEdit.addBeforeF7SelectListener(this);
        BasedataEdit datas = this.getControl(SNDIMITEM);
        datas.addBeforeF7SelectListener(this);

        Toolbar toolbar = getView().getControl("advcontoolbarap");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
        this.resetBillListQFilter();
    }

    /**
     * Restores the serialized track filter from the page cache. When none is cached, it sets a
     * filter on "-1" equal to 1 and clears the list data.
     */
    private void resetBillListQFilter() {
        String lastQFilterStr = this.getPageCache().get("lastQFilter");
        BillList billList = this.getControl("billlistap");
        // putLastFilterCache stores "" for a null filter, so both null and empty mean nothing is
        // cached.
        if (lastQFilterStr != null && !lastQFilterStr.isEmpty()) {
            QFilter lastQFilter = QFilter.fromSerializedString(lastQFilterStr);
            billList.getFilterParameter().setQFilters(Collections.singletonList(lastQFilter));
        } else {
            QFilter qFilter = new QFilter("-1","=",1);
            billList.getFilterParameter().setQFilters(Collections.singletonList(qFilter));
            billList.clearData();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only the dimension item field gets a narrowed picker; other F7 fields keep their default
        // lists.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (SNDIMITEM.equals(fieldKey)) {
            filterBillType(getModel(), beforeF7SelectEvent);
        }
    }

    /**
     * Loads the dimension whose number is SNUMBER and returns early if none exists, leaving the
     * picker unfiltered. Otherwise it excludes that dimension and every dimension already chosen
     * in the entry. Example: SNUMBER has id 5 and rows hold items 11 and 12, so the picker shows
     * neither 5, 11 nor 12.
     */
    private void filterBillType(IDataModel model, BeforeF7SelectEvent beforeF7SelectEvent) {
        // 剔除已选过的
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bd_sndimension", "id",
                new QFilter[]{new QFilter("number", "=", "SNUMBER")});
        if (dynamicObject == null) {
            return;
        }
        DynamicObjectCollection entryList = model.getEntryEntity("sndimentity");
        List<Long> ids = new ArrayList<>(entryList.size());
        DynamicObject bill;
        for (int i = 0; i < entryList.size(); i++) {
            bill = entryList.get(i).getDynamicObject(SNDIMITEM);
            if (bill == null) {
                // A row with no dimension item is skipped; the items of the rows after it are
                // still excluded from the picker.
                continue;
            }
            long id = bill.getLong("id");
            ids.add(id);
        }
        // 排除已经选择的，序列号是自动生成的，不可选择
        Long id = (Long)dynamicObject.get("id");
        QFilter filter = new QFilter("id", "!=", id);
        QFilter filter1 = new QFilter("id", "not in", ids.toArray());
        //重写过滤条件
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // setFilter replaces the picker's list filter rather than adding to it.
        showParameter.getListFilterParameter().setFilter(filter.and(filter1));
    }

    /**
     * Shows advconap only when some dimension other than SNUMBER exists. Shows moveentry2 only
     * when at least one track relation row points to this record.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        long id = this.getModel().getDataEntity().getLong("id");
        DynamicObject[] isHasTrack = BusinessDataServiceHelper.load("bd_snmovetrack_rel", "id", new QFilter[]{new QFilter("snmainfileid", "=", id)});
        DynamicObject[] snDim = BusinessDataServiceHelper.load("bd_sndimension", "id", new QFilter[]{new QFilter("number", "!=", "SNUMBER")});
        if (snDim == null || snDim.length == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"advconap"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"advconap"});
        }
        if (isHasTrack == null || isHasTrack.length == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"moveentry2"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"moveentry2"});
        }
    }

    /**
     * Splits the source rows into batches of 250 for checkImportSNMainFile. Example: 620 rows give
     * two full batches, 0–250 and 250–500, then remainder 120 covers 500–620. With 500 rows the
     * remainder is 0 and no extra batch runs; with fewer than 250 only the remainder branch runs,
     * from index 0.
     */
    @Override
    public void initImportData(InitImportDataEventArgs e) {
        super.initImportData(e);
        // 获取所有导入的数据
        List<Map<String, Object>> importDataMaps = e.getSourceDataList();
        int startIndex = 0;
        // 导入数据总数
        int importDataCount = importDataMaps.size();
        // 循环的次数
        int dBHandleCount = importDataCount / DB_HANDLE_MAX_SIZE.intValue();
        // 最后剩余不够250的余数
        int remainder = importDataCount % DB_HANDLE_MAX_SIZE.intValue();

        if (dBHandleCount >= 1) {
            for (int i = 1; i <= dBHandleCount; i++) {
                int endIndex = DB_HANDLE_MAX_SIZE.intValue() * i;
                checkImportSNMainFile(importDataMaps, startIndex, endIndex);
                startIndex = endIndex;
            }
        }

        // 不够250时，将最后剩余取出，单独处理
        if (remainder > 0) {
            // Here startIndex equals the number of full batches times 250, so this batch covers
            // the tail of the list.
            int endIndex = remainder + startIndex;
            checkImportSNMainFile(importDataMaps, startIndex, endIndex);
        }
    }

    /**
     * Checks rows in [startIndex, endIndex). It groups them by organization number and loads those
     * numbers from bos_org in one query. Every row whose organization is not an inventory
     * organization is tagged with an error message under EX_TYPE_NOT_INVORG. Rows without an
     * organization are not checked, and numbers that bos_org does not return are not tagged.
     */
    private void checkImportSNMainFile(List<Map<String, Object>> importDataMaps, int startIndex, int endIndex) {
        QFilter orgFilter = null;
        // 本批次导入数据中的组织编码集合
        List<String> orgSelectors = new ArrayList<>(20);
        // 组织编码对应的导入数据，用于校验数据
        Map<String, List<Map<String, Object>>> orgToImptData = new HashMap<>();
        Map<String, Object> importDataMap;
        for (int k = startIndex; k < endIndex; k++) {
            importDataMap = importDataMaps.get(k);
            String snnumber = (String)importDataMap.get("number");
            // 获取物料编码
            Map<String, Object> materialMap = (Map<String, Object>)importDataMap.get("material");
            // The first row without a material stops the whole import with a KDBizException naming
            // that row's serial number.
            if (materialMap == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("序列号为[%1$s]对应的物料编码不能为空。",
                        "SnMainFilePlugin_1", "bd-sbd-formplugin", new Object[0]), snnumber));
            }
            // 校验库存组织
            Map<String, Object> orgMap = (Map<String, Object>)importDataMap.get(INV_ORG);
            if (orgMap != null && !orgMap.isEmpty()) {
                String orgKey = (String)orgMap.get("number");
                // Groups rows by organization number; orgSelectors gains one entry per row, so
                // repeated numbers repeat in the IN list.
                if (!orgToImptData.containsKey(orgKey)) {
                    orgToImptData.put(orgKey, new ArrayList<>());
                }
                orgToImptData.get(orgKey).add(importDataMap);
                orgSelectors.add(orgKey);
            }
        }
        // 查询所有导入的组织，标记非库存组织的数据
        if (orgSelectors.size() > 0) {
            orgFilter = new QFilter("number", "in", orgSelectors);
            DynamicObject[] bosOrgs = BusinessDataServiceHelper.load("bos_org", "number,fisinventory", orgFilter.toArray());
            for (DynamicObject bosOrg : bosOrgs) {
                String number = bosOrg.getString("number");
                boolean isinventory = bosOrg.getBoolean(ISINVENTORY);
                // The message is written into the source row maps themselves, which
                // beforeImportData reads later.
                if (!isinventory) {
                    List<Map<String, Object>> imptOrgs = orgToImptData.get(number);
                    for (Map<String, Object> orgMap : imptOrgs) {
                        orgMap.put(EX_TYPE_NOT_INVORG, ResManager.loadKDString("库存组织所在列不能导入非库存组织属性的业务单元。",
                                "CheckExMsgNotInvOrg", "bd-sbd-formplugin", new Object[0]));
                    }
                }
            }
        }
    }

    /**
     * Runs for each row after initImportData has tagged the rows. A tagged row is cancelled with
     * the stored message; any other row gets default field values.
     */
    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        super.beforeImportData(e);
        // 导入的数据
        Map<String, Object> importDataMap = e.getSourceData();
        // 校验数据
        Object errorNotInvOrg = importDataMap.get(EX_TYPE_NOT_INVORG);
        // 组织为非库存组织
        if (errorNotInvOrg != null) {
            e.setCancel(true);
            e.setCancelMessage(errorNotInvOrg + "");
        } else {
            // 初始化字段
            initSNMainFileData(importDataMap);
        }
    }

    /**
     * 初始化序列号的默认字段
     * @param importDataMap
     */
    private void initSNMainFileData(Map<String, Object> importDataMap) {
        // 导入来源;是否导入
        importDataMap.put("isimport", Boolean.TRUE);
        // isimport is set on every imported row; snstatus is set to "A" only when the imported
        // value is null or empty.
        String snstatus = (String)importDataMap.get("snstatus");
        // 如果导入字段序列状态为空,默认为A
        if (StringUtils.isEmpty(snstatus)) {
            String snStatusPedingInInv = "A";
            importDataMap.put("snstatus", snStatusPedingInInv);
        }
    }

    /**
     * Applies the track filter and fills the current location fields, then clears the change flag
     * so those automatic setValue calls do not mark the record as edited.
     */
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        this.querySNMoveCondition();
        this.billTopsetValue(this.getModel());
        // 清除当前模型的更改标记
        this.getModel().setDataChanged(false);
    }

    /**
     * Applies the track id filter to the list and caches it in serialized form, so
     * resetBillListQFilter can restore it on a later request.
     */
    private void querySNMoveCondition() {
        BillList billList = this.getView().getControl("billlistap");
        QFilter qFilter = this.getQFilter();
        billList.getFilterParameter().setQFilters(Collections.singletonList(qFilter));
        this.putLastFilterCache(qFilter);
    }

    private void putLastFilterCache(QFilter filter) {
        if (filter != null) {
            this.getPageCache().put("lastQFilter", filter.toSerializedString());
        } else {
            this.getPageCache().put("lastQFilter", "");
        }
    }

    /**
     * Reads the track ids of relation rows whose fsnmainfileid equals this record's id, with the
     * id appended into the SQL text. The WHERE on t1 keeps only tracks with a matching relation
     * row. The result becomes an IN filter, which has an empty list when the record has no tracks.
     */
    private QFilter getQFilter() {
        Object snmainfileId = this.getModel().getValue("id");
        String queryTrackIdSql = "select t1.ftrackid trackid from t_bd_snmovetrack t\n" +
                "left join t_bd_snmovetrack_rel t1 on t1.ftrackid = t.fid\n" +
                "where t1.fsnmainfileid = " + snmainfileId;
        List<Long> trackids = DB.query(new DBRoute("sys"), queryTrackIdSql, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws Exception {
                // The fetch size only sizes the list at the start; rows are added as read.
                List<Long> result = new ArrayList<>(rs.getFetchSize());
                while (rs.next()) {
                    result.add(rs.getLong("trackid"));
                }
                return result;
            }
        });
        QFilter qFilter = new QFilter("id","in",trackids);
        return qFilter;
    }

    /**
     * Takes "createOrg" from the parent page's cache, not this page's. A non-empty value is parsed
     * as a long and set as the inventory organization.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView != null) {
            IPageCache pageCache = parentView.getService(IPageCache.class);
            String createOrg = pageCache.get("createOrg");
            if (createOrg != null && !StringUtils.isEmpty(createOrg)) {
                this.getModel().setValue(INV_ORG, Long.valueOf(createOrg));
            }

        }
    }


    /**
     * 从流转表中取仓库、组织、货位设置到当前字段
     */
    private void billTopsetValue(IDataModel model) {
        // The SQL follows the record's ffinalaudittrailid to one relation row, then to its track.
        // It copies that track's keeper organization, warehouse and location into the current
        // fields. If several rows come back the last one wins; with none, the fields keep their
        // values.
        DynamicObject material = model.getDataEntity().getDynamicObject("material");
        Object materialId = material.getPkValue();
        Object snid = model.getDataEntity().getPkValue();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT t2.fkeeporgid,t2.fwarehouseid,t2.fnowinvaccid,t2.flocationid FROM t_bd_snmainfile t LEFT JOIN T_BD_SNMOVETRACK_REL R")
                .append(" ON t.fid = r.fsnmainfileid and t.ffinalaudittrailid = r.fid")
                .append(" LEFT JOIN t_bd_snmovetrack t2 ON r.ftrackid = t2.fid")
                .append(" where fmaterialid = ").append(materialId).append(" and t.fid = ").append(snid);
        // try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("sys"), sql.toString())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long warehous = row.getLong("fwarehouseid");
                Long location = row.getLong("flocationid");
                Long bizorg = row.getLong("fkeeporgid");
                model.setValue(CURWAREHOUS, warehous);
                model.setValue(CURLOCATION, location);
                model.setValue(CURINVORG, bizorg);
            }
        }
    }

    /**
     * The row index and new value come from the first change only. A dimension item change clears
     * sndimnumber on every changed row. A material change enables auxpty according to the
     * material's isuseauxpty flag. Number fields are trimmed.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        int index = valueSet[0].getRowIndex();
        Object newValue = valueSet[0].getNewValue();
        switch(propName) {
            // 多维度切换时清空
            case SNDIMITEM: {
                for (int i = 0; i < valueSet.length; ++i) {
                    int rowIndex = valueSet[i].getRowIndex();
                    this.getModel().setValue("sndimnumber", null, rowIndex);
                }
                break;
            }
            case "material":
                if (newValue != null) {
                    DynamicObject material = (DynamicObject)newValue;
                    // 根据物料是否启用辅助属性控制辅助属性字段是否可编辑
                    Boolean isuseauxpty = material.getBoolean("isuseauxpty");
                    this.getView().setEnable(isuseauxpty, new String[]{"auxpty"});
                }
                break;
            // 去除全角空格及首尾空格
            case "number":
            case "lotnumber":
                // These are header fields, so no entry key is passed and the index is ignored.
                relSpace(null, propName, 0);
                break;
            // 去除多维度编号的全角空格及首尾空格
            case "sndimnumber":
                // Only the first changed row of the entry is trimmed.
                relSpace("sndimentity", propName, index);
                break;
            default:
                break;
        }

    }

    /**
     * 将COLS字段拼接为查询字段
     * @return
     */
    private String getSelectors() {
        // Joins COLS with commas, giving "fbizhappendate,fbllentityid,...,foutlotnum".
        StringBuilder sb = new StringBuilder();
        for (String col : COLS) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(col);
        }
        return sb.toString();
    }

    /**
     * Maps status codes A to D to localized labels; each call builds a new map.
     */
    private Map<String, String> getBillStatusENToCN() {
        Map<String, String> billStatusENToCN = new HashMap<>();
        billStatusENToCN.put("A", ResManager.loadKDString("暂存", "SNBillStatusTempoaryCN", "bd-sbd-formplugin", new Object[0]));
        billStatusENToCN.put("B", ResManager.loadKDString("已提交", "SNBillStatusSubmitCN", "bd-sbd-formplugin", new Object[0]));
        billStatusENToCN.put("C", ResManager.loadKDString("已审核", "SNBillStatusAuditCN", "bd-sbd-formplugin", new Object[0]));
        billStatusENToCN.put("D", ResManager.loadKDString("已删除", "SNBillStatusDeleteCN", "bd-sbd-formplugin", new Object[0]));
        return billStatusENToCN;
    }

    /**
     * Maps the movement track table columns in COLS to list field keys; fbillstatus maps to
     * BILL_STATUS.
     */
    private Map<String, String> getSNMoveTrackToSelectors() {
        Map<String, String> sNMoveTrackToSels = new HashMap<>(16);
        sNMoveTrackToSels.put("fbizhappendate", "biztime");
        sNMoveTrackToSels.put("fbllentityid", "ebillentity");
        sNMoveTrackToSels.put("fbiztypeid", "biztype");
        sNMoveTrackToSels.put("fbillno", "ebillno");
        sNMoveTrackToSels.put("fsrcsupplierid", "supplier");
        sNMoveTrackToSels.put("fdescustomerid", "customer");
        sNMoveTrackToSels.put("fbizdeptid", "bizdept");
        sNMoveTrackToSels.put("fsrcinvorgid", "issueinvenorg");
        sNMoveTrackToSels.put("fsrcwarehouseid", "esrcwarehouse");
        sNMoveTrackToSels.put("fsrclocationid", "esrclocation");
        sNMoveTrackToSels.put("finlotnum", "inlotnum");
        sNMoveTrackToSels.put("foutlotnum", "outlotnum");
        sNMoveTrackToSels.put("fkeeporgid", "bizorg");
        sNMoveTrackToSels.put("fdeptid", "warehousedept");
        sNMoveTrackToSels.put("fwarehouseid", "bizwarehouse");
        sNMoveTrackToSels.put("flocationid", "bizlocation");
        sNMoveTrackToSels.put("fauditdate", "auditdate");
        sNMoveTrackToSels.put("fbillstatus", BILL_STATUS);
        return sNMoveTrackToSels;
    }

    private void relSpace(String entrykey, String currentkey, int index) {
        IDataModel model = getModel();
        DynamicObject dynamicObject;
        if (entrykey != null) {
            dynamicObject = model.getEntryRowEntity(entrykey, index);
        } else {
            dynamicObject = model.getDataEntity();
        }
        String currentValue = dynamicObject.getString(currentkey);
        // A null value is left as it is.
        if (currentValue != null) {
            currentValue = currentValue.replaceAll("\u3000", " ").trim();
            model.beginInit();
            if (entrykey != null) {
                model.setValue(currentkey, currentValue, index);
            } else {
                model.setValue(currentkey, currentValue);
            }
            model.endInit();
        }
    }

    /**
     * 增加列表数据解析器
     */
    private void addExecutionListDataProvider() {
        // Forms without billlistap get no custom provider.
        BillList list = getView().getControl("billlistap");
        if (list == null) {
            return;
        }
        //传递过滤条件
        list.addSetFilterListener(new SetFilterListener() {
            @Override
            public void setFilter(SetFilterEvent evt) {
                evt.getQFilters().addAll(list.getFilterParameter().getQFilters());
            }
        });
        list.addCreateListDataProviderListener(new CreateListDataProviderListener() {
            @Override
            public void createListDataProvider(BeforeCreateListDataProviderArgs e) {
                // Each page is fetched by the base provider first, and its extension columns are
                // then filled.
                e.setListDataProvider(new ListDataProvider() {
                    @Override
                    public DynamicObjectCollection getData(int start, int limit) {
                        DynamicObjectCollection cols = super.getData(start, limit);
                        if (cols == null || cols.isEmpty()) {
                            return cols;
                        }
                        // The extension columns are worked out again on every page fetch, from the
                        // current list columns.
                        List<String> extMoveCols = getMoveEntryExtCols();
                        if (extMoveCols.isEmpty()) {
                            return cols;
                        }
                        handlerExtColsValue(cols, extMoveCols);
                        return cols;
                    }
                });
            }
        });
    }

    /**
     * 设置扩展字段值
     * @param cols
     * @param extMoveCols
     */
    private void handlerExtColsValue(DynamicObjectCollection cols, List<String> extMoveCols) {
        // Uses the page's row ids as track ids and queries relation rows for this record and those
        // tracks. It builds a map keyed by track id, CONNECTOR and column, then copies the values
        // into each row. Example: track 1001 with column ext1 gives key "1001_ext1".
        List<Object> trackIds = cols.stream().map(i -> i.get("id")).collect(Collectors.toList());
        Long mainFileId = (Long)getModel().getValue("id");
        //查询所有流转信息
        StringBuilder selectCols = new StringBuilder();
        selectCols.append("trackid");
        for (String extMoveCol : extMoveCols) {
            selectCols.append(",").append(extMoveCol);
        }
        DynamicObjectCollection moveTrackInfo = QueryServiceHelper.query("bd_snmovetrack_rel", selectCols.toString(),
                new QFilter[]{new QFilter("snmainfileid","=",mainFileId).and("trackid", "in",trackIds)});
        /**
         * 将流转信息转换成map，格式为(trackid_流转信息扩展字段),example:
         * {
         *  trackid_ext1 : ext1value,
         *  trackid_ext2 : ext2value
         * }
         */
        Map<String, Object> extColValues = new HashMap<>();
        if (moveTrackInfo != null && !moveTrackInfo.isEmpty()) {
            for (DynamicObject info : moveTrackInfo) {
                for (String col : extMoveCols) {
                    extColValues.put(info.get("trackid") + CONNECTOR + col, info.get(col));
                }
            }
        }
        // With no relation values found, the rows keep the values from the base query.
        if (extColValues.isEmpty()) {
            return;
        }
        // 给动态对象扩展字段设值
        for (DynamicObject col : cols) {
            for (String extMoveCol : extMoveCols) {
                // A row whose track has no relation row gets null for each extension column.
                col.set(extMoveCol, extColValues.get(col.get("id") + CONNECTOR + extMoveCol));
            }
        }
    }
}
