/*
 * Opens the case-format dialog with currentRow 3 and checks that it lists three formats with
 * values A, B and C. Returning with no focused row gives a tip. After row 2 is focused, it returns
 * that format and value together with the passed currentRow and closes the dialog.
 */
package kd.bd.sbd.formplugin.pdm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class ConfigCodeRuleFormatPluginTest {
    @Test
    void dialogListsTheFormatsAndReturnsTheFocusedOne() {
        String out = ScriptHost.run("""
                open bd_configcoderule_format currentRow=3
                show
                click btnreturndata
                cell formatentry 2 value
                click btnreturndata
                """);
        assertTrue(out.contains("row: formatentry[0] format=大写 value=A\nrow: formatentry[1] format=正常 value=B\n"
                + "row: formatentry[2] format=小写 value=C\n"), out);
        assertTrue(out.contains("tip: 请选择行。\nreturn: {currentRow=3, format=小写, value=C}\nclosed: bd_configcoderule_format\n"), out);
    }
}
