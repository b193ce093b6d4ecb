package kd.bd.sbd.utils.pdm.configcode;

import kd.bd.sbd.business.helper.EntityParseHelper;
import kd.bos.entity.MainEntityType;

/**
 * 字段选择辅助：字段路径的完整描述
 */
public class BillSelectFieldHelper {

    /**
     * The caption of a picked field path such as "material.number" (EntityParseHelper's caption
     * chain); with showHeadName the entity's name comes first.
     */
    public static String buildPropFullCaption(MainEntityType type, String fieldKey, boolean showHeadName) {
        String caption = EntityParseHelper.buildPropFullCaption(type, fieldKey);
        return showHeadName ? type.getDisplayName().getLocaleValue() + "." + caption : caption;
    }
}
