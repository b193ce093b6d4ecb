/*
 * Decides whether a field change event really altered the value, comparing by meaning rather than
 * by object identity.
 */
package kd.bd.sbd.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;

/**
 * 通用工具。
 */
public class CommonUtils {
    /**
     * 值是否真的改变了：基础资料按主键比较，数值按大小比较（1 与 1.00 相同），日期按时间比较。
     */
    public static boolean isRealChanged(ChangeData changeData) {
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        // If exactly one side is null the result is true; if both are null it is false.
        if (newValue == null || oldValue == null) {
            return newValue != oldValue;
        }
        if (newValue instanceof DynamicObject && oldValue instanceof DynamicObject) {
            // Basedata objects count as equal when their primary keys are equal, even when they
            // are separately loaded instances.
            return !Objects.equals(((DynamicObject) newValue).getPkValue(), ((DynamicObject) oldValue).getPkValue());
        }
        if (newValue instanceof BigDecimal && oldValue instanceof BigDecimal) {
            // compareTo ignores scale, so 1 and 1.00 give 0 and count as unchanged, where equals
            // would call them different.
            return ((BigDecimal) newValue).compareTo((BigDecimal) oldValue) != 0;
        }
        if (newValue instanceof Date && oldValue instanceof Date) {
            return ((Date) newValue).getTime() != ((Date) oldValue).getTime();
        }
        // Mixed types reach equals, so a BigDecimal compared with a Long gives false here and
        // counts as changed.
        return !newValue.equals(oldValue);
    }
}
