package kd.bd.sbd.business.pdm.helper;

import kd.bd.sbd.servicehelper.BDServiceHelper;

/**
 * 物料帮助类
 */
public class MaterialHelper {

    /**
     * Whether a unit may be used for the material: the base unit itself, or a unit with a
     * conversion to or from the base unit for this material, of any conversion type. An unknown
     * unit (0) may not.
     */
    public static boolean checkUnit(Long materialId, Long baseUnitId, Long unitId) {
        return BDServiceHelper.getAssistMUListResult(materialId, baseUnitId, "").contains(unitId);
    }
}
