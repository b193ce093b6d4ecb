/*
 * Keeps the bill-type session parameter rows of "entryentity" in line with the header. When a
 * row's isdefault is switched on, every other row with isdefault set is switched off. The row's
 * biztypenumber is then copied to the header fields biztype and bizcategory. Changing
 * biztypenumber on the default row copies it the same way. beforeDeleteRow cancels any entry
 * deletion that includes a preset row.
 */
package kd.bd.sbd.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 *
 *  单据类型单据session参数设置
 */
public class SmBillTypeParameterPlugin extends AbstractFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        //字段名称
        String key = e.getProperty().getName();
        ChangeData[] changeSets = e.getChangeSet();
        // An event without change data has no rows to process.
        if(changeSets == null || changeSets.length == 0){
            return;
        }
        for (int index = 0; index < changeSets.length; index++) {
            ChangeData changeData = changeSets[index];
            //变更行号
            int rowIndex = changeData.getRowIndex();
            //新值
            Object newValue = changeData.getNewValue();

            // The same property key applies to all change sets; each one carries its own row index
            // and new value.
            switch (key) {
                case "isdefault": {
                    //1.默认页签会设置默认的单据类型
                    if (!(newValue instanceof Boolean) || !((Boolean) newValue)) {
                        break;
                    }
                    //1.1只有一个页签设置默认值是 true
                    int entryRowCount = this.getModel().getEntryRowCount("entryentity");
                    for (int i = 0; i < entryRowCount; i++) {
                        Boolean isDefault = (Boolean) this.getModel().getValue("isdefault", i);
                        // Every other default row is cleared: setting row 2 while row 0 is default
                        // clears row 0 and leaves row 2 as the only default.
                        if (isDefault && i != rowIndex) {
                            this.getModel().setValue("isdefault", false, i);
                        }
                    }
                    //1.2默认页签会设置默认的单据类型
                    DynamicObject bizType = (DynamicObject) this.getModel().getValue("biztypenumber", rowIndex);
                    // A default row without a bill type leaves the header biztype and bizcategory
                    // unchanged.
                    if (bizType == null) {
                        break;
                    }
                    //单据类型
                    this.getModel().setValue("biztype", bizType.getPkValue());
                    //业务分类
                    String bizCategory = bizType.getString("bizcategory");
                    if (StringUtils.isBlank(bizCategory)) {
                        // A bill type with a blank business category falls back to "BZ".
                        bizCategory = "BZ";
                    }
                    this.getModel().setValue("bizcategory", bizCategory);
                    break;
                }

                case "biztypenumber": {
                    //2.设置单据类型
                    //判断是否是默认参数
                    Boolean isDefault = (Boolean) this.getModel().getValue("isdefault", rowIndex);
                    // Only the default row feeds the header; a non-default row, or a cleared value
                    // on the default row, leaves the header untouched.
                    if ((newValue instanceof DynamicObject) && isDefault) {
                        DynamicObject bizType = (DynamicObject) newValue;
                        //单据类型
                        this.getModel().setValue("biztype", bizType.getPkValue());
                        //业务分类
                        String bizCategory = bizType.getString("bizcategory");
                        if (StringUtils.isBlank(bizCategory)) {
                            bizCategory = "BZ";
                        }
                        this.getModel().setValue("bizcategory", bizCategory);
                    }
                    break;
                }
            }
        }
    }
    /**
     * 分录删除按钮行删除
     * 此处是因为预置类型的为特殊数据
     * @param e
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        int[] rowIndexs = e.getRowIndexs();
        // Rows of other entries are deleted without the preset check.
        if(!"entryentity".equals(entryName)){
            return;
        }
        for(int rowIndex :rowIndexs ){
            Boolean isPreset = (Boolean)this.getModel().getValue("ispreset", rowIndex);
            // One preset row cancels the whole deletion: selecting rows 0 and 3 with row 3 preset
            // deletes neither.
            if(isPreset){
                this.getView().showTipNotification(ResManager.loadKDString("您选择删除的数据为系统出厂预置数据，不允许删除。",
                        "SmBillTypeParameterPlugin_1",
                        "bd-sbd-formplugin"));
                e.setCancel(true);
                return;
            }
        }
    }


}
