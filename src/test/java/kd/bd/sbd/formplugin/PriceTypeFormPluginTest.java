/*
 * Checks that closing a price-type form with unsaved edits asks before closing, that Cancel keeps
 * the form open, and that Yes closes it without saving.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class PriceTypeFormPluginTest {
    @Test
    void closingWithChangesAsksAndYesClosesWithoutSaving() {
        // Record 2 is closed untouched and asks nothing. Record 1 is renamed, closed, kept open
        // with Cancel, then closed again with Yes.
        String out = ScriptHost.run("""
                data bd_pricetype [{"id":1,"number":"P01","name":"标准"},{"id":2,"number":"P02","name":"促销"}]
                open bd_pricetype 2
                close
                open bd_pricetype 1
                set name 改了
                close
                confirm Cancel
                close
                confirm Yes
                list bd_pricetype
                """);
        String ask = "confirm: 检测到您有更改内容，是否不保存直接退出？ 若不保存，将丢失这些更改 [Yes=直接退出, Cancel=返回保存]\n";
        // The question appears twice, once per close. The final list still shows 标准, which proves
        // the rename was not saved.
        assertEquals("form: bd_pricetype EDIT 2\nclosed: bd_pricetype\nform: bd_pricetype EDIT 1\n" + ask + ask
                + "closed: bd_pricetype\nform: bos_list bd_pricetype\nrow: 1 P01 标准\nrow: 2 P02 促销\n", out);
    }
}
