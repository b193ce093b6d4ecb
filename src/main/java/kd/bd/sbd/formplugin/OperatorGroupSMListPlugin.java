package kd.bd.sbd.formplugin;

import java.util.List;

import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * Uses the shared app cache as an editing marker, keyed by group id plus "_sm_group". The marker
 * counts the bills of a group opened through its number link, is checked before delete, and is
 * cleared when the last of them closes.
 */
public class OperatorGroupSMListPlugin extends AbstractListPlugin {
    private static Log logger = LogFactory.getLog(OperatorGroupSMListPlugin.class);
    private static IAppCache cache = AppCache.get("sm_group");

    private static final String CACHE_FLAG = "_sm_group";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> listFilter = e.getQFilters();
        //设置组类型为"销售组"的过滤条件
        QFilter f = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.SALEGRP.getValue());
        listFilter.add(f);
    }

    /**
     * A lock per group id keeps the count from being raised twice at once. If the lock is busy,
     * the marker is raised anyway.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (StringUtils.equals(fieldName, "number")) {
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            Long pkId = (Long) billList.getFocusRowPkId();
            DLock lock =  DLock.create(String.valueOf(pkId)).fastMode();
            if (lock == null) {
                logger.error("点击列表里超链接时获取互斥锁异常，lock为null");
                return;
            }
            boolean flag = lock.tryLock();
            if (flag) {
                try {
                    // 如果缓存中pkId对应的单据不存在，将单据编辑状态存入缓存; else one more bill of it is open
                    addOpenBill(pkId);
                } finally {
                    if (lock != null) {
                        lock.unlock();
                    }
                }
            } else {
                // 未获取到锁，将单据编辑状态存入缓存
                addOpenBill(pkId);
            }
        }
    }

    /** Counts one more open bill of the group in its marker, "1" for the first. */
    private static void addOpenBill(Long pkId) {
        String isExist = cache.get(String.valueOf(pkId) + CACHE_FLAG, String.class);
        cache.put(String.valueOf(pkId) + CACHE_FLAG, isExist == null ? "1" : String.valueOf(Integer.parseInt(isExist) + 1));
    }


    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();
        BillList billList = getView().getControl("billlistap");
        // 获取当前选中行
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        switch(operationKey) {
            // Any selected group that has a marker cancels the delete for the whole selection and
            // shows a tip.
            case "delete": // 如果是删除操作
                if (selectedRows != null && selectedRows.size() > 0) {
                    for (int i = 0; i < selectedRows.size(); i++) {
                        // 获取选中行的单据id
                        ListSelectedRow listSelectedRow = selectedRows.get(i);
                        if (listSelectedRow != null && listSelectedRow.getPrimaryKeyValue() != null) {
                            Long billId = (Long) listSelectedRow.getPrimaryKeyValue();
                            String isExist = cache.get(String.valueOf(billId) + CACHE_FLAG, String.class);
                            // 如果缓存中billId对应的单据存在，说明单据处于编辑状态，中断操作，给用户提示
                            if (isExist != null) {
                                getView().showTipNotification(ResManager.loadKDString(
                                    "当前销售组正在编辑中，不允许删除",
                                    "OperatorGroupSMListPlugin_01", "bd-sbd-formplugin", new Object[0]));
                                evt.setCancel(true);
                            }
                        }

                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Lowers the marker when a bill opened from this list closes, and removes it when no other bill
     * of that group is open, which allows that group to be deleted again.
     */
    public void billClosedCallBack(BillClosedCallBackEvent e) {
        Long pkId = (Long) e.getPkId();
        // 从缓存中获取pkId对应的编辑状态
        String isExist = cache.get(String.valueOf(pkId) + CACHE_FLAG, String.class);
        // 如果缓存里存在编辑状态，编辑完将其移除 (the last open bill of the group), else count one bill less
        if ("1".equals(isExist)) {
            cache.remove(String.valueOf(pkId) + CACHE_FLAG);
        } else if (isExist != null) {
            cache.put(String.valueOf(pkId) + CACHE_FLAG, String.valueOf(Integer.parseInt(isExist) - 1));
        }
    }

}
