/*
 * Drives the track number tree list: the org filter built from the current user's entry rows, the
 * org handed to a new track number, and the list refresh after closing and operations. DATA seeds
 * the orgs, a user whose rows point at 300, 200 and 400, and two track numbers, then opens the
 * tree. Each test appends commands to DATA and reads the transcript.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class TrackNumberListPluginTest {
    // The user works in three orgs, one of them disabled.
    private static final String DATA = """
            data bos_org [{"id":100000,"number":"ORG","name":"总部"},{"id":200,"number":"A1","name":"一分公司"},{"id":300,"number":"B1","name":"二分公司","enable":false},{"id":400,"number":"C1","name":"三分公司"}]
            data bos_user {"id":1,"number":"admin","entryentity":[{"dpt":300},{"dpt":200},{"dpt":400}]}
            data bd_tracknumber [{"id":1,"number":"T001","createorg":200},{"id":2,"number":"T002","createorg":400}]
            tree bd_tracknumber
            """;

    @Test
    void theOrgFilterOffersTheUsersEnabledOrgsAndANewTrackNumberTakesTheOrgSearchedFor() {
        // The filter panel offers 200 and 400 but not the disabled 300, and defaults to 200, which
        // a new item receives as SELECT_ORG_ID. After filtering on 400 the new form gets 400, and
        // saving T003 adds row 3 to the filtered list.
        String out = ScriptHost.run(DATA + """
                item tblnew
                close
                filter createorg.id 400
                item tblnew
                set number T003
                op save
                close
                """);
        assertEquals("""
                form: bos_treelist bd_tracknumber
                node: 0 跟踪号
                panel: createorg.number enum [200 一分公司, 400 三分公司] default 200
                row: 1 T001
                row: 2 T002
                form: bd_tracknumber ADDNEW {SELECT_ORG_ID=200}
                enable: trackstatus false
                enable: createorg true
                closed: bd_tracknumber
                row: 1 T001
                row: 2 T002
                filter: createorg.id = 400
                row: 2 T002
                form: bd_tracknumber ADDNEW {SELECT_ORG_ID=400}
                enable: trackstatus false
                enable: createorg true
                saved: bd_tracknumber 3
                closed: bd_tracknumber
                filter: createorg.id = 400
                row: 2 T002
                row: 3 T003
                """, out);
    }

    @Test
    void aSearchWithoutAnOrgPassesNoneAndClosingRefreshesTheList() {
        // A null org filter sends no SELECT_ORG_ID, so the new form falls back to ORG. The
        // transcript then ends with the closed form followed by three reprints of both rows.
        String out = ScriptHost.run(DATA + """
                filter createorg.id null
                item tblnew
                show
                close
                select billlistap 0
                op closestatus
                op unclosestatus
                op disable
                """);
        assertTrue(out.contains("form: bd_tracknumber ADDNEW\nenable: trackstatus false\nenable: createorg true\n"
                + "value: id = 0\nvalue: number = \nvalue: description = \nvalue: createorg = ORG\n"), out);
        assertTrue(out.endsWith("closed: bd_tracknumber\nrow: 1 T001\nrow: 2 T002\nrow: 1 T001\nrow: 2 T002\nrow: 1 T001\nrow: 2 T002\n"), out);
    }

    @Test
    void aUserWithoutOrgsGetsNoOrgOptions() {
        // User 2 has no bos_user record in DATA, so the org enum comes out empty.
        String out = ScriptHost.run("user 2\n" + DATA);
        assertTrue(out.contains("panel: createorg.number enum []\n"), out);
    }
}
