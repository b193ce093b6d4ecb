/*
 * Drives an auxiliary-property-value bill, where a material and one of its auxiliary properties
 * are chosen and an entry grid is filled with that property's selectable values. The values come
 * from the property's value source, which is either a basedata form or assistant data. The form
 * can be opened from a material with both fields preset and locked, or created directly with both
 * fields editable. propertyChanged keeps the three levels consistent: changing the material clears
 * the property and the grid, and changing the property rebuilds the grid. The F7 listeners set up
 * in registerListener limit which materials and properties can be picked. The modifier panel is
 * shown only once the record has a modifier.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.enums.AuxPtyValueTypeEnum;
import kd.bd.sbd.enums.EnableStatusEnum;
import kd.bd.sbd.enums.ErrorType;
import kd.bd.sbd.enums.StatusEnum;
import kd.bd.sbd.errorcode.SbdBaseErrorCode;
import kd.bd.sbd.errorcode.ScmErrorCodeUtils;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AuxPtyValueFormPlugin extends AbstractBillPlugIn implements ItemClickListener, RowClickEventListener {

    /**
     * Custom parameter name and value placed on the material F7 list parameters.
     */
    private static final String ISSHOWALLNOORG = "isShowAllNoOrg";
    private static final String ISSHOWALLNOORG_TRUE = "true";

    @Override
    /**
     * 创建后
     */
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // A caller opening from a material marks this with isFromMaterial "1" and passes the
        // material and auxpty values as strings.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();// 获取传入的参数
        if (customParams != null && customParams.get("isFromMaterial") != null
            && customParams.get("isFromMaterial").toString().equals("1")) {
            this.getModel().setValue("material",
                customParams.get("material") != null ? customParams.get("material").toString() : null);// 设置物料值
            this.getModel().setValue("auxpty",
                customParams.get("auxpty") != null ? customParams.get("auxpty").toString() : null);// 设置辅助属性值

            // The value is read back from the model after setValue, because rebuildAuxPtyEntry
            // does nothing unless it receives a DynamicObject.
            if (customParams.get("auxpty") != null) {
                rebuildAuxPtyEntry(this.getModel().getValue("auxpty"));
            }
            // Locked so the preset material and property, and the entries built from them, cannot
            // be swapped.
            this.getView().setEnable(Boolean.FALSE, new String[] {"material", "auxpty"});
        } else {// 直接新增辅助属性值
            // 可编辑环境
            if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
                this.getView().setEnable(Boolean.TRUE, new String[] {"material", "auxpty"});
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // A loaded record opened for editing keeps its material and property fixed, the same as
        // when they are preset by a caller.
        if (OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"material", "auxpty"});
        }
    }

    @Override
    /**
     * 绑定数据后
     */
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Clears the dirty flag, so values written while the form was being prepared, such as
        // built entry rows, do not count as unsaved user edits.
        this.getModel().setDataChanged(false);

        Object modifier = this.getModel().getValue("modifier");

        if (modifier == null) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"pagepanel"});// 未保存状态下，隐藏修改人部分面板
        }
    }

    /**
     * 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        Object modifier = this.getModel().getValue("modifier");
        if (modifier != null) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"pagepanel"});// 已保存状态下，显示修改人部分面板
        }
        // Refreshes the panel so the visibility change above reaches the client.
        this.getView().updateView("pagepanel");

        // The operation is recognised by its source text containing "SaveAndNew". Switching the
        // status to ADDNEW makes the next afterCreateNewData enable the material and auxpty fields
        // again.
        if (e.getSource() != null && e.getSource().toString().contains("SaveAndNew")) {// 当前操作为[保存并新增]
            if (e.getOperationResult().isSuccess()) {// 当前操作执行成功
                this.getView().getFormShowParameter().setStatus(OperationStatus.ADDNEW);
            }
        }
    }

    @Override
    /**
     * 注册事件
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        initMaterialF7();// 初始化物料F7
        initAuxPtyF7();// 初始化辅助属性F7
        // Registers item clicks for the toolbar that holds btnreset, which itemClick handles.
        addItemClickListeners("advcontoolbarap");// 辅助属性值和辅助属性值分录上面的页签

        // This plugin listens for row clicks on the value grid.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addRowClickListener(this);// 添加行点击事件监听
    }

    @Override
    /**
     * 菜单点击事件
     */
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);
        String itemKey = e.getItemKey(); // 获取控件标识
        if ("btnreset".equals(itemKey)) {// 辅助属性值显示重置按钮
            // Reset discards any edits to the rows and rebuilds them from the currently selected
            // property.
            this.getModel().deleteEntryData("entryentity");
            rebuildAuxPtyEntry(this.getModel().getValue("auxpty"));
        }
    }

    @Override
    /**
     * 属性值修改事件
     */
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 获取字段名称
        String name = e.getProperty().getName();
        // 获取字段值
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change in the set is examined. Nothing happens when both values are null
        // or when the new value equals the old one.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        if ((newValue == null && oldValue == null) || (newValue != null && newValue.equals(oldValue))) {
            return;
        }
        if ("material".equals(name)) {// 物料
            // The list of allowed properties depends on the material, as initAuxPtyF7 builds it
            // from the material's auxptyentry rows, so the old property and its rows are dropped.
            this.getModel().setValue("auxpty", null);
            this.getModel().deleteEntryData("entryentity");
        } else if ("auxpty".equals(name)) {// 辅助属性
            this.getModel().deleteEntryData("entryentity");
            // Clearing the property leaves the grid empty; a new property refills it.
            if (newValue != null) {
                rebuildAuxPtyEntry(newValue);
            }
        } else if (newValue instanceof Boolean && Boolean.parseBoolean(newValue.toString())) {
            if ("isdefault".equals(name)) {// 是否默认值
                int rowCount = this.getModel().getEntryRowCount("entryentity");
                int rowsel = this.getModel().getEntryCurrentRowIndex("entryentity");
                // Keeps at most one default row. The changed row is taken to be the current row.
                // For example, with 3 rows and row 2 checked, rows 0 and 1 are set to false.
                for (int i = 0; i < rowCount; i++) {
                    if (i != rowsel) {
                        this.getModel().setValue("isdefault", Boolean.FALSE, i);
                    }
                }
            }
        }
    }

    /**
     * 初始化物料基础资料F7控件
     */
    private void initMaterialF7() {
        BasedataEdit materialF7 = this.getControl("material");
        // 注册基础资料F7列表展示事件
        materialF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();

            // The material picker lists only materials that are enabled, audited and flagged to
            // use auxiliary properties.
            QFilter qFilter1 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
            QFilter qFilter2 = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
            QFilter qFilter3 = new QFilter("isuseauxpty", "=", Boolean.TRUE);// 用辅助属性的物料用于过滤

            showParameter.setCustomParam(ISSHOWALLNOORG, ISSHOWALLNOORG_TRUE);
            showParameter.getListFilterParameter().setFilter(qFilter1.and(qFilter2).and(qFilter3));// 添加查询条件
        });
    }

    /**
     * 初始化辅助属性基础资料F7控件
     */
    private void initAuxPtyF7() {
        BasedataEdit auxPtyF7 = this.getControl("auxpty");
        // 注册基础资料F7列表展示事件
        auxPtyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();

            // Builds the set of property ids allowed for the chosen material. If no material is
            // chosen, a message is shown and the picker is cancelled.
            DynamicObject dy = this.getModel().getDataEntity();
            Set<Long> auxptyidset = new HashSet<>();
            if (dy != null) {
                DynamicObject materialDO = dy.getDynamicObject("material");
                if (materialDO == null) {
                    new ScmErrorCodeUtils().showMessge(getView(),
                        new SbdBaseErrorCode().getErrorInfo(ErrorType.MSG_NoMaterial));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }

                DynamicObjectCollection materialapentrys = materialDO.getDynamicObjectCollection("auxptyentry");
                if (materialapentrys != null && materialapentrys.size() > 0) {
                    for (DynamicObject mapEntry : materialapentrys) {
                        DynamicObject mapDO = mapEntry.getDynamicObject("auxpty");// 物料上的辅助属性
                        Long mapauxptyid = mapDO.getLong("id");
                        // Each property on the material is reloaded to read its valuetype.
                        // Properties whose values are entered by hand are left out, since they
                        // have no value list to fill the grid from.
                        DynamicObject matauxptyDO =
                            BusinessDataServiceHelper.loadSingle(mapDO.getPkValue(), "bd_auxproperty",
                                "id,number,name,valuetype,valuesource,assistanttype");
                        if (!AuxPtyValueTypeEnum.BYHANDINPUT.getValue().equals(matauxptyDO.getString("valuetype"))) {
                            // 不是手工录入的类型才添加到辅助属性F7列表中
                            if (!auxptyidset.contains(mapauxptyid)) {
                                auxptyidset.add(mapauxptyid);
                            }
                        }
                    }
                }
            }
            // The picker shows only the ids collected above.
            QFilter qFilter = new QFilter("id", "in", auxptyidset);
            showParameter.getListFilterParameter().setFilter(qFilter);// 添加查询条件
        });

    }

    /**
     * 重建辅助属性值分录
     */
    private void rebuildAuxPtyEntry(Object auxpty) {
        DynamicObject auxptyDO = null;
        // Any value other than a DynamicObject, including null, leaves the grid untouched. The
        // property is reloaded to get the valuetype, valuesource and assistanttype fields.
        if (auxpty instanceof DynamicObject) {
            auxptyDO = (DynamicObject)auxpty;
            auxptyDO = BusinessDataServiceHelper.loadSingle(auxptyDO.getPkValue(), "bd_auxproperty",
                "id,number,name,valuetype,valuesource,assistanttype");
        } else {
            return;
        }

        String bdSouNumber = null;
        long assTypeId = 0L;
        // For basedata, the values are read from the form named by the value source's number. For
        // assistant data, they are read from the assistant detail form, limited to the property's
        // assistant type. If that type is missing, the method stops.
        if (AuxPtyValueTypeEnum.BASEDATA.getValue().equals(auxptyDO.getString("valuetype"))) {// 基础资料
            bdSouNumber = auxptyDO.getDynamicObject("valuesource").getString("number");
        } else if (AuxPtyValueTypeEnum.ASSISTDATA.getValue().equals(auxptyDO.getString("valuetype"))) {// 辅助资料
            bdSouNumber = "bos_assistantdata_detail";
            DynamicObject assistanttype = auxptyDO.getDynamicObject("assistanttype");
            if (assistanttype == null) {
                return;
            }
            assTypeId = assistanttype.getLong("id");
        }

        // An empty instance is created only to inspect the source form's type, so the status and
        // enable filters are added only when that form has those fields.
        DynamicObject apValue = BusinessDataServiceHelper.newDynamicObject(bdSouNumber);
        DynamicObjectType apValueDynObjType = apValue.getDynamicObjectType();
        QFilter qfilter1 = new QFilter("status", "=", StatusEnum.AUDIT.getValue());// 状态为已审核
        QFilter qfilter2 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());// 使用状态为已启用
        QFilter qfilter3 = null;

        Set<QFilter> qfilterset = new HashSet<>();
        if (apValueDynObjType.getProperty("status") != null) {
            qfilterset.add(qfilter1);
        }
        if (apValueDynObjType.getProperty("enable") != null) {
            qfilterset.add(qfilter2);
        }
        // A type id of 0 means no group filter, which is the case for the basedata path.
        if (assTypeId > 0) {
            qfilter3 = new QFilter("group", "=", assTypeId);// 资料分组过滤
            qfilterset.add(qfilter3);
        }

        DynamicObject[] apValueDOArray = BusinessDataServiceHelper.load(bdSouNumber, "id,number,name,status,enable",
            qfilterset.toArray(new QFilter[0]));
        // Clears the existing rows right before filling, so the grid holds exactly one row per
        // loaded record.
        this.getModel().deleteEntryData("entryentity");
        if (apValueDOArray != null && apValueDOArray.length > 0) {
            for (int i = 0; i < apValueDOArray.length; i++) {
                int newrowIndex = this.getModel().createNewEntryRow("entryentity");
                DynamicObject entryDO = apValueDOArray[i];
                DynamicObjectType entryDODynObjType = entryDO.getDynamicObjectType();

                // Fields absent from the source type fall back to defaults: 0 for id, an empty
                // string for number and null for name.
                long id = entryDODynObjType.getProperty("id") != null ? entryDO.getLong("id") : 0L;
                this.getModel().setValue("auxptyvalueid", id, newrowIndex);
                String number = entryDODynObjType.getProperty("number") != null ? entryDO.getString("number") : "";
                this.getModel().setValue("apvaluenum", number, newrowIndex);
                ILocaleString name =
                    entryDODynObjType.getProperty("name") != null ? entryDO.getLocaleString("name")
                        : null;
                this.getModel().setValue("apvaluenames", name, newrowIndex);
                // Every rebuilt row starts as enabled and not the default.
                this.getModel().setValue("isdefault", false, newrowIndex);
                this.getModel().setValue("isenable", true, newrowIndex);
            }
        }
    }

}
