/*
 * Stops two users from opening the same price type from this list at once. A click on the number
 * hyperlink checks a shared application cache for a key made of the row's primary key plus
 * "_price_type". If the key is absent it is stored and the bill opens; otherwise the click is
 * cancelled with a message. The check and the store run under a distributed lock named by the
 * primary key, so two racing clicks cannot both find the key missing. The key stays until
 * billClosedCallBack removes it when the opened bill closes.
 */
package kd.bd.sbd.formplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description 处理不同用户在价目类型列表界面对同一个价目类型进行编辑
 */
public class PriceTypeListPlugin extends AbstractListPlugin {
    private static Log logger = LogFactory.getLog(PriceTypeListPlugin.class);
    // 新建分布式缓存实例 AppCache.get("price_type")
    private static IAppCache cache = AppCache.get("price_type");
    // 缓存Key标识
    private static final String CACHE_FLAG = "_price_type";
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        /**
         * 确定是否是编号鼠标左键点击事件
         */
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // 编号
        if(StringUtils.equals(fieldName, "number")){
            // 获取主键id
            BillList billList = (BillList) args.getHyperLinkClickEvent()
                    .getSource();
            // The focused row's key is cast to Long, so a list keyed by another type fails here
            // with a ClassCastException.
            Long pkId = (Long) billList.getFocusRowPkId();
            /**
             * 在进入详情界面前，先从分布式缓存中获取当前pkId的缓存，若有则表示该价目类型正在被其他用户编辑，阻止新用户进行编辑（打开详情）
             */
            DLock lock = DLock.create(String.valueOf(pkId)).fastMode();
            if(lock == null){
                logger.error("点击超链接单元格时获取互斥锁异常，lock为null");
                return;
            }
            // A failed tryLock means another click on this row holds the check-and-store step, and
            // it is handled like an existing entry.
            boolean flag = lock.tryLock();
            if(flag){
                try {
                    // For primary key 1001 the key read and written is "1001_price_type"; only
                    // whether a value exists matters.
                    String isExist = cache.get(String.valueOf(pkId) + CACHE_FLAG,
                            String.class);
                    if (isExist != null) {
                        // 取消打开详情界面事件
                        args.setCancel(true);
                        this.getView().showMessage(
                                ResManager.loadKDString("当前价目类型正在编辑中,请稍后",
                                        "PriceTypeListPlugin_0", "bd-sbd-formplugin"));
                        return;
                    }
                    // 添加分布式缓存
                    cache.put(String.valueOf(pkId) + CACHE_FLAG, "price_type");
                }finally {
                    // Running in finally releases the lock on the early return as well.
                    if(lock != null)
                        lock.unlock();
                }

            }
            else{
                // 取消打开详情界面事件
                args.setCancel(true);
                this.getView().showMessage(
                         ResManager.loadKDString("当前价目类型正在编辑中,请稍后",
                        "PriceTypeListPlugin_0", "bd-sbd-formplugin"));
                 return;
            }

        }

    }

    /**
     * @Description 关闭表单前，先判断该价目类型是否在分布式缓存中，若存在则清除缓存，以便其他用户再编辑
     * @param e
     */
    @Override
    public void billClosedCallBack(BillClosedCallBackEvent e) {
        Long pkId = (Long) e.getPkId();
        String isExist = cache.get(String.valueOf(pkId) + CACHE_FLAG,
                String.class);
        // Removing the key lets the next click on this row open the bill again.
        if (isExist != null) {
            // 删除
            cache.remove(String.valueOf(pkId) + CACHE_FLAG);
        }
    }
}
