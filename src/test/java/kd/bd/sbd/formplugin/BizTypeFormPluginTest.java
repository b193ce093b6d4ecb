/*
 * Exercises the biz-type edit form in several ways: field locking for preset records, the list of
 * bill types that use a biz type, the page panel after save, the line-type F7 filter, toolbar add
 * and delete of line-type rows, and default exclusivity among those rows. DATA seeds user 7, bill
 * types, line types and two biz types. Biz type 11 is preset and has two line-type rows; 12 is
 * plain. DATA also seeds three kinds of parameter record whose entries point at biz types by id,
 * and the bill-type list is built from those records.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class BizTypeFormPluginTest {
    /**
     * Biz type 11 is reached through the sm records with bill types 1 and 2 and through the pm
     * record with bill type 2. Biz type 12 is reached through the pm record (bill type 2) and
     * through bd_billtypeparameter (bill type 3).
     */
    private static final String DATA = """
            user 7
            data bos_user {"id":7,"number":"u07"}
            data bos_billtype [{"id":1,"number":"BT01"},{"id":2,"number":"BT02"},{"id":3,"number":"BT03"}]
            data bd_linetype [{"id":1,"number":"L01"},{"id":2,"number":"L02"},{"id":3,"number":"L03"}]
            data bd_biztype [{"id":11,"number":"110","ispreset":true,"modifier":7,"linetypeentry":[{"linetypeid":1,"isdefault":true},{"linetypeid":2}]},{"id":12,"number":"120"}]
            data bd_pmbilltypeparameter {"id":1,"billtype":2,"entryentity":[{"biztypenumber":12},{"biztypenumber":11}]}
            data bd_smbilltypeparameter [{"id":1,"billtype":1,"entryentity":[{"biztypenumber":11}]},{"id":2,"billtype":2,"entryentity":[{"biztypenumber":11}]}]
            data bd_billtypeparameter {"id":1,"billtype":3,"entryentity":[{"biztypenumber":12}]}
            """;

    @Test
    void presetBizTypeLocksItsFields() {
        // Preset biz type 11 prints seven disabled fields and no page-panel line. Non-preset 12
        // only hides the page panel.
        String out = ScriptHost.run(DATA + "open bd_biztype 11\nopen bd_biztype 12\n");
        assertEquals("""
                form: bd_biztype EDIT 11
                enable: number false
                enable: bizcategory false
                enable: description false
                enable: ispreset false
                enable: ispurchase false
                enable: issale false
                enable: isinventory false
                form: bd_biztype EDIT 12
                visible: pagepanel false
                """, out);
    }

    @Test
    void openingListsTheBillTypesThatUseIt() {
        // Bill type 2 reaches biz type 11 through both pm and sm parameters, yet it is listed
        // once. changed false shows that filling these rows does not mark the form dirty.
        String out = ScriptHost.run(DATA + "open bd_biztype 11\nshow\n");
        assertTrue(out.contains("row: billtypeentry[0] billtype=BT01\nrow: billtypeentry[1] billtype=BT02\nchanged: false"), out);
    }

    @Test
    void savingAnUnsavedBizTypeShowsThePanel() {
        // The new record hides the panel, and the panel shows once save assigns id 13. The
        // modifier prints as u07, the number of current user 7.
        String out = ScriptHost.run(DATA + "open bd_biztype\nset number 130\nop save\nshow\n");
        assertTrue(out.contains("form: bd_biztype ADDNEW\nvisible: pagepanel false\nsaved: bd_biztype 13\n"
                + "visible: pagepanel true\n"), out);
        assertTrue(out.contains("value: modifier = u07\n"), out);
    }

    @Test
    void lineTypeListLeavesOutTheLineTypesOfTheOtherRows() {
        // The new row 2 is blank, and it counts as 0 in the filter. The F7 on row 0 therefore
        // excludes 0 and 2 and offers L01 and L03, while the F7 on row 2 excludes 1 and 2 and
        // offers only L03.
        String out = ScriptHost.run(DATA + "open bd_biztype 11\nitem newlinetypeentry\nf7 linetypeid 0\nf7 linetypeid 2\n");
        assertTrue(out.contains("form: bos_listf7 bd_linetype\nfilter: id not in (0,2)\nrow: 1 L01 \nrow: 3 L03 \n"
                + "form: bos_listf7 bd_linetype\nfilter: id not in (1,2)\nrow: 3 L03 \n"), out);
    }

    @Test
    void toolbarAddsAndDeletesLineTypeRows() {
        // Row 2 gets line type 3, then rows 0 and 2 are selected and deleted. The repeated delete
        // still leaves the single row L02.
        String out = ScriptHost.run(DATA + "open bd_biztype 11\nitem newlinetypeentry\nset linetypeid 3 2\n"
                + "select linetypeentry 0 2\nitem dellinetypeentry\nitem dellinetypeentry\nshow\n");
        assertTrue(out.contains("\nrow: linetypeentry[0] linetypeid=L02 isdefault=false\nrow: billtypeentry[0]"), out);
    }

    @Test
    void tickingDefaultUnticksTheOtherLineTypeRows() {
        // Ticking row 1 clears row 0's stored default, and unticking row 1 leaves both rows false.
        String out = ScriptHost.run(DATA + "open bd_biztype 11\nset isdefault true 1\nset isdefault false 1\nshow\n");
        assertTrue(out.contains("""
                row: linetypeentry[0] linetypeid=L01 isdefault=false
                row: linetypeentry[1] linetypeid=L02 isdefault=false
                """), out);
    }

    @Test
    void billTypesComeFromEveryKindOfParameterAndAnUnusedBizTypeKeepsItsRows() {
        // Appends biz type 13, which has a stored billtypeentry row. For 12 the list reads BT02
        // then BT03, from the pm and plain parameters. No parameter references 13, so its stored
        // BT01 row is kept rather than cleared.
        String out = ScriptHost.run(DATA + "data bd_biztype {\"id\":13,\"number\":\"130\",\"billtypeentry\":[{\"billtype\":1}]}\n"
                + "open bd_biztype 12\nshow\nopen bd_biztype 13\nshow\n");
        assertTrue(out.contains("row: billtypeentry[0] billtype=BT02\nrow: billtypeentry[1] billtype=BT03\n"), out);
        assertTrue(out.endsWith("value: id = 13\n" + "value: number = 130\nvalue: name = \nvalue: bizcategory = \n"
                + "value: domain = \nvalue: description = \nvalue: ispreset = false\nvalue: ispurchase = false\n"
                + "value: issale = false\nvalue: isinventory = false\nvalue: modifier = \n"
                + "row: billtypeentry[0] billtype=BT01\nchanged: false\n"), out);
    }
}
