/*
 * Tests the bd_manustrassign edit form through ScriptHost scripts that share one data set. The
 * filter grid filtergridap is enabled only while a demand source is set, and it takes its columns
 * from that source entity. It shows the stored filter_tag JSON as rows, is cleared when the source
 * changes, and comes back unchanged after a save and reopen. Adding assignment rows opens a
 * material-plan picker, and the picked plans are appended without duplicating one already in the
 * entry.
 */
package kd.bd.sbd.formplugin.manustrassign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class ManuStrAssignEditPluginTest {
    /**
     * Record 1 uses im_purinbill as its demand source and stores a one-row filter; record 2 has no
     * source. The doubled backslashes leave escaped quotes in the script, so filter_tag is stored
     * as a JSON string.
     */
    private static final String DATA = """
            data bos_entityobject [{"id":"im_purinbill","number":"im_purinbill"},{"id":"bd_manustrconfig","number":"bd_manustrconfig"}]
            data bd_material [{"id":1,"number":"M01","name":"螺钉"},{"id":2,"number":"M02","name":"螺母"},{"id":3,"number":"M03","name":"垫片"}]
            data mpdm_materialplan [{"id":11,"masterid":1},{"id":12,"masterid":2},{"id":13,"masterid":3}]
            data bd_manustrassign {"id":1,"number":"A01","demandsoure":"im_purinbill","filter_tag":"{\\"filterRow\\":[{\\"fieldName\\":\\"billno\\",\\"compareType\\":\\"67\\",\\"value\\":[{\\"value\\":\\"PI01\\"}]}]}",\
            "assignentry":[{"mateiralplanid":11,"materialplannumber":"M01","mateiralplanname":"螺钉","material":1}]}
            data bd_manustrassign {"id":2,"number":"A02"}
            """;
    /**
     * These are the expected grid columns for im_purinbill, shared by the opening and saving
     * tests.
     */
    private static final String PURINBILL_COLUMNS = "columns: filtergridap billno,biztime,material,material.number,"
            + "material.name,lotnumber,producedate,qty\n";

    @Test
    void openingSetsTheGridUpFromTheDemandSource() {
        String out = ScriptHost.run(DATA + "open bd_manustrassign 1\nopen bd_manustrassign 2\n");
        // Record 1's filter prints as field, compare type and values. Record 2 gets only a
        // disabled grid, with no columns or value line.
        assertEquals("form: bd_manustrassign EDIT 1\nenable: filtergridap true\n" + PURINBILL_COLUMNS
                + "value: filtergridap = [billno 67 [PI01]]\nform: bd_manustrassign EDIT 2\nenable: filtergridap false\n", out);
    }

    @Test
    void changingTheDemandSourceClearsTheConditionAndOffersItsFields() {
        // Switching to bd_manustrconfig and then to null clears the condition each time before the
        // grid is enabled or disabled.
        String out = ScriptHost.run(DATA + "open bd_manustrassign 1\nset demandsoure bd_manustrconfig\nset demandsoure null\n");
        // Only the switch to a non-null source prints a columns line; the null source leaves the
        // grid disabled with no columns.
        assertTrue(out.endsWith("value: filtergridap = []\nenable: filtergridap true\n"
                + "columns: filtergridap number,name,status,enable,domain,domain.number,domain.name,"
                + "billentity,billentity.number,billentity.name,field\n"
                + "value: filtergridap = []\nenable: filtergridap false\n"), out);
    }

    @Test
    void savingKeepsTheConditionAsJson() {
        // The condition is replaced with a material.number filter, saved, and the record is
        // reopened so the value is read back from storage.
        String out = ScriptHost.run(DATA + """
                open bd_manustrassign 1
                condition filtergridap {"filterRow":[{"fieldName":"material.number","compareType":"67","value":[{"value":"M02"}]}]}
                op save
                open bd_manustrassign 1
                """);
        assertTrue(out.endsWith("saved: bd_manustrassign 1\nform: bd_manustrassign EDIT 1\nenable: filtergridap true\n"
                + PURINBILL_COLUMNS + "value: filtergridap = [material.number 67 [M02]]\n"), out);
    }

    @Test
    void pickedMaterialPlansAreAddedOnce() {
        // op newassignentry opens the picker, return hands it plan ids 11 to 13, and show prints
        // the resulting entry rows.
        String out = ScriptHost.run(DATA + "open bd_manustrassign 1\nop newassignentry\nreturn [11,12,13]\nshow\n");
        // The picker lists all three plans and marks 11, which is already in the entry, as
        // checked.
        assertTrue(out.contains("form: mpdm_materialtreelistf7 mpdm_materialplan\nrow: 11 M01 螺钉\nrow: 12 M02 螺母\n"
                + "row: 13 M03 垫片\nchecked: 11\n"), out);
        // These three rows run straight into changed: true, so plan 11 is returned again but still
        // holds a single row. The material column shows the material number.
        assertTrue(out.contains("row: assignentry[0] mateiralplanid=11 materialplannumber=M01 mateiralplanname=螺钉 material=M01\n"
                + "row: assignentry[1] mateiralplanid=12 materialplannumber=M02 mateiralplanname=螺母 material=M02\n"
                + "row: assignentry[2] mateiralplanid=13 materialplannumber=M03 mateiralplanname=垫片 material=M03\n"
                + "changed: true\n"), out);
    }
}
