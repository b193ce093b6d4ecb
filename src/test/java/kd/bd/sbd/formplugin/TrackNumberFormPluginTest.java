/*
 * Checks the track number form through ScriptHost scripts and the transcript text they return:
 * which create org a new record gets, and which fields a stored record locks.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class TrackNumberFormPluginTest {
    /**
     * Org 100000 is the fallback create org when no org is passed, and 200 is the one a caller
     * selects. The second test renames 100000 to show that the fallback is chosen by id.
     */
    private static final String ORGS = "data bos_org [{\"id\":100000,\"number\":\"ORG\",\"name\":\"总部\"},"
            + "{\"id\":200,\"number\":\"A1\",\"name\":\"一分公司\"}]\n";

    @Test
    void aNewTrackNumberTakesTheSelectedOrgElseOrg100000AndAStoredOneIsLocked() {
        // Three opens in a row. With SELECT_ORG_ID=200 the create org shows A1, with no parameter
        // it falls back to ORG (id 100000), and opening id 1 gives edit mode, where only
        // description and number stay enabled.
        String out = ScriptHost.run(ORGS + """
                data bd_tracknumber {"id":1,"number":"T001","createorg":200}
                open bd_tracknumber SELECT_ORG_ID=200
                show
                open bd_tracknumber
                show
                open bd_tracknumber 1
                """);
        assertEquals("""
                form: bd_tracknumber ADDNEW {SELECT_ORG_ID=200}
                enable: trackstatus false
                enable: createorg true
                value: id = 0
                value: number = \n\
                value: description = \n\
                value: createorg = A1
                value: tracknumbergroup = \n\
                value: enable = 1
                value: trackstatus = A
                changed: true
                form: bd_tracknumber ADDNEW
                enable: trackstatus false
                enable: createorg true
                value: id = 0
                value: number = \n\
                value: description = \n\
                value: createorg = ORG
                value: tracknumbergroup = \n\
                value: enable = 1
                value: trackstatus = A
                changed: true
                form: bd_tracknumber EDIT 1
                enable: description,number true
                enable: createorg,tracknumbergroup,enable,trackstatus false
                """, out);
    }

    @Test
    void withoutOrg100000ANewTrackNumberHasNoOrg() {
        // With no org of id 100000 the create org stays empty, and the form reports changed: false
        // instead of the true seen when the fallback org is filled in.
        String out = ScriptHost.run(ORGS.replace("100000", "100001") + "open bd_tracknumber\nshow\n");
        assertTrue(out.contains("value: createorg = \nvalue: tracknumbergroup = \nvalue: enable = 1\nvalue: trackstatus = A\nchanged: false\n"), out);
    }
}
