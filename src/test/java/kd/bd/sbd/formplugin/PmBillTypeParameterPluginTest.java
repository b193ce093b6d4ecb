/*
 * Checks the purchase bill-type parameter form. Its entry rows pick business types, and exactly
 * one row may be ticked as default. The default row's type and category are copied to the header,
 * and a delete that includes a preset row is refused.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class PmBillTypeParameterPluginTest {
    /**
     * Template shared with the sales test. %1$s takes the entity name for both the data and the
     * open command. Row 0 is preset and default with type 11, row 1 has type 12, and row 2 is
     * empty.
     */
    static final String DATA = BillTypeParameterFormPluginTest.BIZTYPES + "data %1$s {\"id\":1,\"biztype\":11,"
            + "\"bizcategory\":\"ZC\",\"entryentity\":[{\"biztypenumber\":11,\"isdefault\":true,\"ispreset\":true},"
            + "{\"biztypenumber\":12},{}]}\nopen %1$s 1\n";
    /**
     * The purchase variant of the shared template.
     */
    private static final String PM = String.format(DATA, "bd_pmbilltypeparameter");

    @Test
    void tickingDefaultUnticksTheOthersAndCopiesItsBizTypeToTheHead() {
        // Ticking row 1 unticks row 0 and copies 120 with category BZ to the header. Ticking the
        // empty row 2 unticks row 1 but leaves the header at 120.
        String out = ScriptHost.run(PM + "set isdefault true 1\nshow\nset isdefault true 2\nshow\n");
        assertTrue(out.contains("""
                value: biztype = 120
                value: bizcategory = BZ
                row: entryentity[0] biztypenumber=110 isdefault=false ispreset=true
                row: entryentity[1] biztypenumber=120 isdefault=true ispreset=false
                """), out);
        assertTrue(out.contains("value: biztype = 120\nvalue: bizcategory = BZ\nrow: entryentity[0] biztypenumber=110 "
                + "isdefault=false ispreset=true\nrow: entryentity[1] biztypenumber=120 isdefault=false ispreset=false\n"
                + "row: entryentity[2] biztypenumber= isdefault=true"), out);
    }

    @Test
    void anotherBizTypeOnTheDefaultRowIsCopiedToTheHead() {
        // Changing the type on non-default row 1 leaves the header at 110/ZC. Changing it on
        // default row 0 copies 130/FY.
        String out = ScriptHost.run(PM + "set biztypenumber 13 1\nshow\nset biztypenumber 13 0\nshow\n");
        assertTrue(out.contains("value: biztype = 110\nvalue: bizcategory = ZC\n"), out);
        assertTrue(out.contains("value: biztype = 130\nvalue: bizcategory = FY\n"), out);
    }

    @Test
    void deletingWithAPresetRowIsRefused() {
        // Deleting rows 2 and 0 is refused because row 0 is preset. Deleting row 2 alone succeeds,
        // leaves row 1 as the last row, and marks the form changed.
        String out = ScriptHost.run(PM + "delrow entryentity 2 0\ndelrow entryentity 2\nshow\n");
        assertTrue(out.contains("tip: 您选择删除的数据为系统出厂预置数据，不允许删除。\n"), out);
        assertTrue(out.contains("row: entryentity[1] biztypenumber=120 isdefault=false ispreset=false\nchanged: true"), out);
    }
}
