/*
 * Checks the sales operator-group list, which shows XSZ groups only. Opening a group through its
 * number link marks it in the sm_group cache, and deleting a marked group is refused until its
 * edit form is closed. Other operations and the name link do not trigger this check.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class OperatorGroupSMListPluginTest {
    @Test
    void aSalesGroupOpenedFromItsNumberCannotBeDeletedUntilItIsClosed() {
        // Group 5 is added so that two sales groups can be selected and deleted together.
        String out = ScriptHost.run(OperatorGroupBizListPluginTest.GROUPS + """
                data bd_operatorgroup {"id":5,"number":"G5","operatorgrouptype":"XSZ"}
                list bd_operatorgroup_sm
                link number 0
                user 2
                list bd_operatorgroup_sm
                link number 0
                close
                select billlistap 0 1
                item tbldel
                close
                close
                select billlistap 0 1
                item tbldel
                """);
        // A second user can open the same group by its number. Deleting rows 0 and 1 is refused
        // while the first user's form for group 2 is still open. After both forms and the extra
        // list are closed, the same delete removes both groups.
        assertEquals("""
                form: bos_list bd_operatorgroup
                filter: operatorgrouptype = XSZ
                row: 2 G2 \n\
                row: 5 G5 \n\
                form: bd_operatorgroup EDIT 2
                form: bos_list bd_operatorgroup
                filter: operatorgrouptype = XSZ
                row: 2 G2 \n\
                row: 5 G5 \n\
                form: bd_operatorgroup EDIT 2
                closed: bd_operatorgroup
                tip: 当前销售组正在编辑中，不允许删除
                closed: bos_list
                closed: bd_operatorgroup
                deleted: bd_operatorgroup 2
                deleted: bd_operatorgroup 5
                """, out);
    }

    @Test
    void onlyTheNumberLinkMarksAGroupAndOnlyDeleteIsChecked() {
        // The cache is read after the name link and after the number link, and the script then
        // disables a group and creates a new one.
        String out = ScriptHost.run(OperatorGroupBizListPluginTest.GROUPS + """
                list bd_operatorgroup_sm
                link name 0
                cache sm_group
                close
                link number 0
                cache sm_group
                list bd_operatorgroup_sm
                select billlistap 0
                op disable
                item tblnew
                """);
        // The name link leaves sm_group empty. The number link stores key 2_sm_group with value 1
        // for group 2.
        assertTrue(out.contains("form: bd_operatorgroup EDIT 2\nvalue: sm_group = {}\nclosed: bd_operatorgroup\n"
                + "form: bd_operatorgroup EDIT 2\nvalue: sm_group = {2_sm_group=1}\n"), out);
        // Disable and new run without any tip, and a new form opens.
        assertTrue(out.endsWith("row: 2 G2 \nform: bd_operatorgroup ADDNEW\n"), out);
    }
}
