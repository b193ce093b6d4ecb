/*
 * Narrows a base data lookup list to records that have a row in the material group detail table
 * under the allowed group standards and, unless told otherwise, the allowed creating
 * organizations. buildBaseDataCoreFilter resolves the list's entity type and asks genRefreshFilter
 * for a join filter. It then runs that join together with the list's existing filters and hands
 * the matching ids back to the event as an "in" filter. genRefreshFilter takes its group standard
 * from getDefGroupStandard and its organizations from getCreateOrgs; both read the list's custom
 * parameters, and only when the list is opened as a lookup. No state is kept between calls.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.utils.MaterialStandardUtils;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasedataController;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class MaterialBizInfoFilterController extends AbstractBasedataController {

    private static final long serialVersionUID = 2521256675346809721L;

    public static final String ROOTNODEID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689"; // 物料属性组根节点ID

    public static final String ENTITY_CUSTOMER = "bd_customer";
    public static final String ENTITY_SUPPLIER = "bd_supplier";
    public static final String ENTITY_MATERIAL = "bd_material";
    public static final String ENTITY_GROUPDETAIL = "groupdetail";
    public static final String ENTITY_GROUPSTANDARD = "groupstandard";
    public static final String ENTITY_GROUP = "group";
    public static final String PROP_ID = "id";
    public static final String PROP_STANDARD = "standard";
    public static final String PROP_PARENT = "parent";

    public static final String PROP_GROUP = "group";
    public static final String PROP_SUPPLIER = "supplier";
    public static final String PROP_CUSTOMER = "customer";
    public static final String PROP_MATERIAL = "material";
    public static final String PROP_LONGNUMBER = "longnumber";
    public static final String PROP_PURPOSE = "purpose";

    /**
     * Custom parameter key for an explicit group standard id; getDefGroupStandard reads it only
     * for lookups and drops it if no such standard record exists.
     */
    public static final String CP_GROUPSTANDARD = "groupStandard";

    private static final String MASTERID = "masterid";


    /**
     * When this custom parameter equals exactly "true", genRefreshFilter adds no creating
     * organization condition to the join.
     */
    public static final String ISSHOWALLNOORG = "isShowAllNoOrg";

    public static final String ISSHOWALLNOORG_TRUE = "true";

    // 通用物料分组标准，领域分组标准
    public static final String DEFGROUPSTANDARD = "730148448254487552";

    public static final String BASEDATA_FUZZY = "FUZZY";

    /**
     * Adds nothing to the event when the list has no bill form id or no join filter could be
     * built, so the list then stays unfiltered by group.
     */
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {

        ListShowParameter listShowParameter = (ListShowParameter) event.getListShowParameter();
        String entityNumber = listShowParameter.getBillFormId();
        if (StringUtils.isBlank(entityNumber)) {
            return;
        }
        // The entity type id becomes the table qualifier for fmasterid in the join built by
        // genRefreshFilter.
        String masterDataEntity = FormMetadataCache.getFormConfig(entityNumber).getEntityTypeId();
        QFilter filter = this.genRefreshFilter(ROOTNODEID, masterDataEntity, listShowParameter);
        if (filter == null) {
            return;
        }
        List<QFilter> qfilters = new ArrayList<QFilter>();
        List<QFilter> listFilters = listShowParameter.getListFilterParameter().getQFilters();

        // The list's own filters are copied in, so the collected ids also satisfy whatever the
        // list already restricts.
        qfilters.addAll(listFilters);
        qfilters.add(filter);// 在参数物料中加上物料属性组的过滤条件
        ORM orm = ORM.create();
        Set<Long> ids = new HashSet<Long>();
        // Only the id column is read, and try-with-resources closes the DataSet even if iteration
        // throws.
        try (DataSet ds = orm.queryDataSet(this.getClass().getName(), masterDataEntity, PROP_ID,
                qfilters.toArray(new QFilter[] {}), null);) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                // The right join can return one row per matching group detail row, so null ids are
                // skipped and the set collapses repeats.
                if (row.getLong(PROP_ID) != null) {
                    ids.add(row.getLong(PROP_ID));
                }
            }
        }
        QFilter qf = new QFilter(PROP_ID, "in", ids);
        event.addQFilter(qf);
    }


    /**
     * 执行过滤
     */
    private QFilter genRefreshFilter(String nodeId, String entityNumber, ListShowParameter param) {
        // The entity is fixed to bd_material, so selectfield is always "material" and the join
        // column is ur.fmaterialid.
        String entity = ENTITY_MATERIAL;

        String selectfield = "";
        if (entity.equals(ENTITY_MATERIAL))
            selectfield = PROP_MATERIAL;

        QFilter qFilter = null;

        String defGroupStandard = this.getDefGroupStandard(param, entity);

        // An empty result here leaves groupOrgs and groupStandards empty below, which leads to the
        // default standard and no organization condition.
        Set<Long> useOrgs = getCreateOrgs(param, entity, defGroupStandard);
        String alias = BusinessDataServiceHelper.newDynamicObject(entity).getDataEntityType().getAlias();

        Set<Long> groupOrgs = new HashSet<>();
        Set<Long> groupStandards = new HashSet<>();

        if (!useOrgs.isEmpty()) {
            groupOrgs = MaterialStandardUtils.getGroupOrgId(entityNumber, useOrgs);
            groupStandards = MaterialStandardUtils.getGroupStandard(entity, useOrgs, true);
        }
        // Falls back to the default group standard so the "in" list below always has at least one
        // placeholder.
        if (groupStandards == null || groupStandards.size() == 0) {
            groupStandards = new HashSet<>(1);
            groupStandards.add(Long.valueOf(DEFGROUPSTANDARD));
        }

        StringBuilder useTable = new StringBuilder();
        // 通过分组明细表右连接查询需要的数据
        useTable.append(" right join ").append(alias).append(ENTITY_GROUPDETAIL).append(" ur").append(" on ur.f")
                .append(selectfield).append("id = ").append(entityNumber).append('.').append("f").append(MASTERID);

        List<Long> paramList = new ArrayList<>();

        // An explicit standard from the lookup takes precedence over the standards derived from
        // organizations and binds a single placeholder.
        if (StringUtils.isNotBlank(defGroupStandard)) {
            useTable.append(" and ur.fstandardId = ? ");
            paramList.add(Long.valueOf(defGroupStandard));
        } else {
            useTable.append(" and ur.fstandardId in ( ");
            // One placeholder is written per standard and paramList gets the same standards, so
            // the counts match; for {a, b} the text is " in ( ?,? ) " and the parameters are [a,
            // b].
            for (int i = 0; i < groupStandards.size(); i++) {
                if (i == 0) {
                    useTable.append('?');
                } else {
                    useTable.append(",?");
                }
            }
            useTable.append(" ) ");
            paramList.addAll(groupStandards);
        }
        // 显示所有无使用组织

        String isShowAllNoOrg = param.getCustomParam(ISSHOWALLNOORG);
        // The organization condition is added only when the flag is not "true" and groupOrgs is
        // non-empty.
        if (!ISSHOWALLNOORG_TRUE.equals(isShowAllNoOrg)) {
            StringBuilder useOrgStr = new StringBuilder();
            if (groupOrgs != null && groupOrgs.size() >= 1) {
                for (Long useOrg : groupOrgs) {
                    // A blank builder means no id has been written yet, so the first id gets no
                    // leading comma; {101, 202} gives " and  ur.fcreateorgId in ( 101,202)", in
                    // set iteration order.
                    if (StringUtils.isBlank(useOrgStr)) {
                        useOrgStr.append(useOrg);
                    } else {
                        useOrgStr.append(',').append(useOrg);
                    }
                }
                if (StringUtils.isNotBlank(useOrgStr)) {
                    useTable.append(" and  ur.fcreateorgId in ( ").append(useOrgStr).append(')');
                }
            }

        }

        // joinSQL binds paramList to the "?" placeholders in order, so the placeholders must be
        // appended in the same order as the parameters.
        qFilter = QFilter.joinSQL(entityNumber, useTable.toString(), paramList.toArray());

        return qFilter;
    }


    /**
     * 缺省物料标准 编辑执行查找
     */
    private String getDefGroupStandard(ListShowParameter param, String entity) {
        // Returns "" when the list is not a lookup, when the parameter is missing or blank, or
        // when no record with that id exists in bd_materialgroupstandard.
        String defGroupStandard = "";
        if (!param.isLookUp()) {
            return defGroupStandard;
        }

        if (param.getCustomParam(CP_GROUPSTANDARD) != null
            && StringUtils.isNotBlank(param.getCustomParam(CP_GROUPSTANDARD).toString())) {
            defGroupStandard = param.getCustomParam(CP_GROUPSTANDARD).toString();
            boolean exists = QueryServiceHelper.exists(entity + ENTITY_GROUPSTANDARD, defGroupStandard);
            if (!exists) {
                defGroupStandard = "";
            }
        }
        return defGroupStandard;
    }


    /**
     * 根据当前组织获取可显示的组织
     */

    private Set<Long> getCreateOrgs(ListShowParameter param, String entity, String defGroupStandard) {

        // Outside a lookup this returns an empty set. Inside one, a non-empty "useOrgs" list wins.
        // Otherwise the single org comes from "useOrg", then from a non-zero getUseOrgId, and
        // finally from the creating org of an explicitly chosen group standard.
        String createOrg = null;
        Set<Long> createOrgs = null;
        if (param.isLookUp()) {

            Map<String, Object> customParams = param.getCustomParams();
            // The cast assumes the "useOrgs" custom parameter holds a List of Long ids.
            List<Long> creates = (List<Long>) customParams.get("useOrgs");
            if (creates != null && !creates.isEmpty()) {
                createOrgs = new HashSet<>(creates);
            }
            createOrg = (String) customParams.get("useOrg");

            if (StringUtils.isBlank(createOrg)) {
                long createOrgId = param.getUseOrgId();
                if (createOrgId != 0l) {
                    createOrg = createOrgId + "";
                }
            }

            if (StringUtils.isBlank(createOrg)) {
                String groupStandard = null;
                if (StringUtils.isBlank(defGroupStandard)) {
                    groupStandard = DEFGROUPSTANDARD;
                } else {
                    groupStandard = defGroupStandard;
                }
                // The standard's creating organization is loaded only when an explicit standard
                // was resolved.
                if (StringUtils.isNotBlank(defGroupStandard)) {
                    DynamicObject standard = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(groupStandard),
                            "bd_materialgroupstandard", "createorg");
                    createOrg = standard.getDynamicObject("createorg").getPkValue().toString();
                }

            }

        }

        // The single org is used only when the list gave nothing; if that is also blank, the empty
        // set tells genRefreshFilter to skip the organization lookups.
        if (createOrgs == null || createOrgs.isEmpty()) {
            createOrgs = new HashSet<>();
            if (StringUtils.isBlank(createOrg)) {
                return createOrgs;
            }
            createOrgs.add(Long.valueOf(createOrg));
        }

        return createOrgs;

    }
}
