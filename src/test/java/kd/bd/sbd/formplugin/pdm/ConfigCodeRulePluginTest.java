/*
 * Exercises the bd_configcoderule form: the checks a save runs on serial and constant segment
 * rows, the separator a new row inherits, the example code rebuilt from the rows, the date and
 * case format dialogs, and digit-only serial values. ATTRS supplies four typed attributes and RULE
 * a stored rule, and the today helper lets expected examples include the current date.
 */
package kd.bd.sbd.formplugin.pdm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class ConfigCodeRulePluginTest {
    /**
     * The save tips show that attribute 3 is the constant type and 4 the serial type. Attribute 2
     * takes a date format, and attribute 1's name appears in examples.
     */
    private static final String ATTRS = "data bd_configcodeattr [{\"id\":1,\"number\":\"A1\",\"name\":\"颜色\",\"attrtype\":\"A\"},"
            + "{\"id\":2,\"number\":\"A2\",\"name\":\"日期\",\"attrtype\":\"B\"},{\"id\":3,\"number\":\"A3\",\"name\":\"常量\",\"attrtype\":\"D\"},"
            + "{\"id\":4,\"number\":\"A4\",\"name\":\"流水\",\"attrtype\":\"E\"}]\n";
    /**
     * Rule 7 holds a constant row "ab", a date row and a serial row "001" with step 1; only the
     * first two rows carry the separator "/".
     */
    private static final String RULE = "data bd_configcoderule {\"id\":7,\"number\":\"R07\",\"status\":\"A\",\"entryentity\":["
            + "{\"codeattr\":3,\"setvalue\":\"ab\",\"format\":\"正常\",\"formatvalue\":\"B\",\"entryseparator\":\"/\"},"
            + "{\"codeattr\":2,\"format\":\"yyyyMMdd\",\"formatvalue\":\"yyyyMMdd\",\"entryseparator\":\"/\"},"
            + "{\"codeattr\":4,\"setvalue\":\"001\",\"steplength\":1}]}\n";

    /**
     * Formats the current date with the given pattern so an expected example can contain the date
     * row's output.
     */
    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    void saveChecksTheSerialAndConstantRows() {
        // Each failed save exposes one problem at a time: no serial row, an empty serial value,
        // step 0 and an empty constant value; "0a" is refused already when it is set.
        String out = ScriptHost.run(ATTRS + """
                open bd_configcoderule
                set number R01
                op newentry
                set codeattr 1 0
                op save
                op newentry
                set codeattr 4 1
                op save
                set setvalue 0a 1
                set steplength 0 1
                set setvalue 0001 1
                op save
                set steplength 1 1
                op newentry
                set codeattr 3 2
                op save
                set setvalue K 2
                op save
                show
                op modify
                set number null
                op save
                show
                """);
        assertTrue(out.contains("form: bd_configcoderule ADDNEW\ntip: 规则中必须包含属性为“流水号”类型的编码段。\n"
                + "tip: 流水号的设置值不能为空。\ntip: 流水号的设置值只能输入纯数字。\ntip: 流水号的步长必须大于0。\n"
                + "tip: 常量的设置值不能为空。\nsaved: bd_configcoderule 1\nsaved: bd_configcoderule 1\n"), out);
        // The example concatenates row 0's attribute name, the serial value and the constant
        // value, with no separators because none were set.
        assertTrue(out.contains("value: status = C\nvalue: separator = \nvalue: example = 颜色0001K\n"), out);
        // A new serial row defaults to format 正常 with value B and usage mode A.
        assertTrue(out.contains("row: entryentity[1] codeattr=A4 setvalue=0001 steplength=1 format=正常 formatvalue=B entrylength=0 usemode=A"), out);
        assertTrue(out.contains("changed: false"), out);
        // a save that fails leaves the rule unused
        assertTrue(out.contains("error: 编码 必须录入。\nvalue: id = 1\nvalue: number = \nvalue: name = \nvalue: status = A\n"), out);
    }

    @Test
    void newRowsTakeTheSeparatorAndTheExampleFollowsTheRows() {
        // Rows created after the separator is set take it as their entry separator, and
        // insertentry puts the serial row at index 1, ahead of the constant row.
        String out = ScriptHost.run(ATTRS + """
                open bd_configcoderule
                set separator -
                op newentry
                set codeattr 1 0
                op newentry
                set codeattr 3 1
                set setvalue ab 1
                set entryseparator + 0
                op insertentry
                set codeattr 4 1
                show
                select entryentity 0
                op deleteentry
                show
                """);
        // Each row contributes its value followed by its own separator: row 0 gives 颜色+, the empty
        // serial row gives only -, and the constant gives ab-.
        assertTrue(out.contains("value: example = 颜色+-ab-\nrow: entryentity[0] codeattr=A1 setvalue= steplength= format=正常 formatvalue=B "
                + "entrylength=0 usemode= entryseparator=+\nrow: entryentity[1] codeattr=A4 setvalue= steplength= format=正常 "
                + "formatvalue=B entrylength=0 usemode=A entryseparator=-\nrow: entryentity[2] codeattr=A3 setvalue=ab"), out);
        // Deleting row 0 drops 颜色+, which leaves -ab-.
        assertTrue(out.contains("value: example = -ab-\nrow: entryentity[0] codeattr=A4"), out);
    }

    @Test
    void formatCellOpensTheDateOrTheCaseDialogAndTakesItsChoice() {
        // The date row's format cell opens the date dialog, and the scripted reply sets yyMM. The
        // constant row's cell opens the case dialog, where a double-click on row 0 returns upper
        // case.
        String out = ScriptHost.run(ATTRS + RULE + """
                open bd_configcoderule 7
                cell entryentity 1 format
                return {"format":"yyMM","currentRow":1}
                cell entryentity 0 format
                dblcell formatentry 0 format
                cell entryentity 2 format
                show
                """);
        assertTrue(out.contains("form: bos_coderule_dateformat ADDNEW {currentRow=1}\n"), out);
        assertTrue(out.contains("form: bd_configcoderule_format ADDNEW {currentRow=0}\n"
                + "return: {currentRow=0, format=大写, value=A}\nclosed: bd_configcoderule_format\n"), out);
        // Upper case turns ab into AB, and the date row prints today in yyMM and records the
        // length 4. The serial row has no separator, so it ends the example.
        assertTrue(out.contains("value: example = AB/" + today("yyMM") + "/001\n"
                + "row: entryentity[0] codeattr=A3 setvalue=AB steplength=0 format=大写 formatvalue=A entrylength=0 usemode= entryseparator=/\n"
                + "row: entryentity[1] codeattr=A2 setvalue= steplength=0 format=yyMM formatvalue=yyMM entrylength=4"), out);
    }

    @Test
    void serialSetValueKeepsDigitsOnly() {
        // Row 2 is the serial row, where "0x" is refused, and row 0 is the constant row, where
        // "xy" is taken.
        String out = ScriptHost.run(ATTRS + RULE + """
                open bd_configcoderule 7
                set setvalue 0x 2
                set setvalue xy 0
                show
                """);
        assertTrue(out.contains("tip: 流水号的设置值只能输入纯数字。\nvalue: id = 7"), out);
        assertTrue(out.contains("value: example = xy/" + today("yyyyMMdd") + "/001\n"
                + "row: entryentity[0] codeattr=A3 setvalue=xy"), out);
        assertTrue(out.contains("row: entryentity[2] codeattr=A4 setvalue=001 "), out);
    }

    @Test
    void caseFormatOfARowWithoutValueLeavesItEmpty() {
        // The separator is cleared first, so the new constant row gets an empty entry separator.
        String out = ScriptHost.run(ATTRS + """
                open bd_configcoderule
                set separator null
                op newentry
                set codeattr 3 0
                cell entryentity 0 format
                dblcell formatentry 0 format
                show
                """);
        // Upper case applied to an empty value keeps it empty, so the example is empty too.
        assertTrue(out.contains("value: example = \nrow: entryentity[0] codeattr=A3 setvalue= steplength= format=大写 formatvalue=A "
                + "entrylength=0 usemode=A entryseparator=\n"), out);
    }
}
