/*
 * Checks that the lot code format dialog lists three fixed formats and returns the focused row
 * together with the currentRow it was opened with, then closes.
 */
package kd.bd.sbd.formplugin.lot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LotCodeRuleFormatPluginTest {
    @Test
    void listsTheFormatsAndReturnsTheFocusedOne() {
        // The first return finds no focused row and only shows a tip. After focusing row 1 it
        // returns that row's format and value with currentRow 2 and closes the dialog.
        String out = ScriptHost.run("""
                open bd_lotcoderule_format currentRow=2
                show
                click btnreturndata
                cell formatentry 1 format
                click btnreturndata
                """);
        assertTrue(out.contains("row: formatentry[0] format=大写 value=A\nrow: formatentry[1] format=原样 value=B\n"
                + "row: formatentry[2] format=小写 value=C\n"), out);
        assertTrue(out.contains("tip: 请选择行。\nreturn: {currentRow=2, format=原样, value=B}\nclosed: bd_lotcoderule_format"), out);
    }
}
