/*
 * Tests the mds_dmtp edit form. The enable and disable buttons follow the record's enable value
 * and flip after each operation, and a new record takes the current org as its create org. Submit
 * checks the start and end dates against today and against each other. Entering a date clears the
 * dates that break those rules; today is accepted as a start but not as an end.
 */
package kd.bd.sbd.formplugin.mds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class PurDemandDefinitionPluginTest {
    /**
     * Record 1 is disabled and belongs to org 100000; record 2 is enabled.
     */
    private static final String DATA = """
            data bos_org [{"id":100000,"number":"ORG1","name":"总部"},{"id":100001,"number":"ORG2","name":"分部"}]
            data mds_dmtp [{"id":1,"number":"DT01","enable":"0","createorg":100000},{"id":2,"number":"DT02","enable":"1"}]
            """;

    @Test
    void showEnablesTheButtonThatChangesTheState() {
        String out = ScriptHost.run(DATA + "open mds_dmtp 1\nopen mds_dmtp 2\n");
        // A disabled record offers only enable, and an enabled record only disable.
        assertEquals("form: mds_dmtp EDIT 1\nenable: bar_enable true\nenable: bar_disable false\n"
                + "form: mds_dmtp EDIT 2\nenable: bar_enable false\nenable: bar_disable true\n", out);
    }

    @Test
    void newTakesTheCurrentOrgAsCreateOrg() {
        // A new record takes current org 100001, while record 1 keeps its stored org.
        String out = ScriptHost.run(DATA + "org 100001\nopen mds_dmtp\nshow\nopen mds_dmtp 1\nshow\n");
        assertTrue(out.contains("value: createorg = ORG2\n"), out);
        assertTrue(out.contains("value: createorg = ORG1\n"), out);
    }

    @Test
    void enableAndDisableFlipTheButtons() {
        String out = ScriptHost.run(DATA + "open mds_dmtp 1\nop enable\nop disable\n");
        // Enable flips both buttons one way, then disable flips them back.
        assertTrue(out.endsWith("enable: bar_enable false\nenable: bar_disable true\n"
                + "enable: bar_disable false\nenable: bar_enable true\n"), out);
    }

    @Test
    void submitChecksTheDatesAndCancels() {
        // Records 3 to 5 each break one rule: a past start, a past end, and an end before the
        // start. Only record 6 saves.
        String out = ScriptHost.run(DATA + """
                data mds_dmtp [{"id":3,"startdate":"2000-01-01"},{"id":4,"enddate":"2000-01-01"},{"id":5,"startdate":"2999-02-01","enddate":"2999-01-01"},{"id":6,"startdate":"2999-01-01","enddate":"2999-02-01"}]
                open mds_dmtp 3
                op submit
                open mds_dmtp 4
                op submit
                open mds_dmtp 5
                op submit
                open mds_dmtp 6
                op submit
                """);
        assertTrue(out.contains("error: 生效时间不能早于当前操作时间。\n"), out);
        assertTrue(out.contains("error: 失效时间不能早于或等于当前操作时间。\n"), out);
        assertTrue(out.contains("error: 失效时间必须晚于生效时间。\n"), out);
        // Exactly one saved line shows that the three failing submits stored nothing.
        assertEquals(1, out.split("saved:").length - 1, out);
        assertTrue(out.endsWith("saved: mds_dmtp 6 status B\n"), out);
    }

    @Test
    void enteringDatesClearsTheOnesThatBreakTheRules() {
        String out = ScriptHost.run(DATA + """
                open mds_dmtp
                set startdate 2000-01-01
                set enddate 2000-01-01
                set startdate 2999-01-10
                set enddate 2999-01-05
                set enddate 2999-02-01
                show
                set startdate 2999-03-01
                show
                """);
        // The past start and past end are cleared, and so is 2999-01-05 because it is before the
        // start; 2999-02-01 is kept.
        assertTrue(out.contains("value: startdate = 2999-01-10\nvalue: enddate = 2999-02-01\n"), out);
        // Moving the start to 2999-03-01 puts it after the kept end, so the end is cleared.
        assertTrue(out.contains("value: startdate = 2999-03-01\nvalue: enddate = \n"), out);
    }

    @Test
    void todayIsAValidStartButNoValidEnd() {
        String today = LocalDate.now().toString();
        // Record 3 ends today, so its submit is refused. On the new record, a start of today
        // stays, an end of today is cleared, and the submit then saves it as id 4.
        String out = ScriptHost.run(DATA + "data mds_dmtp {\"id\":3,\"enddate\":\"" + today + "\"}\nopen mds_dmtp 3\nop submit\n"
                + "open mds_dmtp\nset startdate " + today + "\nset enddate " + today + "\nshow\nop submit\n");
        assertTrue(out.contains("form: mds_dmtp EDIT 3\nenable: bar_enable false\nenable: bar_disable true\n"
                + "error: 失效时间不能早于或等于当前操作时间。\n"), out);
        assertTrue(out.contains("value: startdate = " + today + "\nvalue: enddate = \n"), out);
        assertTrue(out.endsWith("saved: mds_dmtp 4 status B\n"), out);
    }
}
