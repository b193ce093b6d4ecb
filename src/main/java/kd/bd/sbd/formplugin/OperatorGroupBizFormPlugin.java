/*
 * Controls the operator group detail form according to the "biztype" custom parameter of the list
 * it was opened from. On new data it presets the group type from biztype. On bind it locks the
 * group type and hides "pagepanel1" while "modifier" is empty. When the creation organization is
 * picked, it limits the organizations offered for two of the business types. After a save it
 * clears the whole "msbd_operator" application cache, and the list plugin does the same after its
 * own operations.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * 操作员分组（业务） 详情页面控制
 */
public class OperatorGroupBizFormPlugin extends AbstractBasePlugIn implements ClickListener, ItemClickListener, BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(OperatorGroupBizFormPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 设置创建组织字段的F7事件
        OrgEdit orgEdit = getControl("createorg");
        // The control may be absent from the form, in which case no lookup filter is registered.
        if (orgEdit != null) {
            orgEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 根据列表的业务类型设置分组类型
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Without a creation organization the method returns early and the group type is not
        // preset.
        DynamicObject org = (DynamicObject) getModel().getValue("createorg");
        if(org == null) {
            return;
        }
        IFormView parentView = this.getView().getParentView();
        // Only a parent of entity "bos_list" is consulted. CGZ, XSZ, JHZ and ZJZ map to the
        // purchase, sales, plan and quality group types; any other or missing biztype leaves the
        // field as it is.
        if (parentView != null && "bos_list".equals(parentView.getEntityId())) {
            Map<String, Object> customParams = parentView.getFormShowParameter().getCustomParams();
            if (customParams != null) {
                // 业务重要属性参数
                Object bizType = customParams.get("biztype");

                if ("CGZ".equals(bizType)) {
                    getModel().setValue("operatorgrouptype", OperatorGrpTypeEnum.PURCHASEGRP.getValue());
                } else if ("XSZ".equals(bizType)) {
                    getModel().setValue("operatorgrouptype", OperatorGrpTypeEnum.SALEGRP.getValue());
                } else if ("JHZ".equals(bizType)) {
                    getModel().setValue("operatorgrouptype", OperatorGrpTypeEnum.PLANGRP.getValue());
                } else if ("ZJZ".equals(bizType)) {
                    getModel().setValue("operatorgrouptype", OperatorGrpTypeEnum.QUALITYGRP.getValue());
                }
            }
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject org = (DynamicObject) getModel().getValue("createorg");
        if(org == null) {
            return;
        }
        // Here the parent is found by its page id through getViewNoPlugin, while the other methods
        // use getParentView.
        String parentPageId = getView().getFormShowParameter().getParentPageId();
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        Object modifier = getModel().getValue("modifier");
        // The panel stays hidden while "modifier" is empty; afterDoOperation shows it again once
        // "modifier" has a value.
        if (modifier == null) {
            getView().setVisible(Boolean.FALSE, new String[] { "pagepanel1" });
        }
        // 根据业务类型锁定分组类型
        if (parentView != null && "bos_list".equals(parentView.getEntityId())) {
            Map<String, Object> customParams = parentView.getFormShowParameter().getCustomParams();
            if (customParams != null) {
                // 业务重要属性参数
                Object bizType = customParams.get("biztype");

                // Each of the four recognised business types disables the group type field; any
                // other value leaves it editable.
                if ("CGZ".equals(bizType)) {
                    getView().setEnable(false, new String[]{"operatorgrouptype"});
                } else if ("XSZ".equals(bizType)) {
                    getView().setEnable(false, new String[]{"operatorgrouptype"});
                } else if ("JHZ".equals(bizType)) {
                    getView().setEnable(false, new String[]{"operatorgrouptype"});
                } else if ("ZJZ".equals(bizType)) {
                    getView().setEnable(false, new String[]{"operatorgrouptype"});
                }
            }
        }
    }



    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        IFormView parentView;
        switch (fieldKey) {
            case "createorg": // 根据不同的业务对其组织做限制
                parentView = this.getView().getParentView();
                if (parentView != null && "bos_list".equals(parentView.getEntityId())) {
                    Map<String, Object> customParams = parentView.getFormShowParameter().getCustomParams();
                    if (customParams != null) {
                        // 业务重要属性参数
                        Object bizType = customParams.get("biztype");

                        // CGZ limits the organizations to those with "fispurchase" true and XSZ to
                        // those with "fissale" true; JHZ, ZJZ and other values add no filter.
                        if ("CGZ".equals(bizType)) {
                            QFilter q = new QFilter("fispurchase", "=", Boolean.TRUE);
                            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                            showParameter.getListFilterParameter().getQFilters().add(q);
                        } else if ("XSZ".equals(bizType)) {
                            QFilter q = new QFilter("fissale", "=", Boolean.TRUE);
                            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                            showParameter.getListFilterParameter().getQFilters().add(q);
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        Object modifier = getModel().getValue("modifier");
        if (modifier != null) {
            getView().setVisible(Boolean.TRUE, new String[] { "pagepanel1" });
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // On "save" the whole "msbd_operator" cache region is cleared, not a single entry; the
        // account id is logged first.
        if("save".equals(operateKey)){
            // 保存后清理操作员缓存
            logger.info("OperatorGroupBizFormPlugin , cacheAcctId:" + CacheKeyUtil.getAcctId());
            IAppCache cache= AppCache.get("msbd_operator");
            cache.clear();
        }
    }
}
