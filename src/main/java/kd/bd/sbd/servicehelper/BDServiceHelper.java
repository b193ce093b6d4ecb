package kd.bd.sbd.servicehelper;

import java.util.List;

import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 基础资料服务：物料计量单位的可选范围。
 */
public class BDServiceHelper {

    /**
     * The units a material may be entered in: its base unit and the units that convert to it for
     * this material, of the given conversion type ("1" fixed rate, "" any type).
     */
    public static List<Long> getAssistMUListResult(Long materialId, Long baseUnitId, String convertType) {
        return BaseDataServiceHelper.getAssistMUListResult(materialId, baseUnitId, convertType, Boolean.TRUE);
    }
}
