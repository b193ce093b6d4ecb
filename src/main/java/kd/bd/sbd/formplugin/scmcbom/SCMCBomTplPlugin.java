/*
 * Drives a BOM template bill form: it filters the version picker, validates and fills data on
 * import, and reacts to edits of the header type, the material and the component rows. The "type"
 * basedata's isversion flag decides whether version is mandatory; that flag is applied after
 * binding, after unaudit or unsubmit, and whenever type changes. Edits to a component material or
 * a component date write values back into the model. Those writes would fire propertyChanged
 * again, so they are wrapped in a page-cache flag under the STOP key that makes propertyChanged,
 * and changeEntryMaterial, return early while it is "true".
 */
package kd.bd.sbd.formplugin.scmcbom;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;

import kd.bd.sbd.enums.BillStatusEnum;
import kd.bd.sbd.enums.EnableStatusEnum;
import kd.bd.sbd.utils.CommonUtils;
import kd.bd.sbd.utils.DateUtils;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class SCMCBomTplPlugin extends AbstractBillPlugIn
        implements BeforeF7SelectListener, EntryGridBindDataListener {
    private static final Log LOG = LogFactory.getLog(SCMCBomTplPlugin.class);
    private static final String BLANK = " ";
    /**
     * Page-cache key of the re-entry flag; it holds "true" while the plugin is writing model
     * values itself and "false" once it has finished.
     */
    private static final String STOP = "stopChange";

    /**
     * Attaches this plugin to the "entry" grid's data-bind events; the null check lets the form
     * run without that grid.
     */
    public void initialize() {
        EntryGrid entry = this.getControl("entry");
        if (entry != null) {
            entry.addDataBindListener(this);
        }
    }

    /**
     * F7 listeners are added to material, version and entrymaterial, but beforeF7Select filters
     * only version; the other two keys fall through to the default branch unchanged.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 产品编码
        BasedataEdit materialEdit = this.getView().getControl("material");
        if (materialEdit != null) {
            materialEdit.addBeforeF7SelectListener(this);
        }
        // 版本号
        BasedataEdit versionEdit = this.getView().getControl("version");
        if (versionEdit != null) {
            versionEdit.addBeforeF7SelectListener(this);
        }
        // 组件编码
        BasedataEdit entryMaterialEdit = this.getView().getControl("entrymaterial");
        if (entryMaterialEdit != null) {
            entryMaterialEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        try (TraceSpan span = Tracer.create("SCMCBomTplPlugin", "afterCreateNewData")) {
        }
    }

    /**
     * Applies the mandatory flag on version from the loaded type, so a bill opened with an
     * existing type shows the right mandatory state; an empty type leaves the flag as it was.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        try (TraceSpan span = Tracer.create("SCMCBomTplPlugin", "afterBindData")) {
            Object bomType = this.getModel().getValue("type");
            if(bomType != null) {
                setBOMVersionMustInput((DynamicObject)bomType);
            }
        }
    }

    public void entryGridBindData(EntryGridBindDataEvent e) {
        try (TraceSpan span = Tracer.create("SCMCBomTplPlugin", "entryGridBindData")) {
        }
    }

    /**
     * 基础资料选择前，过滤
     *
     * @param e 事件对象
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        // The cast to ListShowParameter happens before the switch, so it runs for every F7 key,
        // not just version.
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        try (TraceSpan span = Tracer.create("SCMCBomTplPlugin", "beforeF7Select: " + e.getProperty().getName())) {
            switch (key) {
                case "version":
                    // 获取当前产品编码
                    DynamicObject material = (DynamicObject) this.getModel().getValue("material");
                    // Without a product the version list cannot be filtered, so the picker is
                    // cancelled and a tip asks the user to choose the product first.
                    if (material == null) {
                        e.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString(
                                "请选择产品编码。", "SCMCBomTplPlugin_6", "bd-sbd-formplugin",new Object[0]));
                        break;
                    }
                    // 当前产品下
                    QFilter materialFilter = new QFilter("material.id", "=", material.getPkValue());
                    // 当前有效
                    Date nowTime = new Date();
                    // Keeps only versions whose window contains the current moment: a version with
                    // effectdate before now and invaliddate after now is listed, and one whose
                    // effectdate is still in the future is hidden. Both bounds are inclusive.
                    QFilter dateFilter = new QFilter("effectdate", "<=", nowTime).and(new QFilter("invaliddate", ">=", nowTime));
                    // The material and date conditions are combined into one filter and added to
                    // the list's existing filters, so any filters already present still apply.
                    showParameter.getListFilterParameter().getQFilters().add(materialFilter.and(dateFilter));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        try (TraceSpan span = Tracer.create("SCMCBomTplPlugin", "afterDoOperation: " + afterDoOperationEventArgs.getOperateKey())) {
            // 反审核
            if ("unaudit".equals(afterDoOperationEventArgs.getOperateKey())
                    // 反提交
                    || "unsubmit".equals(afterDoOperationEventArgs.getOperateKey())) {
                // After an unaudit or unsubmit, the version's mandatory flag is recomputed from
                // the current type, in the same way as after binding.
                Object bomType = this.getModel().getValue("type");
                if(bomType != null) {
                    setBOMVersionMustInput((DynamicObject)bomType);
                }
            }
        }
    }


    /**
     * While the STOP flag is "true", the event comes from the plugin's own setValue calls, so it
     * is ignored to avoid recursive handling and repeated messages.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 需要过滤掉触发propertyChange事件的属性
        if (isStopPropertyChange(this.getPageCache())) {
            return;
        }
        try (TraceSpan span = Tracer.create("SCMCBomTplPlugin", "propertyChanged: " + e.getProperty().getName())) {
            ChangeData[] valueSet = e.getChangeSet();
            String propName = e.getProperty().getName();
            // Only the first change is read for the header fields type and material, which change
            // one value at a time; the entry cases below loop over every change because one event
            // can carry several rows.
            Object newValue = valueSet[0].getNewValue();
            switch (propName) {
                case "type" :
                    // Changes that CommonUtils.isRealChanged rejects are skipped. Clearing type
                    // passes null, and setBOMVersionMustInput then returns without touching the
                    // flag.
                    if(CommonUtils.isRealChanged(valueSet[0])) {
                        setBOMVersionMustInput((DynamicObject)newValue);
                    }
                    break;
                case "material" :
                    if(CommonUtils.isRealChanged(valueSet[0])) {
                        // A new product invalidates the chosen version, because versions are
                        // filtered by product. Clearing it fires propertyChanged for "version",
                        // which falls into the default branch.
                        this.getModel().setValue("version", null);
                    }
                    break;
                case "entrymaterial":
                    // Each changed row is handled with its own row index, so a change that reaches
                    // several rows updates the unit and quantities of each of them.
                    for (int i = 0; i < valueSet.length; i++) {
                        if(CommonUtils.isRealChanged(valueSet[i])) {
                            // 行号
                            int rowIndex = valueSet[i].getRowIndex();
                            changeEntryMaterial(
                                    (DynamicObject) valueSet[i].getNewValue(),
                                    (DynamicObject) valueSet[i].getOldValue(),
                                    rowIndex);
                        }
                    }
                    break;
                // Both date fields share one handler; propName tells changeEntryDate which side of
                // the valid/invalid pair changed.
                case "entryvaliddate":
                case "entryinvaliddate":
                    for (int i = 0; i < valueSet.length; i++) {
                        if(CommonUtils.isRealChanged(valueSet[i])) {
                            // 行号
                            int rowIndex = valueSet[i].getRowIndex();
                            changeEntryDate(propName,
                                    (Date) valueSet[i].getNewValue(),
                                    (Date) valueSet[i].getOldValue(),
                                    rowIndex);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Validates the header and every entry row after import and fills in defaults. Each failed
     * check calls setCancel and adds its own message, and later checks still run, so one import
     * reports all of its problems. Header messages use row 0 and entry messages use the entry
     * index.
     */
    public void afterImportData(ImportDataEventArgs e) {
        long start = System.currentTimeMillis();

        try (TraceSpan span = Tracer.create("SCMCBomTplPlugin", "afterImportData")) {
            IDataModel model = this.getModel();
            // 面板模型
            DynamicObject bill = model.getDataEntity(true);
            //  导入版本号校验
            DynamicObject bomType = bill.getDynamicObject("type");
            DynamicObject version = bill.getDynamicObject("version");
            // Version is required only when the type has isversion = true; a bill without a type
            // skips this check.
            if (bomType != null) {
                Boolean isVersion = bomType.getBoolean("isversion");
                // 版本控制，版本号不能为空
                if (isVersion && version == null) {
                    String msg = ResManager.loadKDString("版本号不能为空。",
                            "SCMCBomTplPlugin_5", "bd-sbd-formplugin",new Object[0]);
                    e.setCancel(true);
                    e.addCancelMessage(0, 0, msg);
                }
            }
            // 单据状态，默认暂存
            String status = bill.getString("status");
            String enable = bill.getString("enable");
            // Status and enable are filled with the save and enable enum values only when blank,
            // so values present in the imported data are kept.
            if (status == null || StringUtils.isEmpty(status)) {
                status = BillStatusEnum.SAVE.getValue();
                bill.set("status", status);
            }
            if (enable == null || StringUtils.isEmpty(enable)) {
                enable = EnableStatusEnum.ENABLE.getValue();
                bill.set("enable", enable);
            }
            //  校验：“版本号”为有效、已审核、可用的数据
            DynamicObject material = bill.getDynamicObject("material");
            // One flag collects three independent failures: the version is disabled; it belongs to
            // another product; or its effect/invalid window does not contain the current time. Any
            // one of them is enough to cancel.
            if (version != null) {
                Boolean isCancel = Boolean.FALSE;
                // 禁用
                if (version.containsProperty("enable")) {
                    String versionEnable = version.getString("enable");
                    if (EnableStatusEnum.DISABLE.getValue().equals(versionEnable)) {
                        isCancel = Boolean.TRUE;
                    }
                }
                // 版本号的产品与导入行数据产品不一致
                if (material != null && material.getPkValue() != null && version.containsProperty("material")) {
                    // Both keys are cast to Long, so primary keys are assumed to be Long. For
                    // example, a version whose material id is 100 on a bill whose material id is
                    // 200 sets isCancel.
                    DynamicObject versionMaterial = version.getDynamicObject("material");
                    if (versionMaterial != null
                            && versionMaterial.getPkValue() != null
                            && ((Long) versionMaterial.getPkValue()).longValue()
                            != ((Long) material.getPkValue()).longValue()) {
                        isCancel = Boolean.TRUE;
                    }
                }
                // 版本号在当前导入日期的值状态
                if (version.containsProperty("effectdate") && version.containsProperty("invaliddate")) {
                    // 生效日期
                    Date versionEffectDate = version.getDate("effectdate");
                    // 失效日期
                    Date versionInvalidDate = version.getDate("invaliddate");
                    // 当前时间
                    Date nowTime = new Date();
                    // The window check runs only when both dates are present; a version with
                    // either date missing passes it.
                    if (versionEffectDate != null && versionInvalidDate != null
                            && (versionEffectDate.after(nowTime) || versionInvalidDate.before(nowTime))) {
                        isCancel = Boolean.TRUE;
                    }
                }
                // All three version failures share one header message, so the message does not say
                // which rule failed.
                if (isCancel) {
                    // 导入失败，不满足 版本号有效、已审核、可用，请修改后重试
                    String msg = ResManager.loadKDString("导入失败，不满足版本号可用、已审核、有效，请修改后重试。",
                            "SCMCBomTplPlugin_7", "bd-sbd-formplugin",new Object[0]);
                    e.setCancel(true);
                    e.addCancelMessage(0, 0, msg);
                }

            }

            DynamicObjectCollection billEntrys = bill.getDynamicObjectCollection("entry");

            // Entry rows are checked and defaulted only when the header material has a primary
            // key; with no product, no row gets its unit default or its dates normalized.
            if(material != null && material.getPkValue() != null
                && billEntrys != null && !billEntrys.isEmpty()) {
                long materialId = (Long) material.getPkValue();
                for (int i = 0; i < billEntrys.size(); i++) {
                    DynamicObject billEntry = billEntrys.get(i);
                    // 组件编码不能与产品编码相同，请修改后重试
                    DynamicObject entryMaterial = billEntry.getDynamicObject("entrymaterial");
                    // A component with the same id as the product is rejected for that row, for
                    // example product 200 with a component also of id 200.
                    if (entryMaterial != null && entryMaterial.getPkValue() != null
                            && ((Long) entryMaterial.getPkValue()).longValue() == materialId) {
                        String msg = ResManager.loadKDString("导入失败，组件编码与产品编码不允许一致，请修改后重试。",
                                "SCMCBomTplPlugin_3", "bd-sbd-formplugin",new Object[0]);
                        e.setCancel(true);
                        e.addCancelMessage(i, 0, msg);
                        // continue skips the unit default and the date normalization for a
                        // rejected row.
                        continue;
                    }
                    // 组件单位默认=>物料编码.基础.基本单位
                    if (billEntry.getDynamicObject("entryunit") == null
                            && entryMaterial != null
                            && entryMaterial.containsProperty("baseunit")) {
                        // The unit is filled only when the row has none, and only when the
                        // component material exposes "baseunit", so an imported unit is never
                        // replaced.
                        billEntry.set("entryunit", entryMaterial.getDynamicObject("baseunit"));
                    }
                    // 生效日期 ≤失效日期
                    Date validDate = billEntry.getDate("entryvaliddate");
                    Date invalidDate = billEntry.getDate("entryinvaliddate");
                    // before is strict, so equal valid and invalid dates pass; the comparison uses
                    // the imported values before they are normalized below.
                    if (validDate != null && invalidDate != null && invalidDate.before(validDate)) {
                        String msg = ResManager.loadKDString("导入失败，不满足生效日期≤失效日期，请修改后重试。",
                                "SCMCBomTplPlugin_4", "bd-sbd-formplugin",new Object[0]);
                        e.setCancel(true);
                        e.addCancelMessage(i, 0, msg);
                        continue;
                    }
                    // 明细生效日期设置为当天开始时间
                    // 明细失效日期设置为当天结束时间
                    billEntry.set("entryvaliddate", DateUtils.getStartOfDay(billEntry.getDate("entryvaliddate")));
                    // Normalization runs only for rows that passed both checks above; rows
                    // rejected by continue keep their imported values.
                    billEntry.set("entryinvaliddate", DateUtils.getEndOfDay(billEntry.getDate("entryinvaliddate")));
                }
            }

            long end = System.currentTimeMillis();


            // The cost is logged only when the try block completes normally.
            LOG.info("afterImportData cost time:" + (end - start));
        }

    }

    /**
     * 修改组件，带出默认单位
     *
     * @param material
     * @param oldMaterial
     * @param rowIndex 行号
     */
    private void changeEntryMaterial(DynamicObject material, DynamicObject oldMaterial, int rowIndex) {
        // 需要先过滤触发，避免重复操作
        if (isStopPropertyChange(this.getPageCache())) {
            // Guards against running while another plugin write is in progress, so a chain of
            // model updates cannot start this reset twice.
            return ;
        }
        // 需要过滤掉触发propertyChange事件的属性
        this.stopPropertyChange(this.getPageCache());
        // 组件编码改变 ==>
        // 分子、分母  清空
        getModel().setValue("entryqtynumerator", null, rowIndex);
        // The quantities are cleared, then the unit is set, then both are set to 1, so every
        // component change ends with numerator = denominator = 1 whatever the row held before.
        getModel().setValue("entryqtydenominator", null, rowIndex);
        // 单位带出为物料的基本单位
        if (material != null) {
            // Unlike the import path, the base unit is read without a containsProperty check;
            // clearing the component clears the unit as well.
            getModel().setValue("entryunit", material.getDynamicObject("baseunit"), rowIndex);
        } else {
            getModel().setValue("entryunit", null, rowIndex);
        }
        getModel().setValue("entryqtynumerator", BigDecimal.ONE, rowIndex);
        getModel().setValue("entryqtydenominator", BigDecimal.ONE, rowIndex);
        // 恢复改变属性事件
        this.releasePropertyChange(this.getPageCache());
    }

    /**
     * 校验组件生效日期、失效日期
     *
     * @param propName 属性名称
     * @param newDate 更新的日期
     * @param oldDate 旧的日期
     * @param rowIndex 行号
     */
    private void changeEntryDate(String propName, Date newDate, Date oldDate, int rowIndex) {
        // An empty date is refused: a tip names the field and the old value is restored.
        if (newDate == null) {
            if ("entryvaliddate".equals(propName)) {
                // The row shown to the user is 1-based, so rowIndex 0 is reported as row 1.
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("组件明细第%1$s行“生效日期”不能为空。",
                                "SCMCBomTplPlugin_0", "bd-sbd-formplugin",new Object[0]),
                                rowIndex + 1));
            } else {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("组件明细第%1$s行“失效日期”不能为空。",
                                "SCMCBomTplPlugin_1", "bd-sbd-formplugin", new Object[0]),
                        rowIndex + 1));
            }
            // 需要过滤掉触发propertyChange事件的属性
            this.stopPropertyChange(this.getPageCache());
            // The old value is written back under the flag, so this restore does not trigger
            // changeEntryDate again.
            this.getModel().setValue(propName, oldDate, rowIndex);
            this.releasePropertyChange(this.getPageCache());
        } else {
            // 生效日期 ≤失效日期
            // 当前值
            Object validDate = "entryvaliddate".equals(propName) ? newDate : this.getModel().getValue("entryvaliddate", rowIndex) ;
            Object invalidDate = "entryinvaliddate".equals(propName) ? newDate : this.getModel().getValue("entryinvaliddate", rowIndex) ;
            // Only a strict inversion is rejected: setting invalid date earlier than a row's valid
            // date reverts the edited field, while equal dates are kept.
            if(validDate != null && invalidDate != null && ((Date)invalidDate).before((Date) validDate)) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("组件明细第%1$s行“失效日期”必须大于等于“生效日期”。",
                                "SCMCBomTplPlugin_2", "bd-sbd-formplugin", new Object[0]),
                        rowIndex + 1));
                // 需要过滤掉触发propertyChange事件的属性
                this.stopPropertyChange(this.getPageCache());
                this.getModel().setValue(propName, oldDate, rowIndex);
                this.releasePropertyChange(this.getPageCache());
            }
        }

    }

    /**
     * 校验BOM版本号是否必填
     * @param bomType 业务类型
     *
     */
    private void setBOMVersionMustInput(DynamicObject bomType) {
        // Returns quietly when the view or model is unavailable, when the type is null or has no
        // isversion property, or when the form has no version control.
        if(this.getView() == null || this.getModel() == null) {
            return ;
        }
        if(bomType == null || !bomType.containsProperty("isversion")) {
            return ;
        }
        FieldEdit versionEdit = this.getView().getControl("version");
        if(versionEdit == null) {
            return ;
        }
        // The mandatory state mirrors isversion directly, so changing to a type without versioning
        // also turns the requirement off.
        Boolean isVersion = bomType.getBoolean("isversion");
        if (isVersion) {
            versionEdit.setMustInput(true);
        } else {
            versionEdit.setMustInput(false);
        }
    }
    /**
     * 禁用属性改变事件
     *
     * @param pageCache IPageCache
     */
    private void stopPropertyChange(IPageCache pageCache) {
        // Set before the plugin writes model values so that propertyChanged ignores the events
        // those writes raise.
        pageCache.put(STOP, "true");
    }

    /**
     * 释放属性改变事件
     *
     * @param pageCache IPageCache
     */
    private void releasePropertyChange(IPageCache pageCache) {
        // Stored as "false" rather than removed; isStopPropertyChange treats it the same as an
        // absent key.
        pageCache.put(STOP, "false");
    }

    /**
     * 判断属性改变事件是否被禁用
     * @param pageCache  IPageCache 缓存
     * @return  true:被禁用
     */
    private boolean isStopPropertyChange(IPageCache pageCache) {
        // Only the exact string "true" counts as stopped; an absent key returns null and reads as
        // not stopped, so events are handled from the form's start.
        if ("true".equals(pageCache.get(STOP))) {
            return true;
        }
        return false;
    }

}
