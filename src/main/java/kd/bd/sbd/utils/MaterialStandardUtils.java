/*
 * Reads group standards, group trees and the organization hierarchy to work out which groups and
 * standards a form or a set of organizations may use. getGroupstandardset picks a form's standard.
 * queryGroupsByGroupId walks a group tree downward one level per query. getGroupOrgId climbs the
 * organization tree upward, and getGroupStandard uses that climb to filter standards by creating
 * organization. getMaterialOrg lists the organizations where the current user may view an entity.
 */
package kd.bd.sbd.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bd.sbd.business.helper.OrgHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 分组标准工具：实体（如物料 bd_material）的分组标准（entity + "groupstandard"）、分组（entity + "group"，
 * 按 parent 成树）及各表单设置的分组标准（entity + "groupstandardset"：formid、standard）。组织集合可能来自
 * JSON 缓存，元素按数值比较。
 */
public class MaterialStandardUtils {
    /** 通用分组标准：表单没有设置分组标准时使用。 */
    private static final String DEFGROUPSTANDARD = "730148448254487552";
    /** 查看权限项。 */
    private static final String PERMITEM_VIEW = "47150e89000000ac";

    /**
     * 表单设置的分组标准 id；没有设置时为通用分组标准。
     */
    public static String getGroupstandardset(String entity, String formId) {
        DynamicObjectCollection sets = QueryServiceHelper.query(entity + "groupstandardset", "standard",
                new QFilter("formid", QCP.equals, formId).toArray());
        // A missing row and a standard of 0 both fall back to the general standard. Only the first
        // matching row is read.
        if (sets.isEmpty() || sets.get(0).getLong("standard") == 0L) {
            return DEFGROUPSTANDARD;
        }
        return String.valueOf(sets.get(0).getLong("standard"));
    }

    /**
     * 分组 nodeId 及其所有下级分组的 id（本身在前，逐级向下），只取该分组标准下可用、创建组织在 orgs 中的下级。
     */
    public static List<Long> queryGroupsByGroupId(String entity, Object standard, String nodeId, Set<Long> orgs) {
        List<Long> groupIds = new ArrayList<>();
        // Long.valueOf throws NumberFormatException when nodeId is not a whole number.
        groupIds.add(Long.valueOf(nodeId));
        List<Long> parents = new ArrayList<>(groupIds);
        // Breadth-first: each pass fetches all children of the previous level in one query. A root
        // with children and grandchildren takes three queries, and the last one returns nothing.
        while (!parents.isEmpty()) {
            // Children are found only through their parent, so a disabled group, or one created
            // outside orgs, also hides all of its descendants.
            QFilter filter = new QFilter("parent", QCP.in, parents).and("standard", QCP.equals, standard)
                    .and("enable", QCP.equals, "1");
            // A null orgs skips the creating-organization condition, while any non-null set adds
            // it.
            if (orgs != null) {
                filter.and("createorg", QCP.in, orgs);
            }
            parents = new ArrayList<>();
            for (DynamicObject group : QueryServiceHelper.query(entity + "group", "id", filter.toArray())) {
                parents.add(group.getLong("id"));
            }
            groupIds.addAll(parents);
        }
        return groupIds;
    }

    /**
     * 同上，不管创建组织。
     */
    public static List<Long> queryGroupsByGroupId(String entity, Object standard, String nodeId) {
        return queryGroupsByGroupId(entity, standard, nodeId, null);
    }

    /**
     * 这些组织及其各级上级组织（组织的 parent）：下级组织可以看到上级组织创建的分组。
     */
    public static Set<Long> getGroupOrgId(String entity, Set<Long> orgs) {
        Set<Long> groupOrgs = new HashSet<>();
        List<Long> next = new ArrayList<>();
        // Each element is read through String.valueOf, so Integer, Long or String ids from a JSON
        // cache all become Long. An element that is not a whole number throws.
        for (Object org : orgs) {
            next.add(Long.valueOf(String.valueOf(org)));
        }
        while (!next.isEmpty()) {
            groupOrgs.addAll(next);
            List<Long> parents = new ArrayList<>();
            for (DynamicObject org : QueryServiceHelper.query("bos_org", "parent", new QFilter("id", QCP.in, next).toArray())) {
                long parent = org.getLong("parent");
                // Skipping parents already collected ends the climb at the root (parent 0) and
                // keeps a shared ancestor from being queried twice. For example, orgs {5} with
                // parents 5→2→1→0 gives {5, 2, 1}.
                if (parent != 0L && !groupOrgs.contains(parent)) {
                    parents.add(parent);
                }
            }
            next = parents;
        }
        return groupOrgs;
    }

    /**
     * 这些组织可用的分组标准：由它们或其上级组织创建的；onlyEnable 时只取可用的。
     */
    public static Set<Long> getGroupStandard(String entity, Set<Long> orgs, boolean onlyEnable) {
        // Standards created by any ancestor of the given organizations are included, so a standard
        // made at the top organization reaches every organization below it.
        QFilter filter = new QFilter("createorg", QCP.in, getGroupOrgId(entity, orgs));
        if (onlyEnable) {
            filter.and("enable", QCP.equals, "1");
        }
        Set<Long> standards = new HashSet<>();
        for (DynamicObject standard : QueryServiceHelper.query(entity + "groupstandard", "id", filter.toArray())) {
            standards.add(standard.getLong("id"));
        }
        return standards;
    }

    /**
     * 当前用户在该应用中有该单据查看权限的组织（每行有 id），按编码排序。
     */
    public static DynamicObjectCollection getMaterialOrg(String entityNumber, String appNumber) {
        HasPermOrgResult permOrgs = OrgHelper.ishasAllOrgPerm(RequestContext.get().getCurrUserId(), appNumber,
                entityNumber, PERMITEM_VIEW);
        // With permission on all organizations the filter is null and every bos_org row is
        // returned. Otherwise only the permitted ids are returned.
        QFilter[] filters = permOrgs.hasAllOrgPerm() ? null : new QFilter("id", QCP.in, permOrgs.getHasPermOrgs()).toArray();
        return QueryServiceHelper.query("bos_org", "id", filters, "number");
    }
}
