// Stand-in for the host platform's class of the same name: org control of base data. The use
// range of a record (the orgs that use it) is kept in <table>_u (fdataid, fuseorgid) on the
// route's database; the orgs that may create an entity's records, and the control strategy of an
// entity for a create org, are in the stand-in store (entity bos_ctrlstrategy: entity, createorg,
// ctrlstrategy; a record without createorg gives the entity's default strategy). Unit conversions
// of a material are records of bd_measureunitconv in the stand-in store: 1 srcunit = numerator /
// denominator desunit, of a converttype ("1" fixed).
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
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

    /**
     * The units that a quantity of a material in the given unit may be entered in: the units with
     * a conversion to or from it for the material, of the conversion type ("" any), and the unit
     * itself when asked.
     */
    public static List<Long> getAssistMUListResult(Long materialId, Long unitId, String convertType, Boolean withUnit) {
        List<Long> units = new ArrayList<>();
        if (Boolean.TRUE.equals(withUnit)) {
            units.add(unitId);
        }
        for (DynamicObject conv : conversions(materialId, convertType)) {
            for (String[] side : new String[][] {{"srcunit", "desunit"}, {"desunit", "srcunit"}}) {
                long other = conv.getLong(side[1]);
                if (conv.getLong(side[0]) == unitId && !units.contains(other)) {
                    units.add(other);
                }
            }
        }
        return units;
    }

    /** A quantity of a material in one unit, converted into another; fails without a conversion. */
    public static BigDecimal getDesmuCount(Long materialId, Long srcUnitId, BigDecimal qty, Long desUnitId) {
        if (srcUnitId.equals(desUnitId)) {
            return qty;
        }
        for (DynamicObject conv : conversions(materialId, "")) {
            BigDecimal numerator = conv.getBigDecimal("numerator");
            BigDecimal denominator = conv.getBigDecimal("denominator");
            if (conv.getLong("srcunit") == srcUnitId && conv.getLong("desunit") == desUnitId) {
                return qty.multiply(numerator).divide(denominator, 10, RoundingMode.HALF_UP);
            }
            if (conv.getLong("srcunit") == desUnitId && conv.getLong("desunit") == srcUnitId) {
                return qty.multiply(denominator).divide(numerator, 10, RoundingMode.HALF_UP);
            }
        }
        throw new KDBizException(String.format("物料没有计量单位%s到%s的换算关系。", number(srcUnitId), number(desUnitId)));
    }

    private static List<DynamicObject> conversions(Long materialId, String convertType) {
        QFilter filter = new QFilter("material", "=", materialId);
        if (convertType != null && !convertType.isEmpty()) {
            filter.and("converttype", "=", convertType);
        }
        return Store.get().query("bd_measureunitconv", new QFilter[] {filter}, null);
    }

    private static String number(Long unitId) {
        DynamicObject unit = Store.get().find("bd_measureunits", unitId);
        return unit == null ? String.valueOf(unitId) : unit.getString("number");
    }
}
