/*
 * Drives the bill-type parameter form through scripted ScriptHost runs and checks the returned
 * transcript for four behaviours: default-row exclusivity, automatic default on a lone row,
 * refusal to delete preset rows, and the biz-type F7 filter. Each script joins the shared seed
 * lines with the commands under test. The biz types come first in the seed, then one parameter
 * record, then the open command, so the rows' biz-type ids resolve to existing records.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class BillTypeParameterFormPluginTest {
    /**
     * Package-visible so other tests can reuse it. The rows store the ids 11, 12 and 13, but show
     * prints the numbers 110, 120 and 130, so expected rows read by number.
     */
    static final String BIZTYPES = "data bd_biztype [{\"id\":11,\"number\":\"110\",\"bizcategory\":\"ZC\"},"
            + "{\"id\":12,\"number\":\"120\",\"bizcategory\":\"\"},{\"id\":13,\"number\":\"130\",\"bizcategory\":\"FY\"}]\n";
    private static final String DATA = BIZTYPES + "data bd_billtypeparameter {\"id\":1,\"entryentity\":"
            + "[{\"biztypenumber\":11,\"isdefault\":true,\"ispreset\":true},{\"biztypenumber\":12},{\"biztypenumber\":13}]}\n"
            + "open bd_billtypeparameter 1\n";

    @Test
    void tickingDefaultUnticksTheOtherRowsAndUntickingChangesNothing() {
        // Row 2 is ticked and then unticked, and every row ends false. Ticking row 2 cleared row
        // 0's preset default, and unticking row 2 did not give it back.
        String out = ScriptHost.run(DATA + "set isdefault true 2\nset isdefault false 2\nshow\n");
        assertTrue(out.contains("""
                row: entryentity[0] biztypenumber=110 isdefault=false ispreset=true
                row: entryentity[1] biztypenumber=120 isdefault=false ispreset=false
                row: entryentity[2] biztypenumber=130 isdefault=false ispreset=false
                """), out);
    }

    @Test
    void theOnlyRowBecomesDefaultWhenItsBizTypeIsPicked() {
        // The record starts with no rows. Row 0 is alone when its biz type is picked, so it
        // becomes default; row 1, added later, stays false.
        String out = ScriptHost.run(BIZTYPES + "open bd_billtypeparameter\naddrow entryentity\nset biztypenumber 12 0\n"
                + "addrow entryentity\nset biztypenumber 13 1\nshow\n");
        assertTrue(out.contains("[0] biztypenumber=120 isdefault=true ispreset=false\n"
                + "row: entryentity[1] biztypenumber=130 isdefault=false"), out);
    }

    @Test
    void deletingWithAPresetRowIsRefused() {
        // The first delrow takes rows 1 and 0 together and is refused with an error because row 0
        // is preset. The second takes rows 2 and 1, which are not preset, so it succeeds and
        // leaves only row 0 with changed true.
        String out = ScriptHost.run(DATA + "delrow entryentity 1 0\ndelrow entryentity 2 1\nshow\n");
        assertTrue(out.contains("error: 预置业务类型不允许删除。\nvalue: id = 1\nvalue: billtype = \n"
                + "row: entryentity[0] biztypenumber=110 isdefault=true ispreset=true\nchanged: true"), out);
    }

    @Test
    void bizTypeListLeavesOutTheBizTypesOfAllRows() {
        // Deleting row 2 frees biz type 13, and the blank row added as index 2 gets an F7 that
        // excludes 11 and 12 from the remaining rows. assertEquals pins the whole transcript, so
        // nothing else may print.
        String out = ScriptHost.run(DATA + "delrow entryentity 2\naddrow entryentity\nf7 biztypenumber 2\n");
        assertEquals("form: bd_billtypeparameter EDIT 1\nform: bos_listf7 bd_biztype\nfilter: id not in (11,12)\n"
                + "row: 13 130 \n", out);
    }
}
