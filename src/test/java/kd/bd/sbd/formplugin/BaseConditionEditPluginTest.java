/*
 * Exercises the payment condition form on stored condition 1, which has basis A and rates 30 and
 * 70. The tests cover the due-date detail dialog, switching the basis, dropping rows of rate zero
 * on save, clearing the type name, and copying.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class BaseConditionEditPluginTest {
    private static final String DATA = """
            data bd_paycondition {"id":1,"number":"C01","basis":"A","entry":[{"rate":30},{"rate":70,"confirmtype":"B"}]}
            open bd_paycondition 1
            """;

    @Test
    void dueDateDetailReturnsItsTypeAndFieldsToTheRow() {
        String out = ScriptHost.run(DATA + """
                select entry 1
                click confirmtypename
                set confirmtype B
                set odmonth 1
                set odday 15
                click btnok
                click confirmtypename
                close
                show
                click confirmtypename
                """);
        // The first click on row 1 opens the dialog with empty detail, although the row already
        // has confirmtype B.
        assertTrue(out.contains("form: bd_conditionduedatedetail ADDNEW {CONFIRMTYPEDETAIL=}\n"), out);
        // This is the JSON the dialog returns: the chosen type, plus a DETAIL holding the entered
        // fields and a description built as "caption = value;" pairs.
        String data = "{\"CONFIRMTYPE\":\"B\",\"DETAIL\":{\"DATA\":{\"odmonth\":1,\"odday\":15},\"DESC\":\"顺延月数 = 1;顺延天数 = 15;\"}}";
        assertTrue(out.contains("row: entry[1] rate=70 amount=0 confirmtype=B confirmtypename=交易日后顺延"
                + " confirmtypedesc=顺延月数 = 1;顺延天数 = 15; confirmtypedata=" + data + "\n"), out);
        // After the dialog is closed without OK, the next click passes the stored JSON back into
        // it.
        assertTrue(out.endsWith("form: bd_conditionduedatedetail ADDNEW {CONFIRMTYPEDETAIL=" + data + "}\n"), out);
    }

    @Test
    void basisShowsItsColumnAndAChangeStartsOneEmptyRow() {
        String out = ScriptHost.run(DATA + "set basis B\nshow\n");
        // Basis A shows the rate column, and switching to B shows the amount column and hides
        // rate.
        assertTrue(out.contains("form: bd_paycondition EDIT 1\nvisible: rate true\nvisible: amount false\n"
                + "visible: amount true\nvisible: rate false\n"), out);
        // A basis change replaces all rows with a single empty row.
        assertTrue(out.contains("value: basis = B\nrow: entry[0] rate=0 amount=0 confirmtype= confirmtypename="
                + " confirmtypedesc= confirmtypedata=\nchanged: true"), out);
    }

    @Test
    void saveByRateDropsRowsOfRateZero() {
        String out = ScriptHost.run(DATA + "addrow entry\nset rate 0 0\nop save\nshow\n");
        // Row 0, set to rate 0, and the added row are both removed on save, so the 70 row becomes
        // entry[0].
        assertTrue(out.contains("value: basis = A\nrow: entry[0] rate=70 "), out);
        assertTrue(!out.contains("entry[1]"), out);
    }

    @Test
    void clearingTheTypeNameClearsTheDetailAndACopyIsUnchanged() {
        String out = ScriptHost.run(DATA + """
                set confirmtype C 0
                set confirmtypedesc x 0
                set confirmtypename null 0
                show
                copy bd_paycondition 1
                show
                """);
        // Clearing the type name also empties that row's type, description and data.
        assertTrue(out.contains("row: entry[0] rate=30 amount=0 confirmtype= confirmtypename= confirmtypedesc="
                + " confirmtypedata=\n"), out);
        // A copy opens as a new record with the model unchanged.
        assertTrue(out.contains("form: bd_paycondition ADDNEW\n") && out.endsWith("changed: false\n"), out);
    }
}
