/*
 * Looks up the warehouse IDs of an inventory organisation from cached im_warehousesetup records,
 * split by initialisation status code. Each query method filters by organisation and status and
 * hands the loaded map to getWarehouseID, which takes each record's warehouse primary key.
 * getAllWarehouseIDs puts the status A results first and the status B results after them in one
 * array.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 工厂-仓库库存组织
 **/

public class MaterialMftInfoWarehouseHelper {

    /**
     * The private constructor and all-static members mean the class is never instantiated.
     */
    private MaterialMftInfoWarehouseHelper(){

    }

    /**
     * 获取未完成初始化仓库 + 已完成初始化仓库
     * @param orgID 库存组织ID
     * @return 仓库ID
     */
    public static Long[] getAllWarehouseIDs(Long orgID){
        Long[] allIds = getAllUnFinishInitWarehouseIDs(orgID);
        allIds = allIds == null ? new Long[0] : allIds;
        Long[] finishIds = getAllFinishInitWarehouseIDs(orgID);
        finishIds = finishIds == null ? new Long[0] : finishIds;
        // The result is sized for both parts; for example, 2 unfinished and 3 finished IDs give 5
        // slots, the 2 first and then the 3.
        Long[] ids = new Long[allIds.length + finishIds.length];
        int i = 0, j = 0, insertPoint = 0;
        while(i != allIds.length){
            ids[insertPoint++] = allIds[i++];
        }
        while(j != finishIds.length){
            ids[insertPoint++] = finishIds[j++];
        }
        return ids;
    }

    /**
     * 获取全部未完成初始化的仓库
     *
     * @param orgID 库存组织ID
     * @return 仓库ID
     */
    public static Long[] getAllUnFinishInitWarehouseIDs(Long orgID) {
        QFilter qFilter1 = new QFilter("org.id", "=", orgID);
        QFilter qFilter2 = new QFilter("initstatus", "=", "A");
        Map<Object, DynamicObject> whsSetupMap = BusinessDataServiceHelper.loadFromCache("im_warehousesetup", new QFilter[]{qFilter1, qFilter2});
        return getWarehouseID(whsSetupMap);
    }

    public static Long[] getAllFinishInitWarehouseIDs(Long orgId) {
        QFilter qFilter1 = new QFilter("org.id", "=", orgId);
        QFilter qFilter2 = new QFilter("initstatus", "=", "B");
        // Finished warehouses must also be enabled, while the status A query has no enable
        // condition.
        QFilter qFilter3 = new QFilter("enable", "=", "1");
        Map<Object, DynamicObject> whsSetupMap = BusinessDataServiceHelper.loadFromCache("im_warehousesetup", new QFilter[]{qFilter1, qFilter2, qFilter3});
        return getWarehouseID(whsSetupMap);
    }

    private static Long[] getWarehouseID(Map<Object, DynamicObject> whsSetupMap) {
        // A null or empty map yields a one-element array holding null, not an empty array. So with
        // no status A records and two status B records, getAllWarehouseIDs returns three elements,
        // the first being null.
        if (whsSetupMap != null && !whsSetupMap.isEmpty()) {
            List<Long> warehouseIDs = new ArrayList<>();
            for( DynamicObject whsSetup :  whsSetupMap.values()){
                // Setup records without a warehouse are skipped, so the array can be shorter than
                // the map.
                if (whsSetup.getDynamicObject("warehouse") != null) {
                    warehouseIDs.add((Long) whsSetup.getDynamicObject("warehouse").getPkValue());
                }
            }
            return warehouseIDs.toArray(new Long[0]);
        } else {
            return new Long[]{null};
        }
    }

}
