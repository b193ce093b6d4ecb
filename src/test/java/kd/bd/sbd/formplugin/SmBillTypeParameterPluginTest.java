/*
 * Runs the shared bill-type parameter script against the sales entity and checks the same default,
 * header-copy and preset-delete rules as the purchase form.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class SmBillTypeParameterPluginTest {
    /**
     * The same fixture as the purchase test, bound to the sales entity name.
     */
    private static final String SM = String.format(PmBillTypeParameterPluginTest.DATA, "bd_smbilltypeparameter");

    @Test
    void tickingDefaultUnticksTheOthersAndCopiesItsBizTypeToTheHead() {
        // Unticking row 1 after ticking it leaves no default row, while the header keeps 120/BZ.
        String out = ScriptHost.run(SM + "set isdefault true 1\nset isdefault false 1\nshow\n");
        assertTrue(out.contains("""
                value: biztype = 120
                value: bizcategory = BZ
                row: entryentity[0] biztypenumber=110 isdefault=false ispreset=true
                row: entryentity[1] biztypenumber=120 isdefault=false ispreset=false
                """), out);
    }

    @Test
    void anotherBizTypeOnTheDefaultRowIsCopiedToTheHead() {
        // Only the change on default row 0 reaches the header, as 130/FY.
        String out = ScriptHost.run(SM + "set biztypenumber 13 1\nset biztypenumber 13 0\nshow\n");
        assertTrue(out.contains("value: biztype = 130\nvalue: bizcategory = FY\n"), out);
    }

    @Test
    void deletingWithAPresetRowIsRefused() {
        // Deleting rows 1 and 0 is refused because row 0 is preset. All three rows remain and the
        // form stays unchanged.
        String out = ScriptHost.run(SM + "delrow entryentity 1 0\nshow\n");
        assertTrue(out.contains("tip: 您选择删除的数据为系统出厂预置数据，不允许删除。\nvalue: id = 1\n"), out);
        assertTrue(out.contains("row: entryentity[2] biztypenumber= isdefault=false ispreset=false\nchanged: false"), out);
    }
}
