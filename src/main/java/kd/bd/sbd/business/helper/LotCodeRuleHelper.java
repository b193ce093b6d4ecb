/*
 * Builds example lot numbers from rule rows. buildExampleDataForGL runs buildExample once per
 * language. buildExample walks the rows in order, asks buildSegment for each row's piece and joins
 * the pieces with separators. buildSegment picks the piece by item type, then shapes it with cut,
 * pad and a case change.
 */
package kd.bd.sbd.business.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bd.sbd.enums.LotCodeFormatEnum;
import kd.bd.sbd.enums.LotCodeItemTypeEnum;
import kd.bd.sbd.enums.UseModeEnum;
import kd.bd.sbd.utils.StringUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 批号规则：按规则行生成批号示例。
 * <p>
 * 每个有批号属性（lotprop）的行给出一段，按行序连接；第一段之后的每段前加该行的分隔符
 * （entrysplitsign），为空时加单据头的分隔符（splitsign）。各类型的段：
 * <ul>
 * <li>文本：批号编码项的名称（该语言的），代表单据上的文本；</li>
 * <li>日期：今天，按行的格式（formatvalue，为空时 yyyyMMdd）；</li>
 * <li>序号：分录行号 1；</li>
 * <li>常量：设定值；</li>
 * <li>流水号：设定值（起始值），前补 0 至长度。</li>
 * </ul>
 * 使用方式为截取时，按长度截取（截取位置 cutstyle：0 取前面、1 取后面），不足长度时用追加字符
 * （addchar）补齐（追加位置 addstyle：0 补在前面、1 补在后面）。日期以外的段再按格式转大写或小写。
 */
public class LotCodeRuleHelper {
    /** The languages of the examples. */
    private static final String[] LANGS = {"en", "zh_CN", "zh_TW"};
    /**
     * Used when a date row has no formatvalue; date rows read formatvalue as the date pattern, not
     * as a case format.
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";

    /**
     * The example lot number of the rule rows in each language (en, zh_CN, zh_TW); null for a
     * language in which a text item has no name.
     */
    public static Map<String, String> buildExampleDataForGL(DynamicObjectCollection entry) {
        // Each language is built on its own, so one language with a nameless text item gives null
        // there while the others still get an example.
        Map<String, String> examples = new HashMap<>();
        for (String lang : LANGS) {
            examples.put(lang, buildExample(entry, lang));
        }
        return examples;
    }

    private static String buildExample(DynamicObjectCollection entry, String lang) {
        // The head separator is read only when the entry's parent is a DynamicObject; otherwise
        // rows without their own separator are joined with nothing.
        String splitSign = entry.getParent() instanceof DynamicObject ? ((DynamicObject) entry.getParent()).getString("splitsign") : null;
        StringBuilder example = new StringBuilder();
        boolean first = true;
        for (DynamicObject row : entry) {
            DynamicObject lotProp = row.getDynamicObject("lotprop");
            // A skipped row does not clear first, so the next segment that is built still gets no
            // leading separator.
            if (lotProp == null) {
                continue;
            }
            String segment = buildSegment(row, lotProp, lang);
            // A missing name drops the whole example for this language instead of leaving a gap.
            if (segment == null) {
                return null;
            }
            String rowSplitSign = row.getString("entrysplitsign");
            // The separator goes before every segment but the first, and a row's own separator
            // wins over the head's.
            if (!first) {
                example.append(StringUtils.isNotEmpty(rowSplitSign) ? rowSplitSign : splitSign == null ? "" : splitSign);
            }
            example.append(segment);
            first = false;
        }
        return example.toString();
    }

    private static String buildSegment(DynamicObject row, DynamicObject lotProp, String lang) {
        // A null set value counts as empty, so cut, pad and serial padding always get a string.
        String settingValue = row.getString("settingvalue") == null ? "" : row.getString("settingvalue");
        String text;
        switch (LotCodeItemTypeEnum.getLotCodeItemTypeEnumByValue(lotProp.getString("type"))) {
            case DATE:
                String pattern = row.getString("formatvalue");
                // Date segments return here, so they are never cut, padded or case-changed.
                return new SimpleDateFormat(StringUtils.isEmpty(pattern) ? DEFAULT_DATE_FORMAT : pattern).format(new Date());
            case SERIALNUM:
                // A serial number is padded with zeros in front and returns before cut and case
                // change: "7" with length 4 gives "0007", and a longer value is kept whole.
                return pad(settingValue, row.getInt("length"), "0", "0");
            case CONST:
                text = settingValue;
                break;
            case SEQ:
                text = "1";
                break;
            default:
                text = lotProp.getLocaleString("name").get(lang);
                if (text == null) {
                    return null;
                }
                break;
        }
        // Cutting before padding brings text to exactly length characters when an add char is set:
        // "ABCDEF", length 4, cut style "1" gives "CDEF"; "AB", length 4, add char "*", add style
        // "1" gives "AB**".
        if (UseModeEnum.CUT == UseModeEnum.getUseModeEnumEnumByValue(row.getString("attusingmode"))) {
            text = cut(text, row.getInt("length"), row.getString("cutstyle"));
            text = pad(text, row.getInt("length"), row.getString("addchar"), row.getString("addstyle"));
        }
        String format = row.getString("formatvalue");
        if (LotCodeFormatEnum.UPPER.getValue().equals(format)) {
            return text.toUpperCase();
        }
        return LotCodeFormatEnum.LOWER.getValue().equals(format) ? text.toLowerCase() : text;
    }

    /** Keeps the first (cut style "0") or the last ("1") length characters of a longer text. */
    private static String cut(String text, int length, String cutStyle) {
        // A length of zero or less, a text no longer than length, or no cut style leaves the text
        // as it is.
        if (length <= 0 || text.length() <= length || StringUtils.isEmpty(cutStyle)) {
            return text;
        }
        return "0".equals(cutStyle) ? text.substring(0, length) : text.substring(text.length() - length);
    }

    /** Fills a shorter text up to length with the pad characters, in front (add style "0") or behind. */
    private static String pad(String text, int length, String padChars, String addStyle) {
        // Without pad characters a shorter text stays short.
        if (text.length() >= length || StringUtils.isEmpty(padChars)) {
            return text;
        }
        StringBuilder pad = new StringBuilder();
        // A pad string of several characters is repeated until it covers the gap, then trimmed to
        // it: pad chars "xy", text "A", length 4 gives "xyx".
        while (pad.length() < length - text.length()) {
            pad.append(padChars);
        }
        pad.setLength(length - text.length());
        // Any add style other than "0", null included, pads behind the text.
        return "0".equals(addStyle) ? pad + text : text + pad;
    }
}
