/*
 * Filters the operator group list by the "biztype" custom parameter of the list view, so each
 * business type sees only groups of its own type. It also clears the "msbd_operator" application
 * cache after list operations that change groups. Saving is not handled here; the detail form
 * plugin clears the cache on save.
 */
package kd.bd.sbd.formplugin;

import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 操作员分组（业务） 列表页面控制
 */
public class OperatorGroupBizListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if (customParams != null) {
            // 业务重要属性参数
            Object bizType = customParams.get("biztype");
            // CGZ, XSZ, JHZ and ZJZ each add an equality filter on "operatorgrouptype". With no
            // custom parameters or an unrecognised biztype, no filter is added and all groups are
            // listed.
            if ("CGZ".equals(bizType)) {
                List<QFilter> listFilter = e.getQFilters();
                QFilter f = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.PURCHASEGRP.getValue());
                listFilter.add(f);
            } else if ("XSZ".equals(bizType)) {
                List<QFilter> listFilter = e.getQFilters();
                QFilter f = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.SALEGRP.getValue());
                listFilter.add(f);
            } else if ("JHZ".equals(bizType)) {
                List<QFilter> listFilter = e.getQFilters();
                QFilter f = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.PLANGRP.getValue());
                listFilter.add(f);
            } else if ("ZJZ".equals(bizType)) {
                List<QFilter> listFilter = e.getQFilters();
                QFilter f = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.QUALITYGRP.getValue());
                listFilter.add(f);
            }
        }
    }

    /**
     * 处理操作成功后的缓存清理
     * @param afterDoOperationEventArgs 操作参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Any of these six operation keys clears the entire cache region; all other keys leave it
        // untouched.
        if("delete".equals(operateKey)
                || "disable".equals(operateKey)
                || "enable".equals(operateKey)
                || "bdctrlchange".equals(operateKey)
                || "individuation".equals(operateKey)
                || "orgpermchange".equals(operateKey)

        ){
            IAppCache cache= AppCache.get("msbd_operator");
            cache.clear();
        }
    }

}
