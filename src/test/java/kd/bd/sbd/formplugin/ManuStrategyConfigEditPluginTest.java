/*
 * Checks the manufacturing-strategy configuration edit form in four ways: admin-only editing, the
 * field picker that needs the row's bill, how chosen fields are stored, and clearing those fields
 * when the bill changes. DATA opens a new record as administrator user 1 and adds two range rows.
 * It then selects row 0 and gives it two sub-entry rows, so later sub-entry commands act on row 0.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class ManuStrategyConfigEditPluginTest {
    private static final String DATA = """
            data bos_user [{"id":1,"number":"admin","admintype":"Administrator"},{"id":2,"number":"u2"}]
            data bos_entityobject [{"id":"im_purinbill","number":"im_purinbill"},{"id":"bd_material","number":"bd_material"}]
            user 1
            open bd_manustrconfig
            addrow entryentity
            addrow entryentity
            select entryentity 0
            addrow subentryentity
            addrow subentryentity
            """;

    @Test
    void onlyAdministratorsMayEdit() {
        // The admin's open prints only the form line. User 2 has no admintype, so on reopening
        // five toolbar items are hidden and flexpanelap is disabled.
        String out = ScriptHost.run(DATA + "user 2\nopen bd_manustrconfig\n");
        assertEquals("form: bd_manustrconfig ADDNEW\nform: bd_manustrconfig ADDNEW\n"
                + "visible: bar_new,bar_delete,bar_save,bar_disable,bar_more false\nenable: flexpanelap false\n", out);
    }

    @Test
    void theFieldPickerNeedsTheRowsBill() {
        // Row 1 has no bill, so clicking field gives a tip that names the row in 1-based form:
        // index 1 is reported as row 2.
        String out = ScriptHost.run(DATA + "select entryentity 1\nclick field 0\n");
        assertTrue(out.endsWith("tip: 请先填写“追溯范围”第2行“单据”\n"), out);
    }

    @Test
    void pickedFieldsAreStoredByTheirPathInTheBill() {
        // Sub-row 0 picks the header field billno, which is stored as is. Sub-row 1 picks
        // material.number, which is stored with the billentry prefix. The third picker is closed
        // without a value and changes nothing.
        String out = ScriptHost.run(DATA + """
                set billentity im_purinbill 0
                click field 0
                node tv_fields billno
                click btnok
                click field 1
                node tv_fields material.number
                click btnok
                click field 1
                close
                show
                """);
        // The field tree is passed to bd_selectfield as a treenodes JSON parameter.
        assertTrue(out.contains("form: bd_selectfield ADDNEW {treenodes={\"children\":[{\"children\":[{\"id\":\"billno\""), out);
        assertTrue(out.contains("node:   billentry 物料明细\nnode:     material 物料\n"), out);
        assertTrue(out.contains("row: entryentity[0].subentryentity[0] field=billno\n"
                + "row: entryentity[0].subentryentity[1] field=billentry.material.number\n"), out);
    }

    @Test
    void changingTheBillClearsTheFields() {
        // Changing row 0's bill from im_purinbill to bd_material empties both sub-row fields.
        String out = ScriptHost.run(DATA + """
                set billentity im_purinbill 0
                set field billno 0
                set field qty 1
                set billentity bd_material 0
                show
                """);
        assertTrue(out.contains("row: entryentity[0] domain= billentity=bd_material\n"
                + "row: entryentity[0].subentryentity[0] field=\nrow: entryentity[0].subentryentity[1] field=\n"), out);
    }
}
