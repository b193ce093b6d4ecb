package kd.bd.sbd.utils;

/**
 * 字符串工具。
 */
public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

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
