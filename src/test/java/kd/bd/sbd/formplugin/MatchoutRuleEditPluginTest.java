/*
 * Exercises the matchout-rule edit form, whose rows name a source, a column with its caption, a
 * sort type, a custom order and a null-placement value. The tests cover five behaviours: captions
 * and per-row locking on open, the lock on a preset rule, the picker that hides columns already in
 * use, the type checks, and the cleaning of custom order together with the modifier stamp on save.
 * Custom order is allowed only for text fields, and null placement only for date fields. DATA
 * seeds user 7 and two rules, and rule 2 is preset.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MatchoutRuleEditPluginTest {
    /**
     * Row 0 of rule 1 holds the stale caption old for producedate and no type. Row 1 is lotnum
     * with custom order L1,L2.
     */
    private static final String DATA = """
            user 7
            data bos_user {"id":7,"number":"u7","name":"张三"}
            data bd_matchoutrule [{"id":1,"number":"R01","entryentity":[\
            {"source":"im_inv_realbalance","srccol":"producedate","srccolname":"old"},\
            {"source":"im_inv_realbalance","srccol":"lotnum","type":"custom","customorder":"L1,L2"}]},\
            {"id":2,"number":"R02","ispreset":true,"entryentity":[{"source":"im_inv_realbalance","srccol":"expirydate"}]}]
            """;

    @Test
    void openingShowsCaptionsAndLocksEachRowByItsType() {
        String out = ScriptHost.run(DATA + "open bd_matchoutrule 1\nshow\nopen bd_matchoutrule 2\nitem bar_save\n");
        // Row 0 sorts ascending, so its customorder is locked and valueouttype is open. Row 1 is
        // custom, so the locking is reversed.
        assertTrue(out.contains("""
                enable: customorder[0] false
                enable: valueouttype[0] true
                enable: customorder[1] true
                enable: valueouttype[1] false
                enable: conentpanel true
                """), out);
        // The stored caption old is replaced by the column's caption, a missing type shows as asc,
        // and changed stays false.
        assertTrue(out.contains("srccol=producedate srccolname=生产日期 type=asc")
                && out.contains("srccol=lotnum srccolname=批号 type=custom") && out.contains("changed: false"), out);
        // Preset rule 2 disables the content panel and hides the edit buttons. item bar_save on a
        // hidden button surfaces as an IllegalStateException line.
        assertTrue(out.contains("""
                enable: conentpanel,bar_delete,bar_save,bar_modify,bar_saveandnew false
                visible: bar_delete,bar_save,bar_modify,bar_saveandnew false
                exception: java.lang.IllegalStateException: toolbar item bar_save is hidden
                """), out);
    }

    @Test
    void pickingAFieldOffersTheUnusedOnesAndFillsTheRow() {
        String out = ScriptHost.run(DATA + """
                open bd_matchoutrule 1
                addrow entryentity
                set source im_inv_realbalance 2
                select entryentity 2
                click srccol
                return "billhead"
                click srccol
                return "material.name"
                show
                """);
        // Slices the transcript between the picker's form line and the first return, so the checks
        // below see only the tree the picker was given.
        String tree = out.substring(out.indexOf("form: botp_selectfield"), out.indexOf("return: billhead"));
        assertTrue(tree.contains("\"id\":\"material.name\"") && tree.contains("\"id\":\"expirydate\""), tree);
        // producedate and lotnum are already used by rows 0 and 1, so they are missing from the
        // tree, while unused columns such as expirydate remain.
        assertFalse(tree.contains("\"id\":\"producedate\"") || tree.contains("\"id\":\"lotnum\""), tree);
        assertTrue(out.contains("enable: customorder[2] false\nenable: customorder[0] false"), out);
        // The second pick closes the picker and locks row 2 again: customorder off, valueouttype
        // on.
        assertTrue(out.contains("closed: botp_selectfield\nenable: customorder[2] false\nenable: valueouttype[2] true\n"
                + "value: id = 1"), out);
        // The picked column material.name gets its caption path and shows type asc and
        // valueouttype A.
        assertTrue(out.contains("entryentity[2] source=im_inv_realbalance srccol=material.name srccolname=物料.名称 type=asc"
                + " customorder= valueouttype=A"), out);
    }

    @Test
    void customOrderOnlyForTextAndNullPlacementOnlyForDates() {
        // The steps run in order against the checks. Custom on date row 0 is refused, and B on
        // text row 1 is refused. C on row 0 and desc on row 1 are accepted. Changing row 1's
        // source clears its column, and with no column, custom, B and the customorder edits all
        // pass.
        String out = ScriptHost.run(DATA + """
                open bd_matchoutrule 1
                set type custom 0
                set valueouttype B 1
                set valueouttype C 0
                set type desc 1
                show
                set source bd_material 1
                show
                set type custom 1
                set valueouttype B 1
                set customorder L1 1
                set customorder null 1
                show
                """);
        assertTrue(out.contains("error: 当前仅支持字符串类型的字段设置为自定义排序。")
                && out.contains("error: 当前仅支持日期类型的字段设置为空值优先或延后出库。"), out);
        // Row 0 stays asc after the refused custom, and it takes the date-only value C.
        assertTrue(out.contains("entryentity[0] source=im_inv_realbalance srccol=producedate srccolname=生产日期 type=asc"
                + " customorder= valueouttype=C"), out);
        // The refused B leaves row 1 at A, and desc empties its custom order L1,L2.
        assertTrue(out.contains("entryentity[1] source=im_inv_realbalance srccol=lotnum srccolname=批号 type=desc"
                + " customorder= valueouttype=A"), out);
        // The new source blanks the column and caption and resets type to asc.
        assertTrue(out.contains("entryentity[1] source=bd_material srccol= srccolname= type=asc customorder="
                + " valueouttype=A"), out);
        assertTrue(out.contains("entryentity[1] source=bd_material srccol= srccolname= type=custom customorder="
                + " valueouttype=B") && !out.contains("exception:"), out);
    }

    @Test
    void customOrderIsCleanedAndSaveStampsTheModifier() {
        // The input has padding, an empty item and full-width spaces, and it is cleaned to
        // L3,L1,L2: each item is trimmed, empty items are dropped, and the order is kept.
        String out = ScriptHost.run(DATA + """
                open bd_matchoutrule 1
                set customorder " L3 ,, L1　,　L2 " 1
                item bar_save
                show
                """);
        assertTrue(out.contains("srccol=lotnum srccolname=批号 type=custom customorder=L3,L1,L2 valueouttype=A"), out);
        // The modifier becomes u7, the current user's number. The modifytime check reads only the
        // prefix 20, so it confirms a timestamp without pinning its value.
        assertTrue(out.contains("saved: bd_matchoutrule 1\nvalue: id = 1\nvalue: number = R01\nvalue: name = \n"
                + "value: ispreset = false\nvalue: modifier = u7\nvalue: modifytime = 20"), out);
    }
}
