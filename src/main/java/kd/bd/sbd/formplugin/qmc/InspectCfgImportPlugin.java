/*
 * Validates and fills in each imported inspection configuration before it is saved.
 * beforeImportData first runs isEntryLegal over the inspection-type rows and supplier rows. It
 * then resolves the creation organization by number and checks that the material number names an
 * enabled material, usable by that organization, with inspection enabled and configproperties
 * other than 3. Material and supplier ids are written into the source-data maps, and problems are
 * reported as cancel messages on the import event rather than as exceptions.
 */
package kd.bd.sbd.formplugin.qmc;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bd.sbd.consts.Inspect_cfgConst;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;

public class InspectCfgImportPlugin extends AbstractBillPlugIn {

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        Map<String, Object> sourceData  = e.getSourceData();
        Object entryEntity = sourceData.get("entryentity");
        // A missing entryqcp key becomes an empty list, so the supplier checks and the loop below
        // still run.
        Object entryEntryObject = sourceData.getOrDefault("entryqcp", Collections.emptyList());

        // isEntryLegal only records cancel messages and does not stop this method, so the checks
        // below can add further messages for the same import row.
        this.isEntryLegal(entryEntity, entryEntryObject, e);

        // createorg must be present in the source data as a map with a number entry.
        String createOrgNumber = ((Map)sourceData.get("createorg")).get("number").toString();
        DynamicObject orgObj = getOrgObj(createOrgNumber);
        // A blank or unknown organization number ends the method with no material check and no
        // supplier ids filled in.
        if(null == orgObj){
            return;
        }

        Map masterid = (Map) sourceData.get("masterid");
        // On success, isMaterialLegal also writes the material id into the masterid map.
        boolean legal = isMaterialLegal(masterid, orgObj, "bd_material");
        if(!legal){
            String cancelMessage = String.format(ResManager.loadKDString("物料不可质检或者物料配置属性为特征件。", "InspectCfgImportPlugin_0", "bd-sbd-formplugin", new Object[0]));
            e.addCancelMessage(0,0, cancelMessage);
            e.setCancel(true);
            return;
        }

