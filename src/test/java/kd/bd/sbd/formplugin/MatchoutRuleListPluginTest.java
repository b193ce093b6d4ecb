/*
 * Checks that the matchout-rule list prints one line per entry row. Where the source and column
 * are known, a non-empty stored caption is replaced by the column's caption in the current
 * language.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MatchoutRuleListPluginTest {
    @Test
    void listShowsFieldNamesInTheCurrentLanguage() {
        // Rule 2's unknown source xx_gone and unknown column nofield keep their stored captions
        // Qty and kept. Lotnum's empty caption stays empty.
        String out = ScriptHost.run("""
                data bd_matchoutrule [{"id":1,"number":"R01","entryentity":[\
                {"source":"im_inv_realbalance","srccol":"producedate","srccolname":"Production date"},\
                {"source":"im_inv_realbalance","srccol":"material.name","srccolname":"Material.Name"},\
                {"source":"im_inv_realbalance","srccol":"lotnum","srccolname":""}]},\
                {"id":2,"number":"R02","entryentity":[{"source":"xx_gone","srccol":"qty","srccolname":"Qty"},\
                {"source":"im_inv_realbalance","srccol":"nofield","srccolname":"kept"}]}]
                list bd_matchoutrule
                """);
        // \s keeps the trailing space after lotnum inside the text block.
        assertEquals("""
                form: bos_list bd_matchoutrule
                row: 1 R01 im_inv_realbalance producedate 生产日期
                row: 1 R01 im_inv_realbalance material.name 物料.名称
                row: 1 R01 im_inv_realbalance lotnum\s
                row: 2 R02 xx_gone qty Qty
                row: 2 R02 im_inv_realbalance nofield kept
                """, out);
    }
}
