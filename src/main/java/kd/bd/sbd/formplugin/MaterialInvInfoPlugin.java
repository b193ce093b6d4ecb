/*
 * Form plugin for a material's inventory information. On field changes it keeps dependent fields
 * consistent: units default from the chosen material, reservation locks negative inventory, and
 * alert switches make their quantities required or clear them. The shelf-life direction also
 * cascades into the end-date and start-date calculation methods. It narrows the material and
 * inventory-unit pickers. It guards the lot and shelf-life switches on referenced records in two
 * steps: beforeFieldPostBack cancels the posted value while getRefMsg shows a confirmation, then
 * confirmCallBack applies the change itself if the user chooses OK. After binding it applies the
 * required-field states and copies masterid into material without marking the form dirty.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bd.sbd.enums.CalDirectionEnum;
import kd.bd.sbd.enums.EndDateCalTypeEnum;
import kd.bd.sbd.enums.StartDateCalTypeEnum;
import kd.bd.sbd.enums.StatusEnum;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MasterBasedataEdit;
import kd.bos.form.field.QtyEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * Handles form events for the inventory info page and, as an F7 listener, filters the pickers
 * registered in registerListener.
 */
public class MaterialInvInfoPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    public static final String EVENT_CUSTOM_SHOWWAREHOUSESETUP = "ShowWareHouseSetup";

    public static final String EVENT_CUSTOM_SHOWINTERSYSTEMCALLCONF = "ShowInterSystemCallConf";

    /**
     * Maps each switch field key to the field it governs. The four stock-alert switches are read
     * by openSwitchSetMustInput, and enablewarnlead is read by closeSwitchClearsData.
     */
    private static Map<String, String> ctrls = new HashMap(4);

    static {
        ctrls.put("ismininvalert", "mininvqty");
        ctrls.put("issaftyinvalert", "saftyinvqty");
        ctrls.put("isreorderpointalert", "reorderpointqty");
        ctrls.put("ismaxinvalert", "maxinvqty");
        ctrls.put("enablewarnlead", "warnleadtime");
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Only a BaseShowParameter carries a using org. A zero id stores nothing, so any earlier
        // cache entry is kept; otherwise the id is cached as a decimal string.
        if (getView() != null && getView().getFormShowParameter() instanceof BaseShowParameter) {
            BaseShowParameter baseShowParameter = (BaseShowParameter)getView().getFormShowParameter();
            long useOrgId = baseShowParameter.getUseOrgId();
            if (useOrgId != 0) {
                getPageCache().put("createOrg", useOrgId + "");
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first entry of the change set is read, for both the new and the old value.
        Object newObj = e.getChangeSet()[0].getNewValue();
        Object oldObj = e.getChangeSet()[0].getOldValue();

        // Lower-casing with a fixed locale makes the key match the case labels whatever the
        // default locale is.
        switch (key.toLowerCase(Locale.ENGLISH)) {
            case "masterid":
                change4material(newObj);
                break;
            case "isreserve":
                change4IsReserve(e);
                break;
            case "enableserial":
                checkInUsed(newObj, "enableserial");
                break;
            case "enableshelflifemgr"://保质期管理
                changeShelfLifeMgr(oldObj, newObj);
                break;
            case "ismininvalert":
            case "issaftyinvalert":
            case "isreorderpointalert":
            case "ismaxinvalert"://库存预警
                openSwitchSetMustInput(key.toLowerCase(), newObj);
                break;
            case "enablewarnlead"://保质期预警
                closeSwitchClearsData(key.toLowerCase(), newObj);
                break;
            // The default label's position has no effect on matching, so the two cases below it
            // are still reached.
            default:
                break;
            case "caldirection":
                // The order matters: required states follow the new direction first, then the
                // end-date method is reset, then the start-date method is derived from it. For
                // example, choosing CALBOTH sets the end method to STARTDATEADDSHELFLIFE, which
                // then makes the start method ENDDATEMINUSSHELFLIFE.
                setLifeFieldMustInput(getModel().getDataEntity().getBoolean("enableshelflifemgr"));
                setCalEndDateVal();
                // 重新设置计算起始日期控制方式
                setCalStartDateVal();
                break;
            case "calculationforenddate":
                // A direct change of the end-date method only re-derives the start-date method;
                // the direction and required states stay as they are.
                setCalStartDateVal();
                break;
        }
    }

    /**
     * For the end-date or both directions, any earlier end method is overwritten with start date
     * plus shelf life. For none or start-date only, the end method is cleared. Any other direction
     * value, such as blank, leaves the field untouched.
     */
    private void setCalEndDateVal() {
        String calDirection = getModel().getDataEntity().getString("caldirection");
        if (CalDirectionEnum.CALENDDATE.getValue().equals(calDirection)
                || CalDirectionEnum.CALBOTH.getValue().equals(calDirection)) {
            // 计算方案，默认：起始日期+保质期
            getModel().setValue("calculationforenddate",
                    EndDateCalTypeEnum.STARTDATEADDSHELFLIFE.getValue());
        } else if (CalDirectionEnum.CALNONE.getValue().equals(calDirection)
                || CalDirectionEnum.CALSTARTDATE.getValue().equals(calDirection)) {
            getModel().setValue("calculationforenddate", null);
        }
    }

    /**
     * Derives the start-date method from the direction and end method. CALBOTH with start plus
     * shelf life, or start plus longest storage days, gives end minus shelf life. CALBOTH with
     * start plus shelf life minus one day gives end minus shelf life plus one day. CALSTARTDATE
     * with a blank end method gives end minus shelf life. None or end-date only clears the method.
     * Any other combination, such as CALBOTH with a blank end method, changes nothing.
     */
    private void setCalStartDateVal() {
        DynamicObject data = getModel().getDataEntity();
        String calDirection = data.getString("caldirection");
        String calCulForEndDate = data.getString("calculationforenddate");
        if (CalDirectionEnum.CALBOTH.getValue().equals(calDirection)
                && (EndDateCalTypeEnum.STARTDATEADDSHELFLIFE.getValue().equals(calCulForEndDate)
                || EndDateCalTypeEnum.STARTDATEADDLASTDAY.getValue().equals(calCulForEndDate))) {
            // 双向计算，期末计算方案：起始+保质期、起始+最长存放天数。计算起始日期为：期末-保质期
            getModel().setValue("startdatecaltype",
                    StartDateCalTypeEnum.ENDDATEMINUSSHELFLIFE.getValue());
        } else if (CalDirectionEnum.CALBOTH.getValue().equals(calDirection)
                && EndDateCalTypeEnum.STARTDATEADDSHELFLIFEMINUSONE.getValue().equals(calCulForEndDate)) {
            // 双向计算，期末计算方案：起始+保质期-1天。计算起始日期为：期末-保质期+1天
            getModel().setValue("startdatecaltype",
                    StartDateCalTypeEnum.ENDDATEMINUSSHELFLIFEADDONE.getValue());
        } else if (CalDirectionEnum.CALSTARTDATE.getValue().equals(calDirection)
                && StringUtils.isBlank(calCulForEndDate)) {
            // 计算起始日期，计算方式为：期末-保质期
            getModel().setValue("startdatecaltype",
                    StartDateCalTypeEnum.ENDDATEMINUSSHELFLIFE.getValue());
        } else if (CalDirectionEnum.CALNONE.getValue().equals(calDirection)
                || CalDirectionEnum.CALENDDATE.getValue().equals(calDirection)) {
            // 不计算或只计算到期日时，清空计算起始日期控制方式
            getModel().setValue("startdatecaltype", null);
        }
    }

    /**
     * 开启/启用库存通知时，数值填写字段转为必填
     */
    private void openSwitchSetMustInput(String lowerCase, Object newObj) {
        // Boolean.valueOf on the string form is true only for "true" in any letter case.
        Boolean isOpen = Boolean.valueOf(newObj.toString());
        String control = ctrls.get(lowerCase);
        // The governed field must be a quantity edit. Only its required flag changes here; the
        // value it holds is kept.
        QtyEdit qtyEdit = getControl(control);
        qtyEdit.setMustInput(isOpen);
    }

    /**
     * 关闭/禁用预警时，数值填写字段清空
     */
    private void closeSwitchClearsData(String lowerCase, Object newObj) {
        // A null or blank new value counts as off, so a switch cleared to null, as
        // changeShelfLifeMgr does, also clears its governed field.
        Boolean isOpen = false;
        if (StringUtils.isNotBlank(newObj)) {
            isOpen = Boolean.valueOf(newObj.toString());
        }
        // Turning the switch on neither fills nor requires warnleadtime; only turning it off
        // clears it.
        if (!isOpen) {
            String control = ctrls.get(lowerCase);
            getModel().setValue(control, null);
        }
    }

    /**
     * 保质期管理启用/禁用后设置必录状态，禁用后清空字段选项
     */
    private void changeShelfLifeMgr(Object oldObj, Object newObj) {
        // The new value is unboxed directly, so a true or false Boolean is expected here.
        boolean enableShelfLifeMgr = (Boolean)newObj;
        IDataModel model = this.getModel();
        // The required states are set before any clearing, and they use the direction as it stands
        // now. When the flag is false, every required state is false regardless of direction.
        setLifeFieldMustInput(enableShelfLifeMgr);// 根据保质期启用标识设置相关字段的必录状态
        if (!enableShelfLifeMgr) {
            // 禁用后清空字段
            model.setValue("shelflifeunit", null);
            model.setValue("shelflife", null);
            model.setValue("calculationforenddate", null);
            model.setValue("leadtimeunit", null);
            model.setValue("dateofoverdueforin", null);
            model.setValue("dateofoverdueforout", null);
            model.setValue("warnleadtime", null);
            model.setValue("enablewarnlead", null);
            model.setValue("caldirection", null);
            model.setValue("startdatecaltype", null);
        }
        // 如果没有维护过计算方向字段，启用后默认选中(双向计算)
        if (enableShelfLifeMgr
                && StringUtils.isBlank(model.getValue("caldirection"))) {
            model.setValue("caldirection", CalDirectionEnum.CALBOTH.getValue());
        }
    }

    /**
     * 保质期管理时根据保质期启用标识设置相关字段的必录状态
     */
    private void setLifeFieldMustInput(boolean enableShelfLifeMgr) {
        // Shelf-life unit, lead-time unit and direction follow the flag alone; the end and start
        // methods also depend on the direction. For example, enabled with CALSTARTDATE requires
        // the start method but not the end method, while CALBOTH requires both.
        ComboEdit shelflifeUnit = getControl("shelflifeunit");
        ComboEdit calculationForEndDate = getControl("calculationforenddate");
        ComboEdit leadTimeUnit = getControl("leadtimeunit");
        ComboEdit calDirectionCombo = getControl("caldirection");
        ComboEdit startDateCalTypeCombo = getControl("startdatecaltype");
        DynamicObject materialInvInfo = this.getModel().getDataEntity();
        String calDirection = materialInvInfo.getString("caldirection");
        shelflifeUnit.setMustInput(enableShelfLifeMgr);
        // 期末计算方案
        boolean isEndDateMustInput = enableShelfLifeMgr
                && (CalDirectionEnum.CALENDDATE.getValue().equals(calDirection)
                || CalDirectionEnum.CALBOTH.getValue().equals(calDirection));
        calculationForEndDate.setMustInput(isEndDateMustInput);
        leadTimeUnit.setMustInput(enableShelfLifeMgr);
        calDirectionCombo.setMustInput(enableShelfLifeMgr);
        // 计算起始日期控制方式，仅在计算起始日期或双向计算时必录
        boolean isStartDateMustInput = enableShelfLifeMgr
                && (CalDirectionEnum.CALSTARTDATE.getValue().equals(calDirection)
                || CalDirectionEnum.CALBOTH.getValue().equals(calDirection));
        startDateCalTypeCombo.setMustInput(isStartDateMustInput);
    }

    /**
     * Refuses to switch off lot or serial tracking while records in the current org still
     * reference this material. Lots are matched on createorg in bd_lot, and serial files on
     * keeporg in bd_snmainfile; only the id is loaded. A refusal shows an error and puts the
     * switch back to true.
     */
    private void checkInUsed(Object newObj, String type) {
        DynamicObject org = (DynamicObject)getModel().getValue("createorg");
        if (org == null) {
            return;
        }
        DynamicObject masterid = (DynamicObject)getModel().getValue("masterid");
        // Any value other than the string "true" counts as switching off. Switching on, or having
        // no material yet, skips the reference lookup.
        if (masterid != null && !Boolean.parseBoolean(newObj.toString())) {
            QFilter filter1 = new QFilter("material", "=", masterid.getPkValue());
            DynamicObject[] objs = null;
            String errorMsg = null;
            QFilter filter2 = null;
            if ("enablelot".equals(type)) {
                filter2 = new QFilter("createorg", "=", org.getPkValue());
                objs = BusinessDataServiceHelper.load("bd_lot", "id", new QFilter[] {filter1, filter2});
                errorMsg = ResManager.loadKDString("启用批号已存在引用，不允许关闭。", "MaterialInvInfoPlugin_1",
                        "bd-sbd-formplugin", new Object[0]);
            } else if ("enableserial".equals(type)) {
                filter2 = new QFilter("keeporg", "=", org.getPkValue());
                objs = BusinessDataServiceHelper.load("bd_snmainfile", "id", new QFilter[] {filter1, filter2});
                errorMsg = ResManager.loadKDString("启用序列号已存在引用，不允许关闭。", "MaterialInvInfoPlugin_2",
                        "bd-sbd-formplugin", new Object[0]);
            }
            if (objs != null && objs.length > 0) {
                this.getView().showErrorNotification(errorMsg);
                this.getModel().setValue(type, Boolean.TRUE);
            }
        }

        // This is reached only when createorg is set, because of the early return above, so
        // without an org the output-request flag is not synced.
        if ("enableserial".equals(type)) {
            // Output request mirrors the serial-number switch as it now stands (set back to true
            // when turning it off was refused).
            this.getModel().setValue("isoutputrequest", getModel().getValue(type));
            getView().updateView("isoutputrequest");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setEnable();
        // 将保质期管理字段值获取到
        boolean enableshelflifemgr = (boolean)getModel().getValue("enableshelflifemgr");
        setLifeFieldMustInput(enableshelflifemgr);
        // 将物料信息的字段值同步赋值给物料字段
        if (this.getModel().getValue("masterid") == null) {
            return;
        }
        DynamicObject masterid = (DynamicObject)getModel().getValue("masterid");
        // The copy is made from the master's primary key. Resetting the changed flag afterwards
        // keeps this copy from counting as a user edit.
        getModel().setValue("material", masterid.getPkValue());
        getModel().setDataChanged(false);
    }

    private void setEnable() {
        // 设置“是否允许负库存”控件的可编辑性，预留时不可编辑
        boolean isReserve = getModel().getDataEntity().getBoolean("isreserve");
        // The same rule as in change4IsReserve, applied when data is bound so that a loaded
        // reserved record starts with the field locked.
        getView().setEnable(!isReserve, new String[] {"isallowneginv"});
    }

    private void change4IsReserve(PropertyChangedArgs e) {
        // The value is read from the entity rather than the event. Reserving also forces negative
        // inventory off; unreserving unlocks the field but leaves its value false.
        boolean isReserve = getModel().getDataEntity().getBoolean("isreserve");
        if (isReserve) {
            getModel().setValue("isallowneginv", Boolean.FALSE);
        }
        // 设置控件的可编辑性
        getView().setEnable(!isReserve, new String[] {"isallowneginv"});
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both fields route to beforeF7Select, which tells them apart by property name.
        MasterBasedataEdit materialEdit = getView().getControl("masterid");// 物料
        materialEdit.addBeforeF7SelectListener(this);
        UnitEdit invUnitEdit = getView().getControl("inventoryunit");// 库存单位
        invUnitEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();

        // Offers only materials that are inventory-enabled, enabled, audited, have
        // configproperties 1 or 2, and pass the base-data filter for the create org (org id 0 when
        // none is set). setQFilters replaces any list filters already present.
        if ("masterid".equals(fieldKey)) {
            // 启用库存、可用、已审核，并按创建组织过滤
            QFilter invMaterialFilter = new QFilter("enableinv", "=", Boolean.TRUE);
            QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
            QFilter auditFilter = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
            List<String> configpropertiesValues = new ArrayList<String>();
            configpropertiesValues.add("1");
            configpropertiesValues.add("2");
            QFilter configproperties = new QFilter("configproperties", "in", configpropertiesValues);
            DynamicObject createOrg = (DynamicObject)this.getModel().getValue("createorg");
            QFilter orgIdFilter = BaseDataServiceHelper.getBaseDataFilter("bd_material",
                    createOrg != null ? Long.parseLong(createOrg.getPkValue().toString()) : 0);
            showParameter.getListFilterParameter()
                    .setQFilters(Arrays.asList(invMaterialFilter, configproperties, enableFilter, auditFilter, orgIdFilter));
        } else if ("inventoryunit".equals(fieldKey)) {
            // 库存单位选择的辅助单位必须要与基本单位存在换算关系
            if (checkFieldValueNull("masterid")) {
                // An inventory unit can only be narrowed once a material is chosen, so the picker
                // is cancelled with a tip.
                this.getView().showTipNotification(ResManager.loadKDString("请先录入物料。", "MaterialInvInfoPlugin_3",
                        "bd-sbd-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            if (checkFieldValueNull("baseunit")) {
                // The unit list is computed from the base unit, so a missing base unit also
                // cancels the picker.
                this.getView().showTipNotification(ResManager.loadKDString("请检查当前物料的基本单位是否正确。", "MaterialInvInfoPlugin_4",
                        "bd-sbd-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            Long mid = ((DynamicObject)getModel().getValue("masterid")).getLong("id");
            Long buid = ((DynamicObject)getModel().getValue("baseunit")).getLong("id");
            // The helper returns the ids of units for this material and base unit. The id filter
            // is appended to the existing filters rather than replacing them.
            List<Long> fixconunitlist = BaseDataServiceHelper.getAssistMUListResult(mid, buid, "1", Boolean.TRUE);
            QFilter fixconFilter = new QFilter("id", "in", fixconunitlist);
            showParameter.getListFilterParameter().getQFilters().add(fixconFilter);
        }
    }

    /**
     * Returns true for null, or for a DynamicObject whose id is zero or negative. For example, a
     * baseunit object with id 0 counts as empty. Any other non-null value counts as filled.
     */
    private boolean checkFieldValueNull(String fieldname) {
        Object value = getModel().getValue(fieldname);
        if (value != null) {
            if (value instanceof DynamicObject) {
                DynamicObject doValue = (DynamicObject)value;
                return doValue.getLong("id") <= 0L;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);

        // 参数设置-库存模块参数 点击‘允许负库存’字段前缀连接到：仓库档案设置
        if (StringUtils.equals(e.getKey(), "isallowneginv")
                && StringUtils.equals(e.getEventName(), EVENT_CUSTOM_SHOWWAREHOUSESETUP)) {
            OpenPageUtils.openMenu(this.getView(), "/ECXMRIR/OVQ", "=9Q86DR2P+Q");
        }

        // 参数设置-库存模块参数 字段前缀连接到：业务系统间调用配置
        if (StringUtils.equals(e.getEventName(), EVENT_CUSTOM_SHOWINTERSYSTEMCALLCONF)) {
            OpenPageUtils.openMenu(this.getView(), "1159940683331791872", "05RE3QGF6PC2");
        }

        // 参数设置-库存模块参数 ‘是否允许预留’、‘预留保留周期’字段前缀连接到：供应链平台业务参数
        if ((StringUtils.equals(e.getKey(), "isreserve") || StringUtils.equals(e.getKey(), "reservationperiod"))
                && StringUtils.equals(e.getEventName(), "ShowScmParamList")) {
            OpenPageUtils.openMenu(this.getView(), "1160100948149006336", "05RE3QGF6PC2");
        }
    }

    /**
     * Clearing the material clears the material copy and both units. A material with no base unit
     * updates the copy but keeps the previous units.
     */
    private void change4material(Object newObj) {
        if (newObj == null) {
            getModel().setValue("inventoryunit", null);
            getModel().setValue("baseunit", null);
            getModel().setValue("material", null);
        } else {
            DynamicObject mate = (DynamicObject)newObj;
            getModel().setValue("material", mate);
            // 设置基本单位和库存单位，默认取物料的基本单位
            DynamicObject baseunit = mate.getDynamicObject("baseunit");
            if (baseunit != null) {
                // Both units are set from the material's base-unit id, so the inventory unit
                // starts equal to the base unit.
                getModel().setValue("inventoryunit", baseunit.get("id"));
                getModel().setValue("baseunit", baseunit.get("id"));
            }
        }
    }

    /**
     * Returns true to let the posted switch value through. If the record is referenced, it shows
     * an OK/Cancel confirmation tagged with the key and returns false, so the caller cancels the
     * postback.
     */
    private boolean getRefMsg(DynamicObject data, String key, boolean newValue) {
        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        // 以下实体不做物料库存信息的业务引用检查
        checker.getIgnoreRefEntityIds().add("im_lotintrack");
        checker.getIgnoreRefEntityIds().add("im_warehousesetup");
        checker.getIgnoreRefEntityIds().add("im_invstart");

        // 重新加载一下原有数据
        DynamicObject oldData =
                BusinessDataServiceHelper.loadSingleFromCache(data.getPkValue(), "bd_materialinventoryinfo");
        // Setting a switch back to its stored value skips the check. For example, stored enablelot
        // true and posted true returns true at once.
        if ("enablelot".equals(key) && (oldData.getBoolean("enablelot") == newValue)) {
            return true;
        } else if ("enableshelflifemgr".equals(key) && (oldData.getBoolean("enableshelflifemgr") == newValue)) {
            return true;
        }
        BaseDataCheckRefrenceResult refrenceResult =
                checker.checkRef((BasedataEntityType)data.getDataEntityType(), data.getPkValue());
        if (refrenceResult.isRefence()) {
            String resMsg = null;
            String title = null;
            if ("enableshelflifemgr".equals(key)) {
                title =
                        ResManager.loadKDString("启用/反启用保质期", "MaterialInvInfoPlugin_8", "bd-sbd-formplugin", new Object[0]);
                resMsg = ResManager.loadKDString(
                        "启用/反启用保质期管理需要先处理历史库存，否则无法出库，请确保历史库存为0。\r\n请确定是否继续启用/反启用？",
                        "MaterialInvInfoPlugin_9", "bd-sbd-formplugin", new Object[0]);
                this.getView().showConfirm(title, resMsg, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        new ConfirmCallBackListener("enableshelflifemgr", this));
            } else if ("enablelot".equals(key)) {
                title = ResManager.loadKDString("启用/反启用批号", "MaterialInvInfoPlugin_6", "bd-sbd-formplugin",
                        new Object[0]);
                resMsg = ResManager.loadKDString(
                        "启用/反启用批号管理需要先处理历史库存，否则无法出库，请确保历史库存为0。\r\n启用/反启用批号管理，请先与财务人员确认对存货成本的影响。\r\n请确定是否继续启用/反启用？",
                        "MaterialInvInfoPlugin_7", "bd-sbd-formplugin", new Object[0]);
                this.getView().showConfirm(title, resMsg, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        new ConfirmCallBackListener("enablelot", this));
            }
            // Refusing here keeps the model at its previous value until confirmCallBack decides.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        // 点击确定
        if (MessageBoxResult.Yes.equals(e.getResult())) {
            // 启用批号弹框交互处理
            if ("enablelot".equals(callBackId)) {
                // 重新给启用批号赋值
                getModel().setValue("enablelot", !(Boolean)getModel().getValue("enablelot"));
                // 启用保质期弹框交互处理
            } else if ("enableshelflifemgr".equals(callBackId)) {
                // 重新给保质期赋值
                getModel().setValue("enableshelflifemgr", !(Boolean)getModel().getValue("enableshelflifemgr"));
            }
        }
        getView().updateView("enablelot");
        getView().updateView("enableshelflifemgr");
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        Object source = e.getSource();
        if (source instanceof Control) {
            Control c = (Control)source;
            String key = c.getKey();
            // 只判断保质期和启用批号
            if ("enableshelflifemgr".equals(key) || "enablelot".equals(key)) {
                IDataModel model = this.getModel();
                Object id = model.getValue("id");
                // A null id, or a Long zero, marks a record not yet saved, which has no references
                // to check.
                if (id == null || id.equals(0L)) {
                    return;
                }
                DynamicObject data = model.getDataEntity(true);
                // The posted value is unboxed, so a Boolean is expected from these checkbox
                // fields.
                boolean flag = getRefMsg(data, key, (Boolean)e.getValue());
                if (!flag) {
                    e.setCancel(true);
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dataEntity = getModel().getDataEntity();
        Object pkValue = dataEntity.getPkValue();
        // A non-zero primary key marks a stored record, whose material can no longer be changed.
        if (!pkValue.equals(0L)) {
            // 设置字段的可编辑性
            getView().setEnable(Boolean.FALSE, new String[] {"masterid"});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // 获取当前操作按钮
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        DynamicObject dym = getModel().getDataEntity();

        // After a successful save, unaudit or unsubmit that leaves the status at "A", the material
        // field is locked again and refreshed. Any other operation or result leaves its state
        // alone.
        if (("save".equals(operateKey)
                && afterDoOperationEventArgs.getOperationResult().isSuccess() && dym != null
                && !kd.bd.sbd.utils.StringUtils.isEmpty(dym.getString("status")) && "A".equals(dym.getString("status")))
                // 反审核
                || ("unaudit".equals(operateKey)
                && afterDoOperationEventArgs.getOperationResult().isSuccess() && dym != null
                && !kd.bd.sbd.utils.StringUtils.isEmpty(dym.getString("status")) && "A".equals(dym.getString("status")))
                // 反提交
                || ("unsubmit".equals(operateKey)
                && afterDoOperationEventArgs.getOperationResult().isSuccess() && dym != null
                && !kd.bd.sbd.utils.StringUtils.isEmpty(dym.getString("status")) && "A".equals(dym.getString("status")))) {

            getView().setEnable(Boolean.FALSE, new String[] {"masterid"});
            getView().updateView("masterid");
        }
    }
}
