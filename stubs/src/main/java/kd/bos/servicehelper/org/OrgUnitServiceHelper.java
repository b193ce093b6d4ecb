// Stand-in for the host platform's class of the same name: the relations between orgs in their
// functions (views: "04" production, "05" inventory, "10" accounting), from the records of the
// stand-in's own entity bos_orgrelation (fromorg, fromview, toorg, toview) in the store, and the
// company of an org (bos_org company).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;

public class OrgUnitServiceHelper {
    /** The orgs (of the to view) that the org (of the from view) relates to. */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId) {
        return related("fromorg", orgId, fromViewType, "toorg", toViewType);
    }

    /** The orgs (of the from view) that relate to the org (of the to view). */
    public static List<Long> getFromOrgs(String toViewType, Long orgId, String fromViewType) {
        return related("toorg", orgId, toViewType, "fromorg", fromViewType);
    }

    /** The company of the org (its id, number and name), or an empty map when it has none. */
    public static Map<String, Object> getCompanyByOrg(Long orgId, boolean includeSelf, boolean checkEnable) {
        Map<String, Object> company = new HashMap<>();
        DynamicObject org = Store.get().find("bos_org", orgId);
        DynamicObject found = org == null ? null : org.getDynamicObject("company");
        if (found != null) {
            company.put("id", found.getPkValue());
            company.put("number", found.getString("number"));
            company.put("name", found.getString("name"));
        }
        return company;
    }

    /** The related orgs of the param, as "data": a list of maps with "orgId". */
    public static Map<String, Object> getOrgRelation(OrgRelationParam param) {
        List<Long> orgs = "toorg".equals(param.getDirectViewType())
                ? getAllToOrg(param.getFromViewType(), param.getToViewType(), param.getOrgId())
                : getFromOrgs(param.getToViewType(), param.getOrgId(), param.getFromViewType());
        List<Map<String, Object>> data = new ArrayList<>();
        for (Long org : orgs) {
            Map<String, Object> item = new HashMap<>();
            item.put("orgId", org);
            data.add(item);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }

    private static List<Long> related(String side, Long orgId, String view, String otherSide, String otherView) {
        QFilter[] filters = {new QFilter(side, "=", orgId), new QFilter(side.replace("org", "view"), "=", view),
            new QFilter(otherSide.replace("org", "view"), "=", otherView)};
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject relation : Store.get().query("bos_orgrelation", filters, null)) {
            orgs.add(relation.getLong(otherSide));
        }
        return orgs;
    }
}
