// Stand-in for the host platform's class of the same name: org control of base data. The use
// range of a record (the orgs that use it) is kept in <table>_u (fdataid, fuseorgid) on the
// route's database; the orgs that may create an entity's records, and the control strategy of an
// entity for a create org, are in the stand-in store (entity bos_ctrlstrategy: entity, createorg,
// ctrlstrategy; a record without createorg gives the entity's default strategy).
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;

public class BaseDataServiceHelper {
    /**
     * Presets the use range of the records (pk to create org) of an entity's table: each record is
     * used by its create org. Fails, writing nothing, when a record has no create org.
     */
    public static UpgradeResult presetCtrlOrgUseRangData(String routeKey, String entity, String table,
            Map<Long, Long> dataOrgs, boolean flag) {
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<Long, Long> data : dataOrgs.entrySet()) {
            if (data.getValue() == null || data.getValue() == 0L) {
                return new UpgradeResult(false, entity + " " + data.getKey() + " has no create org");
            }
            rows.add(new Object[] {data.getKey(), data.getValue()});
        }
        SqlBuilder delete = new SqlBuilder();
        delete.append("delete from " + table + "_u where ");
        delete.appendIn("fdataid", new ArrayList<>(dataOrgs.keySet()));
        try {
            DB.execute(DBRoute.of(routeKey), delete);
            DB.executeBatch(DBRoute.of(routeKey), "insert into " + table + "_u (fdataid, fuseorgid) values (?, ?)", rows);
        } catch (IllegalStateException e) {
            return new UpgradeResult(false, e.getCause().getMessage());
        }
        return new UpgradeResult(true, null);
    }

    /** The orgs that may create records of the entity. */
    public static List<Long> getCreateOrgList(String entity, String appId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject rule : Store.get().query("bos_ctrlstrategy", new QFilter("entity", "=", entity).toArray(), null)) {
            orgs.add(rule.getLong("createorg"));
        }
        return orgs;
    }

    /** The control strategy of an entity for a create org, else the entity's default, else "". */
    public static String getBdCtrlStrgy(String entity, String orgId) {
        for (Object org : new Object[] {orgId, null}) {
            List<DynamicObject> found = Store.get().query("bos_ctrlstrategy",
                    new QFilter[] {new QFilter("entity", "=", entity), new QFilter("createorg", "=", org)}, null);
            if (!found.isEmpty()) {
                return found.get(0).getString("ctrlstrategy");
            }
        }
        return "";
    }

    /** The basedata of an entity that an org may use: the records that org created. */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