        // 供应商ID赋值
        List<Map<String, Object>> entryArray = (List)entryEntryObject;
        // Each supplier map gets an id only when a matching supplier exists for the organization;
        // unmatched suppliers are left without one.
        for (Object o : entryArray) {
            Map<String, Object> entry = (Map) o;
            addKeyId((Map) entry.get("supplier"), orgObj, "bd_supplier");
        }
    }

    /**
     * 是否合法的物料
     *
     * @param baseObj 被校验的物料
     * @param orgObj  业务组织
     * @param entity  实体标识
     * @return boolean
     */
    public static boolean isMaterialLegal(Map baseObj, DynamicObject orgObj, String entity){
        // 1、根据编码过滤判断
        QFilter baseFilter = BaseDataServiceHelper.getBaseDataFilter(entity, orgObj.getLong("id"));
        // Combines the platform's base-data filter for the organization with a number match and
        // enable = 1.
        baseFilter.and("number", "=", baseObj.get("number")).and("enable", "=", "1");
        Map<Object, DynamicObject> entityMap = BusinessDataServiceHelper.loadFromCache(entity,"id,enableinspect,configproperties", baseFilter.toArray());
        if(!CollectionUtils.isEmpty(entityMap)){
            // Among the matches, takes the first with enableinspect true and configproperties not
            // 3. Its id is written into baseObj, so the caller's source data changes in place.
            Optional<DynamicObject> first = entityMap.values().stream().filter(x -> x.getBoolean("enableinspect") && !"3".equals(x.get("configproperties"))).findFirst();
            // 物料可质检并且物料配置属性非特征件
            if(first.isPresent()){
                baseObj.put("id", first.get().get("id"));
                return true;
            }
        }
        return false;
    }

    /**
     * 向基础数据Map中添加ID属性
     *
     * @param baseObj 基础数据源
     * @param orgObj  业务组织
     * @param entity  实体标识
     */
    public static void addKeyId(Map baseObj, DynamicObject orgObj, String entity) {
        // 1、根据编码过滤判断
        QFilter baseFilter = getBaseFilter(baseObj, orgObj, entity);
        Map<Object, DynamicObject> entityMap = BusinessDataServiceHelper.loadFromCache(entity,"id", baseFilter.toArray());
        if(!CollectionUtils.isEmpty(entityMap)){
            // If several records match, the first value of the map supplies the id.
            baseObj.put("id", entityMap.values().stream().findFirst().get().get("id"));
        }
    }

    private static DynamicObject getOrgObj(String createOrgNumber) {
        // A blank number yields null, which beforeImportData treats as a signal to stop.
        if(StringUtils.isEmpty(createOrgNumber)){
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id", new QFilter[]{new QFilter("number", "=",
                createOrgNumber)});
    }

    /**
     * 构造合法判定基础数据过滤
     *
     * @param baseObj     被校验的基础数据
     * @param createOrgId 业务组织
     * @param entity      实体标识
     * @return QFilter
     */
    private static QFilter getBaseFilter(Map baseObj, DynamicObject createOrgId, String entity) {
        QFilter baseFilter = BaseDataServiceHelper.getBaseDataFilter(entity, createOrgId.getLong("id"));
        // Unlike the material check, the supplier filter also requires status C.
        baseFilter.and("number", "=", baseObj.get("number")).and("enable", "=", "1").and("status", "=", "C");
        return baseFilter;
    }

    private void isEntryLegal(Object entryEntity, Object entryEntryObject, BeforeImportDataEventArgs e) {
        boolean flag = false;
        List<Object> entryArray = (List)entryEntity;
        List<Object> entryObjArray = (List)entryEntryObject;
        Set<String> bizTypeSet = new HashSet<>(16);
        for (Object obj: entryArray) {
            Map<String, Object> objectMap = (Map) obj;
            JSONObject inspecttype = (JSONObject)objectMap.get("inspecttype");
            Boolean nocheckflag = (Boolean)objectMap.get("nocheckflag");
            // A row without a type may not be exempt, and it is left out of duplicate tracking.
            if(inspecttype == null){
                if(null != nocheckflag && nocheckflag){
                    String cancelMessage = ResManager.loadKDString("业务类型为空，不允许设置免检设置值。", "InspectCfgImportPlugin_4", "bd-sbd-formplugin", new Object[0]);
                    e.addCancelMessage(0,0, cancelMessage);
                    e.setCancel(true);
                }
                continue;
            }
            String number = inspecttype.getString("number");

            // 1)业务类型不支持免检却设置了免检,则抛出免检设置异常
            if(!Inspect_cfgConst.noCheckInspectSet.contains(number) && null != nocheckflag && nocheckflag){
                String cancelMessage = String.format(ResManager.loadKDString("业务类型：%s暂不支持免检设置。", "InspectCfgImportPlugin_1", "bd-sbd-formplugin", new Object[0]), number);
                e.addCancelMessage(0,0, cancelMessage);
                e.setCancel(true);
            }else if(Inspect_cfgConst.noCheckInspectSet.contains(number) && null != nocheckflag && nocheckflag){
                flag = true;
            }

            // 2)存在重复的业务类型
            if(bizTypeSet.contains(number)){
                String cancelMessage = String.format(ResManager.loadKDString("%s：存在重复的业务类型。", "InspectCfgImportPlugin_2", "bd-sbd-formplugin", new Object[0]), number);
                e.addCancelMessage(0,0, cancelMessage);
                e.setCancel(true);
            }

            bizTypeSet.add(number);
        }

        // 引入供应商数据和业务类型免检不匹配设置
        if(!flag && !entryObjArray.isEmpty()){
            String cancelMessage = ResManager.loadKDString("不存在支持免检设置的业务类型或免检设置开关未开启，不允许引入供应商。", "InspectCfgImportPlugin_3", "bd-sbd-formplugin", new Object[0]);
            e.addCancelMessage(0,0, cancelMessage);
            e.setCancel(true);
        }
    }
}
