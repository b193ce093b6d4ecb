/*
 * Drives the inspection configuration bill form. It narrows the F7 selection lists for material,
 * supplier and inspection type, and keeps the exemption flag (nocheckflag) on entryentity
 * consistent with the chosen inspection type and with the supplier entry entryqcp. It also shows
 * the exemption panel while any row is exempt. Binding locks masterid once a saved record is
 * referenced elsewhere and copies masterid into material. Submit and entry deletion clear flags or
 * supplier rows that no longer apply, and the tab helpers show or hide the special-inspection tab
 * from header flags.
 */
package kd.bd.sbd.formplugin.qmc;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.consts.Inspect_cfgConst;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.util.CollectionUtils;

public class InspectCfgBillPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // addF7Listener skips fields whose control is absent from the view, so only existing
        // controls get the listener.
        addF7Listener(this, "masterid", "supplier", "inspecttype");
    }

    private void addF7Listener(BeforeF7SelectListener form, String... f7Name) {
        for (String fieldName : f7Name) {
            BasedataEdit f7Control = this.getView().getControl(fieldName);
            if (null != f7Control) {
                f7Control.addBeforeF7SelectListener(form);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // The changed property's name chooses which filters to append. They are added in place to
        // the list filter parameter, so they apply to the list that is about to open.
        String sourceID = event.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();

        switch (sourceID){
            case "masterid":
                //仅可选可质检且配置属性非特征件的物料
                qFilters.add(new QFilter("enableinspect", "=", "1"));
                qFilters.add(new QFilter("configproperties", "!=", "3"));
                break;
            case "supplier":
                //排除类型为4的供应商
                qFilters.add(new QFilter("type", "!=", "4"));
                break;
            case "inspecttype":
                // Types already used on entryentity rows, including the row being edited, are
                // excluded so that each inspection type appears on at most one row.
                Set<Long> selectedIdSet = new HashSet<>();
                DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
                for (DynamicObject entryObj: entryentity) {
                    Long inspecttype = entryObj.getLong("inspecttype.id");
                    selectedIdSet.add(inspecttype);
                }
                qFilters.add(new QFilter("id", "not in", selectedIdSet));
                qFilters.add(new QFilter("domain", "=", "8"));
                break;
            default:
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Toggling the flag on any row re-evaluates the panel, since its visibility depends on all
        // rows.
        if("nocheckflag".equals(propName)){
            this.setNoCheckPanel();
        }else if("inspecttype".equals(propName)){
            // A type whose pk is not QCP_FLG clears the exemption flag on the entry's current row.
            for (ChangeData changeData: changeSet) {
                Object newValue = changeData.getNewValue();
                // A null new value counts as a type other than QCP_FLG, so clearing the type also
                // clears the flag.
                if(!Inspect_cfgConst.QCP_FLG.equals(newValue == null ? null : ((DynamicObject) newValue).getPkValue())){
                    //如果选择的业务类型为非专检，则将免检设置为否
                    int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                    this.getModel().setValue("nocheckflag", Boolean.FALSE, rowIndex);
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        DynamicObject dataEntity = model.getDataEntity();
        Object pkValue = dataEntity.getPkValue();

        //已保存的数据被引用时，物料不能修改
        if(!pkValue.equals(0L)){
            BasedataEntityType dataEntityType = (BasedataEntityType)dataEntity.getDataEntityType();
            List<BaseDataRefenceKey> allRefs = BaseDataRefrenceHelper.getAllRefs(dataEntityType, pkValue);

            // If any other data references this record, masterid is disabled so the referenced
            // material cannot be changed.
            if (CollectionUtils.isNotEmpty(allRefs)) {
                view.setEnable(Boolean.FALSE, "masterid");
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置免检面板
        this.setNoCheckPanel();

        IDataModel model = this.getModel();
        //根据主物料设置物料取值
        if(null != model.getValue("masterid")){
            DynamicObject masterid =(DynamicObject) model.getValue("masterid");
            // material receives masterid's pk. setDataChanged(false) then keeps this copy from
            // marking a freshly opened bill as modified.
            model.setValue("material", masterid.getPkValue());
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);

        FormOperate op = (FormOperate) e.getSource();

        switch (op.getOperateKey()) {
            case "submit":
                IDataModel model = this.getModel();

                DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
                // 查找免检为true的单据体数据
                Boolean noCheckFlg = Boolean.FALSE;
                DynamicObjectCollection qcpEntrys = model.getEntryEntity("entryqcp");
                //过滤当前对象有供应商的数据
                long qcpCount = qcpEntrys.stream().filter(x -> null != x.get("supplier")).count();
                for(int i = 0; i < entryEntity.size(); i++){
                    noCheckFlg = entryEntity.get(i).getBoolean("nocheckflag");
                    // With no supplier on entryqcp, every exempt row is reset. For example, two
                    // flagged rows and only blank supplier rows means both become false before the
                    // submit proceeds.
                    if(noCheckFlg && 0 == qcpCount) {
                        model.setValue("nocheckflag", Boolean.FALSE, i);
                    }
                }

                // Refreshes the grid so the reset flags are visible.
                this.getView().updateView("entryentity");
                break;
            case "deleteentryfns":
                int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", rowIndex);
                // Reads the type of the row about to be deleted. If it is QCP_FLG, the supplier
                // entry is emptied and the panel re-evaluated before the row goes.
                Long inspecttypeId = rowEntity.getLong("inspecttype_id");

                // 如果当前删除的是专检，清空供应商分录的数据
                if(Inspect_cfgConst.QCP_FLG.equals(inspecttypeId)){
                    this.getModel().deleteEntryData("entryqcp");
                    this.setNoCheckPanel();
                }
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        FormOperate op = (FormOperate) e.getSource();
        switch (op.getOperateKey()) {
            case "unsubmit":
            case "unaudit":
                // After unsubmit or unaudit, the refresh operation reloads the form so it shows
                // the stored state.
                this.getView().invokeOperation("refresh");
                break;
            case "deleteentryfns":
                // Re-evaluates the panel after the row is removed, since the deleted row may have
                // been the only exempt one.
                this.setNoCheckPanel();
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 免检检验类型的回调
        if (StringUtils.equals("delete", messageBoxClosedEvent.getCallBackId())) {
            IDataModel model = this.getModel();
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                model.deleteEntryData("entryqcp");
            } else {
                model.setValue("nocheckflg", Boolean.TRUE);
            }
            this.getView().invokeOperation("save");
            setTabsState(null);
        }
    }

    /**
     * 设置页签的显示状态,true 显示，false隐藏
     *
     * @param checkedFlag 勾选事件的flag,决定哪个页签受影响,为null时处理全部页签
     */
    private void setTabsState(String checkedFlag) {
        // tabMap maps a header flag to its tab, and entryMap maps a tab to its entry. Only the
        // qcpflg, qcpinspect and entryqcp chain is present, so a null flag processes just that
        // chain.
        Map<String, String> tabMap = new HashMap<>(1);
        tabMap.put("qcpflg", "qcpinspect");

        Map<String, String> entryMap = new HashMap<>(1);
        entryMap.put("qcpinspect", "entryqcp");

        //未指定flag时循环初始化所有页签,否则根据flg去定位查找tab页签
        if (null == checkedFlag) {

            tabMap.forEach((flgName, tabName) -> setTabState(tabName, flgName, entryMap.get(tabName)));
        } else {
            String tabName = tabMap.get(checkedFlag);
            setTabState(tabName, checkedFlag, entryMap.get(tabName));
        }

        //切换页签，此处需要判断哪一个值true，则切换到哪一个页签
        activeTab();
    }

    /**
     * 设置页签和单据体是否可见
     *
     * @param tabName   页签
     * @param flgName   页签flg KEY
     * @param entryName 单据体KEY
     */
    private void setTabState(String tabName, String flgName, String entryName) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // The flag is unboxed in the if, so the field must hold a non-null Boolean.
        Boolean isCheck = (Boolean) model.getValue(flgName);
        if(isCheck){
            int rowCount = model.getEntryRowCount(entryName);
            // A checked flag guarantees the entry has at least one row, creating a blank one when
            // it is empty. Unchecking hides the tab and entry but keeps their rows.
            if(rowCount < 1) {
                model.createNewEntryRow(entryName);
            }
        }
        view.setVisible(isCheck,tabName);
        view.setVisible(isCheck,entryName);
    }

    /**
     * 切换页签
     */
    private void activeTab(){

        IFormView view = this.getView();
        IDataModel model = this.getModel();
        //激活第一个已勾选的页签，专检优先
        List<String> flgList = Arrays.asList("qcpflg", "finishflg");
        List<String> tabList = Arrays.asList("qcpinspect", "finishinspect");

        int size = flgList.size();
        // If neither flag is set, the current tab stays active.
        for(int i = 0; i < size; i++){
            Boolean isCheck = (Boolean) model.getValue(flgList.get(i));
            if(isCheck){
                Tab tab = view.getControl("tabap");
                tab.activeTab(tabList.get(i));
                return;
            }
        }
    }

    private void setNoCheckPanel() {
        // 设置免检检验类型面板
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        boolean isNoCheck = false;
        // Stops at the first exempt row. The panel is visible when any row is exempt, and hidden
        // when none is or the entry is empty.
        for (DynamicObject entryObj: entryentity) {
            isNoCheck = entryObj.getBoolean("nocheckflag");
            if(isNoCheck){
                break;
            }
        }
        if(isNoCheck){
            this.getView().setVisible(Boolean.TRUE, "nocheckentrypanel");
        }else{
            this.getView().setVisible(Boolean.FALSE, "nocheckentrypanel");
        }
    }

}
