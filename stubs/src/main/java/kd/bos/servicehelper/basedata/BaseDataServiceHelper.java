// Stand-in for the host platform's class of the same name: org control of base data. The use
// range of a record (the orgs that use it) is kept in <table>_u (fdataid, fuseorgid) on the
// route's database.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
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
}
