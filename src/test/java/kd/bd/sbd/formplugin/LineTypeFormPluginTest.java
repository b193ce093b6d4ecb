/*
 * Checks that the line-type form fills its entry with the biz types that use it, and fills it
 * again on save. The data comes from SQL tables, not from the data records. T_BD_LINETYPEENTRY
 * links each biz type id to a line type, T_BD_BIZTYPE gives the biz-type number, and the zh_CN row
 * of T_BD_BIZTYPE_L gives its name.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LineTypeFormPluginTest {
    /**
     * Line type 1 is linked to biz types 11 (number 120) and 12 (number 110). No row links line
     * type 3, because 13 points at line type 2.
     */
    private static final String DATA = """
            sql basedata INSERT INTO T_BD_BIZTYPE VALUES (11, '120'), (12, '110'), (13, '130')
            sql basedata INSERT INTO T_BD_BIZTYPE_L VALUES (1, 11, 'zh_CN', '费用类'), (2, 11, 'en_US', 'Expense'), (3, 12, 'zh_CN', '物料类'), (4, 13, 'zh_CN', '资产类')
            sql basedata INSERT INTO T_BD_LINETYPEENTRY VALUES (1, 11, 1), (2, 12, 1), (3, 13, 2)
            data bd_linetype [{"id":1,"number":"L01","name":"物料"},{"id":3,"number":"L03","name":"资产","entryentity":[{"biztypenumber":"X","biztypename":"旧"}]}]
            """;

    @Test
    void openingListsTheBizTypesThatUseIt() {
        String out = ScriptHost.run(DATA + "open bd_linetype 1\nshow\nopen bd_linetype 3\nshow\n");
        // Rows are ordered by biz-type number, so 110 comes before 120 even though 120 has the
        // lower id 11. The en_US name of 11 is ignored. Line type 3 has no links and keeps its
        // stored row X.
        assertEquals("""
                form: bd_linetype EDIT 1
                value: id = 1
                value: number = L01
                value: name = 物料
                row: entryentity[0] biztypenumber=110 biztypename=物料类
                row: entryentity[1] biztypenumber=120 biztypename=费用类
                changed: false
                form: bd_linetype EDIT 3
                value: id = 3
                value: number = L03
                value: name = 资产
                row: entryentity[0] biztypenumber=X biztypename=旧
                changed: false
                """, out);
    }

    @Test
    void savingListsThemAgain() {
        // The link from 13 to line type 1 is inserted after the form opened, so row 130 can only
        // appear because save rebuilds the entry, and changed is still false after the save.
        String out = ScriptHost.run(DATA + "open bd_linetype 1\n"
                + "sql basedata INSERT INTO T_BD_LINETYPEENTRY VALUES (4, 13, 1)\nop save\nshow\n");
        assertTrue(out.contains("[1] biztypenumber=120 biztypename=费用类\nrow: entryentity[2] biztypenumber=130 "
                + "biztypename=资产类\nchanged: false"), out);
    }
}
