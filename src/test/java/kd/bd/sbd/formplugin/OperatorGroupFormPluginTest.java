/*
 * Checks the operator-group form's entry rows. Each operator's department and position come from
 * that user's first entry row. An operator whose row is referred to by a customer's salesman can
 * be neither re-picked nor deleted, and refusals name the business object and field that hold the
 * reference.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class OperatorGroupFormPluginTest {
    // Row 11 (张三) is the salesman of a customer; row 12 (李四) is referred to by nothing.
    private static final String DATA = """
            data bos_org [{"id":10,"number":"D01","name":"销售部"},{"id":11,"number":"D02","name":"采购部"}]
            data bos_user [{"id":2,"number":"U2","name":"张三","entryentity":[{"dpt":10,"position":"经理"}]},{"id":3,"number":"U3","name":"李四","entryentity":[{"dpt":11,"position":"专员"},{"dpt":10,"position":"助理"}]},{"id":4,"number":"U4","name":"王五"}]
            data bd_operatorgroup {"id":1,"number":"G1","entryentity":[{"id":11,"operator":2,"operatorname":"张三"},{"id":12,"operator":3,"dpt":10}]}
            data bd_operator [{"id":11},{"id":12}]
            data bd_customer {"id":1,"number":"C01","salesman":11}
            open bd_operatorgroup 1
            """;

    /**
     * Opening fills dpt and position for every row. Row 1 stored dpt 10, yet it shows D02 and the
     * matching position, because its user's first entry is department 11.
     */
    @Test
    void openingAGroupShowsEachOperatorsDepartmentAndPosition() {
        String out = ScriptHost.run(DATA + "show\n");
        assertTrue(out.endsWith("row: entryentity[0] operator=U2 invalid=false operatornumber= operatorname=张三 dpt=D01 position=经理\n"
                + "row: entryentity[1] operator=U3 invalid=false operatornumber= operatorname= dpt=D02 position=专员\nchanged: false\n"), out);
    }

    @Test
    void aReferencedOperatorCanNeitherBeRepickedNorDeleted() {
        // The script opens the F7 on row 0, deletes rows 1 and 0 together, and sets a new user on
        // row 0.
        String out = ScriptHost.run(DATA + """
                f7 operator 0
                select entryentity 1 0
                op deleteentry
                set operator 4 0
                """);
        // Row 0's F7 is cancelled with a tip, and the two-row delete is refused because row 0 is
        // referenced. Setting user 4 directly raises an error that names the new user.
        assertEquals("""
                form: bd_operatorgroup EDIT 1
                tip: 张三：存在引用不能修改业务员：[客户]的字段[销售员]引用了此资料数据。
                cancel: f7 operator
                tip: 张三：存在引用不能删除业务员：[客户]的字段[销售员]引用了此资料数据。
                error: 王五：存在引用不能修改业务员：[客户]的字段[销售员]引用了此资料数据。
                """, out);
    }

    @Test
    void anUnreferencedOrNewRowTakesTheOperatorsDepartmentAndPosition() {
        // Row 1 is unreferenced, so its F7 opens and lists every user. Setting user 2 fills D01
        // and its position. After row 1 is deleted and a row is added, user 3 again brings its
        // first department. Setting null clears dpt and position and marks the form changed.
        String out = ScriptHost.run(DATA + """
                f7 operator 1
                set operator 2 1
                show
                select entryentity 1
                op deleteentry
                addrow entryentity
                set operator 3 1
                show
                set operator null 1
                show
                """);
        assertTrue(out.contains("form: bos_listf7 bos_user\nrow: 2 U2 张三\nrow: 3 U3 李四\nrow: 4 U4 王五\nvalue: id = 1"), out);
        assertTrue(out.contains("row: entryentity[1] operator=U2 invalid=false operatornumber= operatorname= dpt=D01 position=经理\n"), out);
        assertTrue(out.contains("row: entryentity[1] operator=U3 invalid=false operatornumber= operatorname= dpt=D02 position=专员\n"), out);
        assertTrue(out.endsWith("row: entryentity[1] operator= invalid=false operatornumber= operatorname= dpt= position=\nchanged: true\n"), out);
    }
}
