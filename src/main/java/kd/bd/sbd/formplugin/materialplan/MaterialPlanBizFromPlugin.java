/*
 * Drives a material plan form: it keeps the dynamic, fixed and specified cycle fields mutually
 * exclusive, fills six name/id picker pairs from list forms, and filters the operator, material
 * and material plan F7 lists. After binding, it rebuilds the "entry" grid from audited, enabled
 * msplan_matplanscop records of the same create org and material. Later edits to four of that
 * grid's columns are saved straight back to the matching relation record, and are reverted on the
 * form if that save fails. When the show parameter carries openFromMaterial=true, it hides header
 * panels, prefills material, org and control strategy, and can copy an existing plan into the
 * model. State is shared through the page cache: "createOrg", a one-shot restore flag, and cached
 * "true"/"false" results of the metadata lookup per entity number.
 */
package kd.bd.sbd.formplugin.materialplan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 物料计划信息表单插件。
 */
public class MaterialPlanBizFromPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * 动态周期
     */
    private static final String DYNAMIC_CYCLE = "dynamiccycle";
    /**
     * 固定周期
     */
    private static final String FIXED_PERIOD = "fixedperiod";
    /**
     * 指定周期
     */
    private static final String SPEC_PERIOD = "specifiedperiod";
    /**
     * 批量策略
     */
    private static final String POLICY = "lotpolicy";
    /** 
     * 物料属性
     */
    private static final String MATERIAL_ATTR = "materialattr";
    /**
     * Status field key. Its values are compared with STATUS_B and STATUS_C, both when the field
     * changes and after operations.
     */
    private static final String STATUS = "status";

    /**
     * Page cache key. While it holds RESTORE_DATA_FLAG, the next call to
     * handlePlanScopeEntryChanged removes it and skips syncing, so the revert of a failed sync is
     * not itself written back.
     */
    private static final String CACHE_KEY_RESTORE_DATA = "restoreData";
    /**
     * Prefix of the page cache key under which isExtendEntity stores "true" or "false" for each
     * entity number, e.g. "cache_meta_bd_operatorgroup".
     */
    private static final String CACHE_META_DATA = "cache_meta_";
    private static final String RESTORE_DATA_FLAG = "1";

    /** 是否从物料打开的参数名 */
    public static final String OPENFROMMATERIAL = "openFromMaterial";
    /** 显示用创建组织 */
    public static final String PROP_SHOWCREATEORG = "showcreateorg";
    public static final String CURSELTABKEY = "curseltabkey";
    /**
     * Custom parameter read by setInitializeData; when it is Boolean true, creator and createtime
     * are cleared on the new record.
     */
    public static final String ISALLENABLE = "isAllEnable";
    /** 状态 */
    public static final String STATUS_A = "A";
    /**
     * Reaching status B or C, on change, after an operation or in loaded data, calls
     * setAllCtrEnable(true), which disables every field.
     */
    public static final String STATUS_B = "B";
    public static final String STATUS_C = "C";

    /**
     * Hooks every listener the plugin handles. operator, the six name text edits and
     * entry_operator are fetched without a null check, so they must exist on the form; masterid
     * and materialplan are optional.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 操作员F7字段过滤
        BasedataEdit operatorEdit = this.getView().getControl("operator");
        // 为操作员F7注册beforeF7Select监听器
        operatorEdit.addBeforeF7SelectListener(this);

        // masterid and materialplan are both routed to beforeF7Select, which branches on the
        // property name to pick a different filter for each.
        if (this.getView().getControl("masterid") != null) {
            BasedataEdit masterBaseEdit = this.getView().getControl("masterid");

            masterBaseEdit.addBeforeF7SelectListener(this);
        }

        if (this.getView().getControl("materialplan") != null) {
            BasedataEdit materialplanEdit = this.getView().getControl("materialplan");

            materialplanEdit.addBeforeF7SelectListener(this);
        }

        // These text fields act as pickers: a click opens a list in beforeClick, and
        // closedCallBack writes the chosen name and id back using the field key as the action id.
        TextEdit supplynetworkEdit = this.getControl("supplynetworkname");
        supplynetworkEdit.addClickListener(this);
        TextEdit plantagsEdit = this.getControl("plantagsname");
        plantagsEdit.addClickListener(this);
        TextEdit manufactureEdit = this.getControl("manufacturename");
        manufactureEdit.addClickListener(this);
        TextEdit demandmergeruleEdit = this.getControl("demandmergerulename");
        demandmergeruleEdit.addClickListener(this);
        TextEdit specifiedperiodEdit = this.getControl("specifiedperiodname");
        specifiedperiodEdit.addClickListener(this);
        TextEdit manufacturegroupnameEdit = this.getControl("manufacturegroupname");
        manufacturegroupnameEdit.addClickListener(this);
        // The entry operator column uses its own handler rather than beforeF7Select, so its list
        // is restricted by an "id in" custom filter only.
        BasedataEdit entryOperator = this.getView().getControl("entry_operator");
        entryOperator.addBeforeF7SelectListener(this::entryOperatorBeforeF7Select);
    }

    /**
     * 动态周期、固定周期、指定周期三个字段改变时，判断是否只能填一个。
     *
     * @param e 属性改变事件对象
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // list.remove both tests whether the changed field is a cycle field and leaves the other
        // two to be cleared; e.g. a change to fixedperiod leaves [dynamiccycle, specifiedperiod].
        List<String> list = new ArrayList<>();
        list.add(DYNAMIC_CYCLE);
        list.add(FIXED_PERIOD);
        list.add(SPEC_PERIOD);
        // Lowercased so the comparison with the lowercase keys and switch labels does not depend
        // on the letter case of the metadata name.
        String name = e.getProperty().getName().toLowerCase();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        if (list.remove(name)) {
            Object newValue = e.getChangeSet()[0].getNewValue();
            // isEmpty treats null, a zero BigDecimal and 0L as empty, so setting a cycle to zero
            // or clearing it leaves the other two alone.
            if (!isEmpty(newValue)) {
                // Set only if another cycle field actually held a value, so the tip is shown only
                // when something was discarded.
                boolean cleared = false;
                for (String s : list) {
                    Object value = model.getValue(s);
                    if (!isEmpty(value)) {
                        cleared = true;
                    }
                    // Clearing specifiedperiodname in init mode keeps it from firing
                    // propertyChanged, whose specifiedperiodname case would reset specifiedperiod
                    // to 0L.
                    getModel().beginInit();
                    if(SPEC_PERIOD.equals(s)){
                        model.setValue(SPEC_PERIOD+"name",null);
                    }
                    getModel().endInit();
                    // Fired outside init mode, so it re-enters propertyChanged for s with a null
                    // new value; isEmpty then stops any further clearing.
                    model.setValue(s, null);
                }
                if (cleared) {
                    view.showTipNotification(ResManager.loadKDString("\u52a8\u6001\u5468\u671f\u3001\u56fa\u5b9a\u5468\u671f\u3001\u6307\u5b9a\u5468\u671f\u4e09\u8005\u53ea\u5141\u8bb8\u586b\u4e00\u4e2a\u3002",
                            "MaterialPlanBizFromPlugin_1", "bd-sbd-formplugin", new Object[0]));
                }
            }
        }
        switch (name) {
            case "lotpolicy":
                // 批量策略变更时，仅策略为C时启用周期字段，并清空指定周期、分区基准、批量
                String newValue = (String)e.getChangeSet()[0].getNewValue();
                // Any policy change clears specifiedperiod, which re-enters the cycle check above
                // with an empty value, so no tip appears from that clearing.
                view.setEnable("C".equals(newValue), "specifiedperiod", DYNAMIC_CYCLE, FIXED_PERIOD);
                model.setValue("specifiedperiod", null);
                model.setValue("partitionbase", null);
                model.setValue("batchqty", null);
                break;
                
            case MATERIAL_ATTR:
                // 分录供应网络启用控制
                setEntrySupplyNetworkVisibleAndLock();
                break;
            case STATUS:
                // Only B and C lock the form here; other new statuses leave field enablement as it
                // is, and unlocking happens in afterDoOperation.
                String newStatus = (String)e.getChangeSet()[0].getNewValue();
                if (STATUS_C.equals(newStatus) || STATUS_B.equals(newStatus)) {
                    setAllCtrEnable(true);
                }
                break;
            case "createorg":
                DynamicObject createorg = (DynamicObject) this.getModel().getValue("createorg");
                // The strategy is looked up for entity mpdm_materialplan with the new org's
                // primary key as a string.
                String ctrlStrgy = createorg == null ? null : BaseDataServiceHelper.getBdCtrlStrgy("mpdm_materialplan", String.valueOf(createorg.getPkValue())) ;
                // An empty or null strategy (or a cleared create org) leaves the current ctrlstrategy unchanged.
                if(ctrlStrgy != null && ctrlStrgy.length() > 0){
                    this.getModel().setValue("ctrlstrategy", ctrlStrgy);
                }
                break;
            // Each *name text field is the display half of a name/id pair: editing the text resets
            // the id to 0L. setRadioData writes the name first and the id second, so a picked id
            // survives this reset.
            case "specifiedperiodname" :
                model.setValue("specifiedperiod", 0L);
                break;
            case "supplynetworkname":
                model.setValue("supplynetwork",0L);
                break;
            case "plantagsname":
                model.setValue("plantags",0L);
                break;
            case "manufacturename":
                model.setValue("manufacture",0L);
                break;
            case "demandmergerulename":
                model.setValue("demandmergerule",0L);
                break;
            case "manufacturegroupname":
                model.setValue("manufacturegroup",0L);
                break;
            default:
                break;
        }
        // Runs for every property change after the switch; the called method filters down to the
        // four synced entry columns itself.
        handlePlanScopeEntryChanged(e);
    }

    /**
     * 判断值是否为空：null，或数值为0的BigDecimal、Long视为空
     *
     * @param newValue 对象数据
     * @return 为空时 true
     */
    private Boolean isEmpty(Object newValue) {
        // Works as the emptiness test for the cycle fields; any type other than BigDecimal or
        // Long, e.g. an Integer 0, counts as not empty.
        if (newValue == null) {
            return true;
        } else if (newValue instanceof BigDecimal) {
            // compareTo ignores scale, so 0.00 is empty as well, which equals() would not report.
            return ((BigDecimal)newValue).compareTo(BigDecimal.ZERO) == 0;
        } else if (newValue instanceof Long) {
            return (Long)newValue == 0L;
        }
        return false;
    }

    /**
     * 绑定数据后加载分录信息，并根据打开方式控制显示用创建组织字段
     *
     * @param e 绑定数据
     */
    @Override
    public void afterBindData(EventObject e) {
        // Entries are loaded first. With no show parameter the display org field is hidden; with
        // openFromMaterial=true it stays visible but is disabled; a missing or non-Boolean
        // parameter changes nothing.
        super.afterBindData(e);
        loadMaterialScopeInfo();
        FormShowParameter lsp = this.getView().getFormShowParameter();
        if (lsp == null) {
            this.getView().setVisible(Boolean.FALSE, new String[] {PROP_SHOWCREATEORG});
            return;
        }
        if (lsp.getCustomParam(OPENFROMMATERIAL) instanceof Boolean) {
            boolean openFromMaterial = lsp.getCustomParam(OPENFROMMATERIAL);
            if (openFromMaterial) {
                this.getView().setEnable(Boolean.FALSE, new String[] {PROP_SHOWCREATEORG});
            }
        }
    }

    /**
     * 加载物料与计划范围关系分录信息
     */
    private void loadMaterialScopeInfo() {
    	// Needs both createorg and masterid; if either is null the method returns before
    	// deleteEntryData, so existing grid rows are kept.
    	DynamicObject createOrg = (DynamicObject) getModel().getValue("createorg");
    	DynamicObject material = (DynamicObject) getModel().getValue("masterid");
    	if(createOrg==null||material == null) {
    		return;
    	}
    	getModel().deleteEntryData("entry");
        // 查询条件
        QFilter[] filters = new QFilter[] {new QFilter("createorg", "=", createOrg.getPkValue()),
                new QFilter("material", "=", material.getPkValue()), new QFilter("status", "=", "C"), new QFilter("enable", "=", "1")};
        // The select flattens the relation entry, so the query yields one row per entrymatplanscop
        // line; "id" is the header id, stored as entry_matplanscopid for later syncing.
        String select = "id,entrymatplanscop.planscope.id planscopeid,entrymatplanscop.planscope.name planscope_name,entrymatplanscop.plantype plantype,entrymatplanscop.operator operator,entrymatplanscop.supplynetwork supplynetwork,entrymatplanscop.supplynetwork.name supplynetwork_name,entrymatplanscop.reorder reorder,entrymatplanscop.max max,entrymatplanscop.min min,entrymatplanscop.consexterneeds consexterneeds,entrymatplanscop.start_useing start_useing";
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // Init mode keeps the row creation and the supply network clearing below from firing
        // propertyChanged and thus from syncing back.
        model.beginInit();
        // Column order here must match the order of values in each addRow array; e.g. start_useing
        // goes to entry_is_used and planscopeid to entry_planscopeid.
        TableValueSetter vs =
            new TableValueSetter(new String[] {"seq", "entry_planscope_name", "entry_plantype", "entry_operator", "entry_supplynetwork",
                "entry_supplynetwork_name", "entry_is_used", "entry_matplanscopid", "entry_reorder", "entry_max", "entry_min",
                "entry_consexterneeds", "entry_planscopeid"});
        int seq = 1;
        // try-with-resources closes the DataSet even if building a row throws.
        try (DataSet dataSet =
            QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), "msplan_matplanscop", select, filters, null)) {
            for (Row row : dataSet) {
                vs.addRow(new Object[] {seq++, row.get("planscope_name"), row.get("plantype"), row.get("operator"),
                    row.get("supplynetwork"), row.get("supplynetwork_name"), row.get("start_useing"), row.get("id"),
                    row.get("reorder"), row.get("max"), row.get("min"), row.get("consexterneeds"), row.get("planscopeid")
                });
            }
        }
        model.batchCreateNewEntryRow("entry", vs);
        // 执行分录设置
        // Still in init mode, so that clearing a row's supply network on open is not synced back
        // to the relation table.
        setEntrySupplyNetworkVisibleAndLock();

        model.endInit();
        // The grid is refreshed explicitly after endInit so the rows built in init mode show up.
        this.getView().updateView("entry");
	}
    /**
     * 设置分录供应网络字段启用控制
     */
	private void setEntrySupplyNetworkVisibleAndLock() {
		// Enables entry_supplynetwork per row only when materialattr is "10060"; for any other
		// value, including null, each row is disabled and its supply network cleared.
		String materialAttr = (String)getModel().getValue(MATERIAL_ATTR);
		this.getView().updateView("entry");
    	if("10060".equals(materialAttr)) {
    		// 物料属性为10060时启用
    		DynamicObjectCollection  entry = (DynamicObjectCollection) getModel().getValue("entry");
    		for (int i = 0; i < entry.size(); i++) {
    			getView().setEnable(Boolean.TRUE, i, new String[] {"entry_supplynetwork"}) ;
			}
    	}else {
    		// 其他物料属性禁用并清空
    		DynamicObjectCollection  entry = (DynamicObjectCollection) getModel().getValue("entry");
    		for (int i = 0; i < entry.size(); i++) {
    			getView().setEnable(Boolean.FALSE, i, new String[] {"entry_supplynetwork"}) ;
    			// Outside init mode, e.g. when called for a materialattr change, this clear fires
    			// propertyChanged for entry_supplynetwork, so each row's null is saved back to its
    			// relation record.
    			getModel().setValue("entry_supplynetwork", null, i);
			}
    		
    	}
		
	}

	/**
     * 创建新数据时，若从物料打开，则初始化字段值
     *
     * @param e 数据对象
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Prefilling happens only when openFromMaterial is a Boolean true; a missing, non-Boolean
        // or false parameter leaves the new record untouched.
        super.afterCreateNewData(e);
        FormShowParameter lsp = this.getView().getFormShowParameter();
        if (lsp == null) {
            return;
        }
        if (lsp.getCustomParam(OPENFROMMATERIAL) instanceof Boolean) {
            boolean openFromMaterial = lsp.getCustomParam(OPENFROMMATERIAL);
            if (!openFromMaterial) {
                return;
            }
            // 初始化数据
            setInitializeData(lsp);

        }
    }

    /**
     * 操作前设置appnumber；从物料打开时保存或提交传递创建组织；保存时校验新增权限
     *
     * @param args 操作事件对象
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // appnumber "sbd" is set on every operation, before any of the early returns below.
        super.beforeDoOperation(args);
        FormOperate oper = (FormOperate)args.getSource();
        oper.getOption().setVariableValue("appnumber", "sbd");
        FormShowParameter lsp = this.getView().getFormShowParameter();
        if (lsp == null) {
            return;
        }
        if (lsp.getCustomParam(OPENFROMMATERIAL) instanceof Boolean) {
            boolean openFromMaterial = lsp.getCustomParam(OPENFROMMATERIAL);
            // An explicit openFromMaterial=false returns here, skipping both the conversion
            // handling and the save permission check below; a missing parameter falls through to
            // them.
            if (!openFromMaterial) {
                return;
            }
            // On save or submit from a material, use org is forced to the create org and passed to
            // the operation as variable useOrgID; the pk string also goes into the page cache
            // under "createOrg".
            if ("save".equals(oper.getOperateKey()) || "submit".equals(oper.getOperateKey())) {
                DynamicObject createorg = (DynamicObject)this.getModel().getValue("createorg");
                if (createorg != null) {
                    // 缓存创建组织，并将使用组织设为创建组织
                    this.getPageCache().put("createOrg", createorg.getPkValue().toString());
                    this.getModel().setValue("useorg", createorg);
                    this.getModel().setValue("useorg_id", createorg.getPkValue());
                    // 将使用组织传递给操作
                    String useOrgID = createorg.getPkValue().toString();
                    this.getPageCache().put("createOrg", useOrgID);
                    oper.getOption().setVariableValue("useOrgID", useOrgID);
                }

            }
        }

        String opKey = oper.getOperateKey();
        // Forms opened from a conversion result take this branch, so the save permission check in
        // the else branch does not run for them.
        if ("botp_convertresult".equals(lsp.getParentFormId())) {
            DynamicObject createorg = (DynamicObject)this.getModel().getValue("createorg");
            this.getModel().setValue("useOrg", createorg);
            // useOrg has already been set, possibly to null, before this early return.
            if (createorg == null) {
                return;
            }
            // 将创建组织传递给操作
            oper.getOption().setVariableValue("createOrg", createorg.getPkValue().toString());
            // 同步写入父页面缓存
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            // The parent page cache is only written when the parent view can still be found.
            if (null != parentView) {
                IPageCache pageCache = parentView.getService(IPageCache.class);
                pageCache.put("createOrg", createorg.getPkValue().toString());
            }
        } else if ("save".equals(opKey)) {
            // Cancelling the event stops the save from running, and an error notification is
            // shown.
            if (!checkPermission()) {
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("\u65e0\u201c\u7269\u6599\u8ba1\u5212\u4fe1\u606f\u201d\u7684\u201c\u65b0\u589e\u201d\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                        "MaterialPlanBizFromPlugin_0", "bd-sbd-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * 判断是否拥有物料计划信息的新增权限
     *
     */
    private boolean checkPermission() {
        // Checks the current user against app "sbd", entity mpdm_materialplan and the fixed
        // permission item id passed as the last argument.
        RequestContext requestContext = RequestContext.getOrCreate();
        long currUserId = requestContext.getCurrUserId();
        return PermissionServiceHelper.checkPermission(Long.valueOf(currUserId), "sbd", "mpdm_materialplan", "47156aff000000ac");
    }

    /**
     * 操作后：反提交、反审核时启用全部字段；操作成功时回填id和状态
     *
     * @param e 操作事件对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // setAllCtrEnable(false) enables every field, so unsubmit and unaudit unlock the form.
        super.afterDoOperation(e);
        if ("unsubmit".equals(e.getOperateKey()) || "unaudit".equals(e.getOperateKey())) {
            setAllCtrEnable(false);
        }
        List<Object> successPkIds = e.getOperationResult().getSuccessPkIds();
        if (successPkIds.isEmpty()) {
            return;
        }
        Object successPkId = successPkIds.get(0);
        // A null or zero first pk means nothing was persisted; parseLong assumes the pk prints as
        // a number.
        if (successPkId == null || Long.parseLong(successPkId.toString()) == 0) {
            return;
        }
        this.getModel().setValue("id", successPkIds.get(0));
        // Status is reloaded from the database because the operation may have changed it. Setting
        // it fires the STATUS case, so e.g. a reloaded B or C locks the form again.
        DynamicObject data = BusinessDataServiceHelper.loadSingle(successPkIds.get(0), "mpdm_materialplan", "id,status");
        this.getModel().setValue(STATUS, data.getString("status"));
    }

    /**
     * 从物料打开时，隐藏部分控件并设置内容面板背景色
     *
     * @param e 自定义控件元数据事件
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        // Metadata is adjusted only for openFromMaterial=true: the four header controls get vi=0
        // and the content panel gets background colour #FFFFFF.
        super.loadCustomControlMetas(e);

        FormShowParameter lsp = (FormShowParameter)e.getSource();
        if (lsp == null) {
            return;
        }
        if (lsp.getCustomParam(OPENFROMMATERIAL) instanceof Boolean) {
            boolean openFromMaterial = lsp.getCustomParam(OPENFROMMATERIAL);
            if (openFromMaterial) {
                List<Map<String, Object>> items = setitems(0, "fs_baseinfo", "materialinfo", "titleapanel", "createorg");
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("id", "conentpanel");
                item.put("bc", "#FFFFFF");
                items.add(item);
                e.getItems().addAll(items);
            }
        }
    }

    /**
     * 生成将指定控件设为不可见（vi=0）的元数据项
     *
     * @param i 未使用
     * @param ctrs 控件标识
     * @return 元数据项列表
     */
    private List<Map<String, Object>> setitems(int i, String... ctrs) {
        // Builds one two-entry map per control key with vi=0, in argument order; the returned
        // ArrayList is mutable so callers can append more items.
        List<Map<String, Object>> items = new ArrayList<>(ctrs.length);
        Map<String, Object> item = null;
        for (String ctr : ctrs) {
            item = new HashMap<String, Object>(2);
            item.put("id", ctr);
            item.put("vi", 0);
            items.add(item);
        }
        return items;
    }

    /**
     * 根据传入参数初始化物料、组织、控制策略等字段，已有数据时加载之
     *
     * @param lsp 表单显示参数
     */
    protected void setInitializeData(FormShowParameter lsp) {

        // Setting masterid here happens before beginInit, so it fires propertyChanged; the default
        // case and the sync filter leave it without further effect.
        Object materialId = lsp.getCustomParam("materialid");// 获取到外部传过来的 物料
        // 如果物料ID不为空
        if (materialId != null) {
            this.getModel().setValue("masterid", materialId);
        }
        // The custom parameter must be a Long or null, since it is cast on read.
        Long id = lsp.getCustomParam("id");

        // The useorg parameter must be present: its toString is called right away for the page
        // cache and for the strategy lookup.
        Object useOrgId = lsp.getCustomParam("useorg");
        String formId = lsp.getFormId();
        this.getPageCache().put("createOrg", useOrgId.toString());
        // In init mode the org and strategy writes below do not fire propertyChanged; otherwise
        // the createorg case would look up the control strategy again.
        this.getModel().beginInit();
        this.getModel().setValue("useorg", useOrgId);
        this.getModel().setValue("createorg", useOrgId);
        this.getModel().setValue("showcreateorg", useOrgId);
        // 根据组织取控制策略
        String bdCtrlStrgy = BaseDataServiceHelper.getBdCtrlStrgy(formId, useOrgId.toString());
        this.getModel().setValue("ctrlstrategy", bdCtrlStrgy);
        if (lsp.getCustomParam(ISALLENABLE) instanceof Boolean) {
            boolean isallenable = lsp.getCustomParam(ISALLENABLE);
            if (isallenable) {
                // 清空创建人和创建时间
                this.getModel().setValue("creator", null);
                this.getModel().setValue("createtime", null);
            }
        }

        String ctrlStrgy = BaseDataServiceHelper.getBdCtrlStrgy("mpdm_materialplan", String.valueOf(useOrgId)) ;
        if(ctrlStrgy != null && ctrlStrgy.length() > 0){
            this.getModel().setValue("ctrlstrategy", ctrlStrgy);
        }

        Object materialID = lsp.getCustomParam("materialid");// 获取到外部传过来的 物料
        if (materialID != null) {
            this.getModel().setValue("material", materialID);
        }
        // A positive id only gates loading: setData looks the plan up by material and org, not by
        // this id.
        if (id != null && id > 0) {
            setData(materialId, Long.valueOf(useOrgId.toString()));
        }
        this.getModel().endInit();

    }

    /**
     * 加载该物料在该组织下已有的物料计划数据并填入界面
     *
     * @param materialId 物料
     * @param orgId 创建组织
     */
    private void setData(Object materialId, Long orgId) {
        // Pulls an existing plan for this material and org into the form. Only properties that
        // also exist on bd_materialplan are copied, dispatched by property kind.
        QFilter qFilterMater = new QFilter("masterid", "=", materialId);
        QFilter qFilterOrg = new QFilter("createorg", "=", orgId);
        Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache("mpdm_materialplan", "id,createorg,status",
            new QFilter[] {qFilterMater, qFilterOrg});
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // The first key of the cached result map is used; if several plans matched, which one
        // comes first depends on the map's order.
        List<Object> ids = new ArrayList<Object>(datas.keySet());
        Object id = ids.get(0);
        if (id != null && Long.parseLong(id.toString()) > 0) {
            DynamicObject data = datas.get(id);
            String status = data.getString("status");
            // A plan already in status B or C locks the form while its data is copied in.
            if (STATUS_B.equals(status) || STATUS_C.equals(status)) {
                setAllCtrEnable(true);
            }
        }
        DynamicObject data = BusinessDataServiceHelper.loadSingle(id, "mpdm_materialplan");
        IDataEntityType dataType = data.getDataEntityType();

        DataEntityPropertyCollection properties = dataType.getProperties();
        // 先填入ID
        this.getModel().setValue("id", id);

        // Property names are resolved against bd_materialplan, so a field of mpdm_materialplan
        // missing there is skipped.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("bd_materialplan");
        // 按属性逐个填入数据
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            if (dataEntityType.findProperty(name) == null) {
                continue;
            }
            if (property instanceof BasedataProp) {
                // Basedata values that are null or whose getDataId is 0 or less are skipped,
                // leaving the form's current value.
                if ((data.get(name) == null) || getDataId(data.get(name)) <= 0) {
                    continue;
                } else {
                    BasedataProp basedataProperty = (BasedataProp)property;
                    DynamicObject basedata = getDynamicObjectData(data.get(name), basedataProperty);
                    if (basedata == null) {
                        continue;
                    }
                    IDataEntityProperty baseDataProp = dataEntityType.findProperty(name);
                    // Some form fields store basedata as a bare long id with a text companion;
                    // e.g. if "plantags" is a BigIntProp, it gets the id and "plantagsname", if
                    // present, gets the localized name.
                    if (baseDataProp instanceof BigIntProp) {
                        this.getModel().setValue(name, basedata.getLong("id"));
                        if (dataEntityType.findProperty(name + "name") != null) {
                            this.getModel().setValue(name + "name", basedata.getLocaleString("name").getLocaleValue());
                        }
                    } else {
                        this.getModel().setValue(name, basedata);
                    }
                }
            } else if (property instanceof DynamicLocaleProperty) {
                this.getModel().setValue(name, data.get(name));
            } else if (property instanceof DynamicCollectionProperty) {
                // 批量设置分录数据
                DynamicObjectCollection entrys = data.getDynamicObjectCollection(name);
                DynamicObjectType entryType = entrys.getDynamicObjectType();
                if (entrys.isEmpty()) {
                    continue;
                }
                // Empty rows are created up front, then filled by row index i in the loop below.
                this.getModel().batchCreateNewEntryRow(name, entrys.size());
                DataEntityPropertyCollection entryProperties = entryType.getProperties();
                for (int i = 0; i < entrys.size(); i++) {
                    DynamicObject entry = entrys.get(i);
                    for (IDataEntityProperty entryProperty : entryProperties) {
                        String entryName = entryProperty.getName();
                        // Entry property names are also checked against bd_materialplan, so only
                        // entry fields it defines are copied.
                        if (dataEntityType.findProperty(entryName) == null) {
                            continue;
                        }
                        if (property instanceof BasedataProp) {
                            if ((entry.get(entryName) == null) || getDataId(entry.get(entryName)) <= 0) {
                                continue;
                            } else {
                                BasedataProp basedataProperty = (BasedataProp)property;
                                DynamicObject basedata = getDynamicObjectData(data.get(name), basedataProperty);
                                if (basedata == null) {
                                    continue;
                                }
                                IDataEntityProperty baseDataProp = dataEntityType.findProperty(name);
                                if (baseDataProp instanceof BigIntProp) {
                                    this.getModel().setValue(name, basedata.getLong("id"), i);
                                    if (dataEntityType.findProperty(name + "name") != null) {
                                        this.getModel().setValue(name + "name", basedata.getLocaleString("name").getLocaleValue(), i);
                                    }
                                } else {
                                    this.getModel().setValue(name, basedata, i);
                                }
                            }
                        } else {
                            // Non-basedata entry values are copied as they are into row i of the
                            // same-named field.
                            this.getModel().setValue(entryName, entry.get(entryName), i);
                        }
                    }
                }
            } else {
                this.getModel().setValue(name, data.get(name));
            }
        }
    }

    /**
     * 取基础资料对象，值为Long时按主键从缓存加载
     *
     * @param object 属性值
     * @param basedataProperty 基础资料属性
     * @return 基础资料对象
     */
    private DynamicObject getDynamicObjectData(Object object, BasedataProp basedataProperty) {
        // A DynamicObject is returned as it is, a Long is loaded from cache by the property's base
        // entity id, and any other type yields null, which setData skips.
        DynamicObject dodata = null;
        if ((object instanceof DynamicObject)) {
            dodata = (DynamicObject)object;
        } else if ((object instanceof Long)) {
            Long dataid = (Long)object;
            dodata = BusinessDataServiceHelper.loadSingleFromCache(dataid, basedataProperty.getBaseEntityId());
        }
        return dodata;
    }

    /**
     * Turns a DynamicObject or a Long into an id; any other type gives 0L, which setData's "<= 0"
     * checks treat as absent.
     */
    public static Long getDataId(Object object) {
        Long dataid = 0L;
        if ((object instanceof DynamicObject)) {
            DynamicObject data = (DynamicObject)object;
            dataid = Long.valueOf(data.getLong("id"));
        } else if ((object instanceof Long)) {
            dataid = (Long)object;
        }
        return dataid;
    }

    /**
     * 物料与计划范围关系界面字段，需要双向同步修改

     * @param e
     */
    private void handlePlanScopeEntryChanged(PropertyChangedArgs e) {
        // Consumes the one-shot flag: a failed save sets it and then writes the old value back,
        // and that write re-enters here and is skipped once.
        String restoreData = this.getPageCache().get(CACHE_KEY_RESTORE_DATA);
        if (RESTORE_DATA_FLAG.equals(restoreData)) {
            this.getPageCache().remove(CACHE_KEY_RESTORE_DATA);
            return;
        }
        String propName = e.getProperty().getName();
        Map<String, String> modifiableFieldMap = getModifiableMaterialPlanScopeFieldMap();
        // Only the four keys of the field map are synced; any other property returns here.
        if (!modifiableFieldMap.containsKey(propName)) {
            return;
        }
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        // Both hidden columns were filled by loadMaterialScopeInfo; they are unboxed to long, so
        // they must not be null for an edited row.
        long materialPlanScopeId = (long)getModel().getValue("entry_matplanscopid", rowIndex);
        long planScopeId = (long)getModel().getValue("entry_planscopeid", rowIndex);
        DynamicObject materialPlanScope =
            BusinessDataServiceHelper.loadSingle(materialPlanScopeId, "msplan_matplanscop");
        DynamicObjectCollection materialPlanScopeEntry = materialPlanScope.getDynamicObjectCollection("entrymatplanscop");
        // Updates the relation entry line whose plan scope matches this grid row; if none matches,
        // the record is still saved without changes.
        for (DynamicObject row : materialPlanScopeEntry) {
            long rowPlanScopeId = row.getLong("planscope_id");
            if (rowPlanScopeId == planScopeId) {
                Object newValue = e.getChangeSet()[0].getNewValue();
                String materialPlanScopeField = modifiableFieldMap.get(propName);
                row.set(materialPlanScopeField, newValue);
                break;
            }
        }

        OperateOption operateOption = OperateOption.create();
        // The save operation receives updateByMaterialPlan="true" in its option variables.
        operateOption.setVariableValue("updateByMaterialPlan", "true");
        OperationResult saveResult =
            SaveServiceHelper.saveOperate("msplan_matplanscop", new DynamicObject[] {materialPlanScope}, operateOption);
        if (saveResult.isSuccess()) {
            this.getView()
                .showSuccessNotification(
                    ResManager.loadKDString("\u7269\u6599\u4e0e\u8ba1\u5212\u8303\u56f4\u5173\u7cfb\u8868\u540c\u6b65\u4fee\u6539\u6210\u529f\u3002", "MaterialPlanBizFromPlugin_2", "bd-sbd-formplugin", new Object[0]));
        } else {
            Object oldValue = e.getChangeSet()[0].getOldValue();
            // The flag is set before the revert so the propertyChanged raised by the revert is not
            // synced again.
            this.getPageCache().put(CACHE_KEY_RESTORE_DATA, RESTORE_DATA_FLAG);
            this.getModel().setValue(propName, oldValue, rowIndex);

            // All error and validation messages are joined with newlines and inserted into the
            // failure tip's %s.
            String errMsg = saveResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
                .collect(Collectors.joining("\n"));
            this.getView()
                .showTipNotification(String.format(
                    ResManager.loadKDString("\u7269\u6599\u4e0e\u8ba1\u5212\u8303\u56f4\u5173\u7cfb\u8868\u540c\u6b65\u4fee\u6539\u5931\u8d25\uff1a\n%s", "MaterialPlanBizFromPlugin_3", "bd-sbd-formplugin",
                        new Object[0]),
                    errMsg));
        }
    }

    /**
     * 获取可双向同步修改的物料计划范围字段MAP
     *
     * @return
     */
    private Map<String, String> getModifiableMaterialPlanScopeFieldMap() {
        // Maps each editable grid column to its field in entrymatplanscop; its keys decide which
        // edits handlePlanScopeEntryChanged writes back.
        Map<String, String> fieldMap = new HashMap<String, String>(4);
        fieldMap.put("entry_plantype", "plantype");
        fieldMap.put("entry_operator", "operator");
        fieldMap.put("entry_supplynetwork", "supplynetwork");
        fieldMap.put("entry_is_used", "start_useing");

        return fieldMap;
    }

    /**
     * 判断实体是否存在于元数据设计表中，结果缓存到页面缓存
     *
     * @param entityId 实体的编码
     * @return
     */
    public boolean isExtendEntity(String entityId) {
        // Answers whether an entity number has a row in the metadata table T_META_ENTITYDESIGN.
        // The answer is cached per entity in the page cache, so repeated F7 or click handling on
        // the same page queries once.
        IPageCache page = this.getPageCache();
        String materialPlanStr = page.get(CACHE_META_DATA + entityId);
        if (materialPlanStr == null || materialPlanStr.isEmpty()) {
            StringBuilder oql = new StringBuilder();
            oql.append("select fid from T_META_ENTITYDESIGN");
            oql.append(" where fnumber = ?");

            try (DataSet dataSet = DB.queryDataSet(MaterialPlanBizFromPlugin.class.getSimpleName(), DBRoute.meta, oql.toString(),
                new Object[] {entityId})) {
                // Only the first returned row is read; a blank fid counts as not found and caches
                // "false".
                if (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    String fid = row.getString("fid");
                    if (StringUtils.isNotBlank(fid)) {
                        page.put(CACHE_META_DATA + entityId, "true");
                        return true;
                    }
                }
            }
            page.put(CACHE_META_DATA + entityId, "false");
            return false;
        } else {
            if ("true".equals(materialPlanStr)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 操作员F7字段过滤基本逻辑
     *
     * @return
     */
    private List<QFilter> getOperatorF7Filters() {
        // The default filter createorg > 0 is replaced by the platform's base data filter for
        // bd_operatorgroup when a create org is set. Group type "JHZ", enabled and non-invalid
        // entry filters are always added.
        List<QFilter> qFilterList = new ArrayList<>(4);
        DynamicObject createOrg = (DynamicObject)this.getModel().getValue("createorg");
        QFilter qFilter = new QFilter("createorg", ">", 0L);
        if (createOrg != null) {
            qFilter = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", createOrg.getLong("id"));
        }
        QFilter qFilter1 = new QFilter("operatorgrouptype", "=", "JHZ");
        QFilter qFilter2 = new QFilter("enable", "=", '1');
        QFilter qFilter3 = new QFilter("entryentity.invalid", "=", false);
        qFilterList.add(qFilter);
        qFilterList.add(qFilter1);
        qFilterList.add(qFilter2);
        qFilterList.add(qFilter3);
        return qFilterList;
    }

    /**
     * 关联物料分录操作员F7字段过滤
     *
     * @param e BeforeF7SelectEvent
     */
    private void entryOperatorBeforeF7Select(BeforeF7SelectEvent e) {
        // If bd_operatorgroup is not found in the metadata, the list stays empty and "id in" is
        // added with no ids.
        List<Long> operatorIdList = new ArrayList<>(1);
        if (isExtendEntity("bd_operatorgroup")) {
            DynamicObjectCollection value = QueryServiceHelper.query("bd_operatorgroup", "entryentity.operator.id",
                getOperatorF7Filters().toArray(new QFilter[0]));
            operatorIdList = value.stream().map(v -> v.getLong("entryentity.operator.id")).collect(Collectors.toList());
        }
        e.addCustomQFilter(new QFilter("id", "in", operatorIdList));
    }

    /**
     * 关闭前清除分录指定字段的业务修改标记
     * 
     * @param e 关闭事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Clears the business-changed flags on every entry column, including the basedata "_id"
        // companions, because those values come from and sync to the relation table rather than
        // this record.
        super.beforeClosed(e);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        List<String> propertiesSrc = Arrays.asList("entry_planscope_name", "entry_plantype", "entry_operator", "entry_supplynetwork",
            "entry_reorder", "entry_max", "entry_min", "entry_consexterneeds",
            "entry_supplynetwork_name", "entry_is_used", "entry_matplanscopid", "entry_planscopeid");
        this.setEntryFieldBizChanged(dataEntity, "entry", propertiesSrc);
    }

    /**
     * 清除指定分录字段的业务变化标志
     * 
     * @param dataEntity 数据对象
     * @param entryKey 分录标识
     * @param entryProperties 字段名字
     */
    public void setEntryFieldBizChanged(DynamicObject dataEntity, String entryKey, List<String> entryProperties) {
        // Null data, an empty entry key or a null name list returns without change, as does a
        // missing or empty entry collection.
        if (dataEntity == null || StringUtils.isEmpty(entryKey) || entryProperties == null) {
            return;
        }
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(entryKey);
        if (entryEntity == null || entryEntity.isEmpty()) {
            return;
        }
        for (DynamicObject dy : entryEntity) {
            IDataEntityType dt = dy.getDataEntityType();
            DataEntityPropertyCollection properties = dt.getProperties();
            for (String name : entryProperties) {
                // Names absent from the row type are skipped; flags are cleared by property
                // ordinal in each row's entity state.
                IDataEntityProperty property = properties.get(name);
                if (property != null) {
                    int ordinal = property.getOrdinal();
                    dy.getDataEntityState().setBizChanged(ordinal, false);
                    if (property instanceof BasedataProp) {
                        property = properties.get(name + "_id");
                        Optional.ofNullable(property).ifPresent(p -> dy.getDataEntityState().setBizChanged(p.getOrdinal(), false));
                    }
                }
            }
        }
    }

    /**
     * 点击事件功能逻辑一样，根据字段来区别情况，
     * 
     * @param evt 点击事件
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        // The clicked control's key picks the list to open and doubles as the close callback id
        // that closedCallBack matches on.
        Control source = (Control)evt.getSource();
        String fieldKey = source.getKey();
        List<QFilter> qfs = new ArrayList<QFilter>(4);
        if ("supplynetworkname".equals(fieldKey) ) {
            // The supply network list opens only if mrp_definitionsupply exists in the metadata.
            // Its list is limited to org-visible, status C and enabled records.
            if (!isExtendEntity("mrp_definitionsupply")) {
                return;
            }
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mrp_definitionsupply", true, 0);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            DynamicObject createorg = (DynamicObject)this.getModel().getValue("createorg");
            if (createorg != null) {
                filters.add(BaseDataServiceHelper.getBaseDataFilter("mrp_definitionsupply", createorg.getLong("id")));
            }
            filters.add(new QFilter(STATUS, "=", STATUS_C));
            filters.add(new QFilter("enable", "=", "1"));
            this.getView().showForm(listShowParameter);
        } else if ("plantagsname".equals(fieldKey)) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mpdm_plantag", false, 0);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            filters.addAll(qfs);
            this.getView().showForm(listShowParameter);
        } else if ("manufacturename".equals(fieldKey)) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mpdm_manustrategy", false, 0);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            filters.addAll(qfs);
            this.getView().showForm(listShowParameter);
        } else if ("demandmergerulename".equals(fieldKey)) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mpdm_mergerule", false, 0);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            filters.addAll(qfs);
            this.getView().showForm(listShowParameter);
        } else if ("specifiedperiodname".equals(fieldKey)) {
            // specifiedperiodname and manufacturegroupname both open the mpdm_mergecycle list.
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mpdm_mergecycle", false, 0);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            filters.addAll(qfs);
            this.getView().showForm(listShowParameter);
        } else if ("manufacturegroupname".equals(fieldKey)) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mpdm_mergecycle", false, 0);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            filters.addAll(qfs);
            this.getView().showForm(listShowParameter);
        }
    }

    /**
     * Ignores any return that is not a ListSelectedRowCollection, such as a closed list with no
     * selection; otherwise maps the action id to its entity, name field and id field.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        ListSelectedRowCollection col = null;
        if ((e.getReturnData() == null) || !(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        col = (ListSelectedRowCollection)e.getReturnData();

        if ("supplynetworkname".equals(e.getActionId())) {
            setRadioData("mrp_definitionsupply", "supplynetworkname", "supplynetwork", col);
        } else if ("plantagsname".equals(e.getActionId())) {
            setRadioData("mpdm_plantag", "plantagsname", "plantags", col);
        } else if ("manufacturename".equals(e.getActionId())) {
            setRadioData("mpdm_manustrategy", "manufacturename", "manufacture", col);
        } else if ("demandmergerulename".equals(e.getActionId())) {
            setRadioData("mpdm_mergerule", "demandmergerulename", "demandmergerule", col);
        } else if ("specifiedperiodname".equals(e.getActionId())) {
            setRadioData("mpdm_mergecycle", "specifiedperiodname", "specifiedperiod", col);
        } else if ("manufacturegroupname".equals(e.getActionId())) {
            setRadioData("mpdm_mergecycle", "manufacturegroupname", "manufacturegroup", col);
        }
    }

    /**
     * 单选回写数据
     * 
     * @param entityNumber 实体编码
     * @param name 名称字段
     * @param id 主键字段
     * @param col 数据集
     */
    private void setRadioData(String entityNumber, String name, String id, ListSelectedRowCollection col) {
        // Loads id and name of the selected pks and writes the first loaded row back; at least one
        // row must load, since datas[0] is read without a check.
        List<Object> ids = new ArrayList<Object>(col.size());

        for (ListSelectedRow row : col) {
            ids.add(row.getPrimaryKeyValue());
        }
        DynamicObject[] datas =
            BusinessDataServiceHelper.load(entityNumber, "id,name", new QFilter[] {new QFilter("id", "in", ids.toArray())});
        // Name is written before id: the name change resets the id to 0L in propertyChanged, and
        // the id written next replaces that zero.
        this.getModel().setValue(name, datas[0].getString("name"));
        this.getModel().setValue(id, datas[0].getLong("id"));
    }

    /**
     * 对3处基础资料F7字段，进行prop字段的差异化过滤
     *
     * @param e BeforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        final String operator = "operator";
        final String materialKey = "masterid";
        final String materialPlanKey = "materialplan";
        String fieldName = e.getProperty().getName();
        if (operator.equals(fieldName)) {
            // Operator ids come from bd_operatorgroup entries matching getOperatorF7Filters; a
            // null operator is stored as 0.
            Set<Long> set = new HashSet<Long>();
            if (isExtendEntity("bd_operatorgroup")) {
                DynamicObjectCollection col = QueryServiceHelper.query("bd_operatorgroup", "id,entryentity.operator operator", getOperatorF7Filters().toArray(new QFilter[0])) ;
                for (DynamicObject obj : col) {
                    set.add(Long.valueOf(obj.get("operator") == null ? 0 : obj.getLong("operator")));
                }
            }
            ListShowParameter formShowParameter = (ListShowParameter)e.getFormShowParameter();
            QFilter filter = new QFilter("id", "in", set);
            formShowParameter.getListFilterParameter().getQFilters().add(filter);
        } else if (materialKey.equals(fieldName)) {
            // 排除配置属性为3的物料
            QFilter configpropertiesFilter = new QFilter("configproperties", "!=", '3');//配置属性
            ListShowParameter formShowParameter = (ListShowParameter)e.getFormShowParameter();
            formShowParameter.getListFilterParameter().getQFilters().add(configpropertiesFilter);

        } else if (materialPlanKey.equals(fieldName)) {
            // The material plan F7 needs a chosen material: without one it shows a notification
            // and adds no filter; with one it excludes that material's own id.
            DynamicObject masterid = (DynamicObject)this.getModel().getValue("masterid");

            if (masterid == null) {
                this.getView().showSuccessNotification(
                    ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u7269\u6599\u3002", "MaterialPlanBizFromPlugin_4", "bd-sbd-formplugin", new Object[0]));
                return;
            }
            QFilter notIdFilter = new QFilter("id", "!=", masterid.getPkValue());
            ListShowParameter formShowParameter = (ListShowParameter)e.getFormShowParameter();
            formShowParameter.getListFilterParameter().getQFilters().add(notIdFilter);
        }
    }

    /**
     * isallenable为true时禁用所有字段，为false时启用所有字段
     *
     * @param isallenable
     */
    private void setAllCtrEnable(Boolean isallenable) {
        // true disables and false enables every top-level property of the main entity; null does
        // nothing.
        if (isallenable == null) {
            return;
        }
        List<String> propertys = new ArrayList<>();
        for (IDataEntityProperty property: getModel().getDataEntityType().getProperties()) {
            propertys.add(property.getName());
        }
        this.getView().setEnable(!isallenable, propertys.toArray(new String[0]));
    }

}
