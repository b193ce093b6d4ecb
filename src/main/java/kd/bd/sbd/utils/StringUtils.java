package kd.bd.sbd.utils;

/**
 * 字符串工具：平台的字符串工具（isEmpty、isNotEmpty ...），加上项目自己的判断与转换。
 */
public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
    /** False for null and for a value whose text is blank (a picker closed without a choice returns ""). */
    public static boolean isNotNull(Object value) {
        return value != null && !value.toString().trim().isEmpty();
    }

    /**
     * 文字转为长整数，不是整数时返回 null。
     */
    public static Long stringToLong(String str) {
        if (str == null) {
            return null;
        }
        try {
            return Long.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
