/*
 * Checks that the inventory-status form clears issys when a new status is saved and when a status
 * is copied, but keeps issys when an existing system status is saved again. The seed holds
 * statuses 1 and 2, so the new status saves as id 3.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class InvStatusPluginTest {
    private static final String DATA =
            "data bd_invstatus [{\"id\":1,\"number\":\"S01\",\"name\":\"可用\",\"issys\":true},"
            + "{\"id\":2,\"number\":\"S02\",\"name\":\"冻结\",\"issys\":true}]\n";

    @Test
    void saveClearsIssysOfANewStatusOnly() {
        // The new status is given a number and issys true but no name. Save therefore prints an
        // empty name, and issys is reset to false.
        String out = ScriptHost.run(DATA + """
                open bd_invstatus
                set number S03
                set issys true
                op save
                show
                open bd_invstatus 1
                set name 可用2
                op save
                show
                """);
        assertTrue(out.contains("saved: bd_invstatus 3\nvalue: id = 3\nvalue: number = S03\nvalue: name = \nvalue: issys = false"), out);
        assertTrue(out.contains("saved: bd_invstatus 1\nvalue: id = 1\nvalue: number = S01\nvalue: name = 可用2\nvalue: issys = true"), out);
    }

    @Test
    void copyClearsIssysAndIsNotChanged() {
        // Copying status 2 keeps its number and name and clears issys. changed false shows that
        // the copy is not treated as an edit.
        String out = ScriptHost.run(DATA + "copy bd_invstatus 2\nshow\n");
        assertTrue(out.contains("value: number = S02\nvalue: name = 冻结\nvalue: issys = false\nchanged: false"), out);
    }
}
