/*
 * Tests the mds_dmtp list through ScriptHost. The list shows rows in descending id order and hides
 * the barsynchisdata button until the ctrl+alt+o hot key is pressed. Submit checks the dates of
 * the selected rows, and opening the list disables audited rows whose end date has passed. The
 * sync button copies history from the scm tables into the sys tables and leaves sys untouched if
 * the copy fails.
 */
package kd.bd.sbd.formplugin.mds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class PurDemandDefinitionListPluginTest {
    private static final String ROWS = """
            data mds_dmtp [{"id":1,"number":"DT01","name":"过期","startdate":"2000-01-01","createtime":"2020-01-01"},{"id":2,"number":"DT02","name":"远期","startdate":"2999-01-01","enddate":"2999-02-01","createtime":"2021-01-01"},{"id":3,"number":"DT03","name":"倒置","startdate":"2999-03-01","enddate":"2999-02-01","createtime":"2022-01-01"},{"id":4,"number":"DT04","name":"已失效","enddate":"2000-02-01","createtime":"2023-01-01"}]
            """;
    /**
     * Seeds scm history rows 11 and 12 and sys rows 11 and 13. It then opens the list and presses
     * key codes 17, 18 and 79, which are ctrl, alt and O, to show the sync button.
     */
    private static final String HISTORY = """
            sql scm insert into t_mds_dmtp (fid, fnumber, fstatus, fenable, fcreateorgid, fenddate) values (11, 'H01', 'C', '1', 100000, '2999-01-01'), (12, 'H02', 'C', '0', 100001, '2000-01-01')
            sql scm insert into t_mds_dmtp_l (fpkid, fid, flocaleid, fname) values ('a', 11, 'zh_CN', '历史一'), ('b', 12, 'zh_CN', '历史二')
            sql sys insert into t_bd_dmtp (fid, fnumber, fstatus, fenable) values (11, 'OLD', 'A', '1'), (13, 'KEEP', 'C', '1')
            sql sys insert into t_bd_dmtp_l (fpkid, fid, flocaleid, fname) values ('x', 11, 'zh_CN', '旧名'), ('y', 13, 'zh_CN', '保留')
            list mds_dmtp
            key shortCuts [17,18,79]
            """;
    /**
     * Reads back the sys header, name and use-org tables in a fixed order so the expected rows can
     * be compared.
     */
    private static final String SYS = """
            sql sys select fid, fnumber, fstatus, fenable, fcreateorgid, fenddate from t_bd_dmtp order by fid
            sql sys select fpkid, fid, fname from t_bd_dmtp_l order by fpkid
            sql sys select fdataid, fuseorgid from t_bd_dmtp_u order by fdataid
            """;

    @Test
    void showHidesTheSyncButtonNewestFirstAndSetsTheHotKey() {
        String out = ScriptHost.run(ROWS + "list mds_dmtp\n");
        // The rows come out as 4, 3, 2, 1, so the list index used by the submit test maps index 0
        // to DT04 and index 3 to DT01.
        assertEquals("form: bos_list mds_dmtp\nrow: 4 DT04 已失效\nrow: 3 DT03 倒置\nrow: 2 DT02 远期\nrow: 1 DT01 过期\n"
                + "visible: barsynchisdata false\naction: setShortCuts [[{\"shortCuts\":\"ctrl+alt+o\",\"type\":\"keyDown\"}]]\n", out);
    }

    @Test
    void hotKeyShowsTheSyncButton() {
        // Clicking the hidden button throws. Key 80 does not match the hot key, so only the 79
        // press shows the button.
        String out = ScriptHost.run("list mds_dmtp\nitem barsynchisdata\nkey shortCuts [17,18,80]\nkey shortCuts [17,18,79]\n");
        assertTrue(out.endsWith("exception: java.lang.IllegalStateException: toolbar item barsynchisdata is hidden\n"
                + "visible: barsynchisdata true\n"), out);
    }

    @Test
    void submitChecksTheDatesOfTheSelectedRows() {
        String out = ScriptHost.run(ROWS + """
                list mds_dmtp
                select billlistap 3
                op submit
                select billlistap 0 2
                op submit
                select billlistap 1
                op submit
                select billlistap 2
                op submit
                """);
        // Index 3 is DT01, whose start date is in the past. Indexes 0 and 2 give DT04's past end
        // date, and that one bad row stops DT02 from saving too. Index 1 is DT03, whose end is
        // before its start. Index 2 alone then saves DT02 with status B.
        assertTrue(out.endsWith("error: 生效时间不能早于当前操作时间。\nerror: 失效时间不能早于当前操作时间。\n"
                + "error: 失效时间必须晚于生效时间。\nsaved: mds_dmtp 2 status B\n"), out);
    }

    @Test
    void openingTheListDisablesAuditedRowsThatEndedBeforeToday() {
        String out = ScriptHost.run("""
                sql sys insert into t_bd_dmtp (fid, fstatus, fenable, fenddate) values (1, 'C', '1', '2000-01-01'), (2, 'C', '1', '2999-01-01'), (3, 'A', '1', '2000-01-01'), (4, 'C', '1', CURRENT_DATE)
                list mds_dmtp
                sql sbd select fid, fenable from t_bd_dmtp order by fid
                """);
        // Only row 1 is disabled: row 2 ends in the future, row 3 is not audited, and row 4 ends
        // today, which is not before today.
        assertTrue(out.endsWith("row: 1 0\nrow: 2 1\nrow: 3 1\nrow: 4 1\n"), out);
    }

    @Test
    void syncCopiesTheHistoryFromScmToSys() {
        String out = ScriptHost.run(HISTORY + "item barsynchisdata\n" + SYS);
        // Sys row 11 is replaced by its scm version and row 13 is kept. Name row x gives way to a
        // and b, and each copied row gets a use-org row from its create org.
        assertTrue(out.endsWith("success: 同步历史数据成功。\n"
                + "row: 11 H01 C 1 100000 2999-01-01\nrow: 12 H02 C 0 100001 2000-01-01\nrow: 13 KEEP C 1 null null\n"
                + "row: a 11 历史一\nrow: b 12 历史二\nrow: y 13 保留\n"
                + "row: 11 100000\nrow: 12 100001\n"), out);
    }

    @Test
    void syncWithoutHistoryLeavesSysAlone() {
        String out = ScriptHost.run("sql sys insert into t_bd_dmtp (fid, fnumber) values (13, 'KEEP')\nlist mds_dmtp\n"
                + "key shortCuts [17,18,79]\nitem barsynchisdata\nsql sys select fid, fnumber from t_bd_dmtp\n");
        // With empty scm tables the sync still reports success and sys keeps its own row.
        assertTrue(out.endsWith("visible: barsynchisdata true\nsuccess: 同步历史数据成功。\nrow: 13 KEEP\n"), out);
    }

    @Test
    void syncThatFailsRollsBackAndShowsTheError() {
        String out = ScriptHost.run(HISTORY + """
                sql scm insert into t_mds_dmtp (fid, fnumber, fstatus, fenable) values (14, 'H04', 'C', '1')
                item barsynchisdata
                """ + SYS);
        // Adding scm row 14 makes the sync fail. Sys still holds OLD and its old name, so no part
        // of the copy is left behind.
        assertTrue(out.endsWith("error: 需求类型升级历史数据出现异常，请查看日志分析。\n"
                + "row: 11 OLD A 1 null null\nrow: 13 KEEP C 1 null null\nrow: x 11 旧名\nrow: y 13 保留\n"), out);
    }
}
