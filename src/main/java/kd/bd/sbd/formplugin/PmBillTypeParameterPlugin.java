/*
 * Keeps at most one row of the entry marked as default when a row is switched on. The default
 * row's business type id and category are copied into the header fields biztype and bizcategory,
 * with "BZ" used when the category is blank. Preset rows cannot be deleted.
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
 * <code>PmBillTypeParameterPlugin</code>
 * 采购单据类型参数编辑插件类.
 *
 */
public class PmBillTypeParameterPlugin extends AbstractFormPlugin {

    /**
     * 单据体是否默认及业务类型变更事件.
     *
     * @param e the e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeSets = e.getChangeSet();

        // A change event with no change set does nothing.
        if (changeSets == null || changeSets.length == 0) {
            return;
        }
        for (int i = 0; i < changeSets.length; i++) {
            ChangeData changeData = changeSets[i];
            int rowIndex = changeData.getRowIndex();
            Object newValue = changeData.getNewValue();

            // All changes in one event share the same property name, so the key is read once
            // outside the loop.
            switch (key) {
                case "isdefault":
                    // Only switching a row on acts here. Switching a row off does not pick another
                    // default.
                    if (newValue instanceof Boolean && ((boolean) newValue)) {
                        // 将已存在的默认选项全部置false.
                        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
                        for (int j = 0; j < entryRowCount; j++) {
                            Boolean isDefault = (Boolean) this.getModel().getValue("isdefault", j);
                            // Setting false does nothing in this handler, so clearing the other
                            // rows does not loop back into this branch.
                            if (isDefault && j != rowIndex) {
                                this.getModel().setValue("isdefault", Boolean.FALSE, j);
                            }
                        }

                        // 将新默认行的业务类型信息同步到隐藏字段
                        DynamicObject bizType = (DynamicObject) this.getModel().getValue("biztypenumber", rowIndex);
                        // Without a business type on the new default row, the header fields keep
                        // their previous values.
                        if (bizType != null) {
                            // setValue without a row index writes to the header field, not the
                            // entry row.
                            this.getModel().setValue("biztype", bizType.getPkValue());

                            String bizCategory = bizType.getString("bizcategory");
                            if (StringUtils.isBlank(bizCategory)) {
                                // For example, a business type with a blank category leaves "BZ"
                                // in the header.
                                bizCategory = "BZ";
                            }
                            this.getModel().setValue("bizcategory", bizCategory);
                        }
                    }
                    break;
                case "biztypenumber":
                    // The default flag of the changed row decides whether the header follows this
                    // change.
                    Boolean isDefault = (Boolean) this.getModel().getValue("isdefault", rowIndex);
                    if (newValue instanceof DynamicObject) {
                        // Only the default row pushes its business type to the header. Clearing
                        // the type, or editing a non-default row, leaves the header unchanged.
                        if (isDefault) {
                            DynamicObject bizType = (DynamicObject) newValue;
                            this.getModel().setValue("biztype", bizType.getPkValue());

                            String bizCategory = bizType.getString("bizcategory");
                            if (StringUtils.isBlank(bizCategory)) {
                                bizCategory = "BZ";
                            }
                            this.getModel().setValue("bizcategory", bizCategory);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除行前的校验事件.
     *
     * @param e the e
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        int[] rowIndexs = e.getRowIndexs();

        // Deletions in any other entry are not checked.
        if (!"entryentity".equals(entryName)) {
            return;
        }

        for (int i : rowIndexs) {
            Boolean isPreset = (Boolean) this.getModel().getValue("ispreset", i);
            // The first preset row among those selected cancels the whole deletion with one
            // notice, so no selected row is removed.
            if (isPreset) {
                this.getView().showTipNotification(ResManager.loadKDString("您选择删除的数据为系统出厂预置数据，不允许删除。",
                        "PmBillTypeParameterPlugin_1", "bd-sbd-formplugin", new Object[] {}));
                e.setCancel(true);
                return;
            }
        }
    }

}
