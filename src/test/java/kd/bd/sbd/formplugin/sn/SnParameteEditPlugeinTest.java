/*
 * Tests the bd_sndimension form over DATA, which holds three dimensions with snseq 1, 4 and 2. It
 * covers choosing relcolumn from a field tree, the sequence a new dimension gets, and the rule on
 * sncheckrange.
 */
package kd.bd.sbd.formplugin.sn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class SnParameteEditPlugeinTest {
    private static final String DATA = "data bd_sndimension [{\"id\":1,\"number\":\"SNUMBER\",\"snseq\":1},"
            + "{\"id\":2,\"number\":\"COLOR\",\"snseq\":4},{\"id\":3,\"number\":\"SIZE\",\"snseq\":2}]\n";

    @Test
    void relcolumnIsPickedAmongTheEntryFieldsOfTheSerialNumberRelation() {
        // Clicking relcolumn opens bd_selectfield with a tree of only the entryentity fields of
        // sbs_billsnrelation. OK returns the node key prefixed with entryentity, and a later pick
        // of lotnumber sets the field.
        String out = ScriptHost.run(DATA + "open bd_sndimension 2\nclick relcolumn\nnode tv_fields material.number\nclick btnok\n"
                + "click relcolumn\nclose\nclick relcolumn\nnode tv_fields lotnumber\nclick btnok\nshow\n");
        String tree = out.substring(out.indexOf("node: "), out.indexOf("return: "));
        assertTrue(tree.startsWith("node: sbs_billsnrelation 单据序列号关系\nnode:   entryentity 序列号\nnode:     material 物料\n"), tree);
        assertTrue(tree.endsWith("node:     lotnumber 批号\nnode:     qty 数量\n"), tree);
        for (String dropped : new String[] {"billhead", "invorg", "remark", "snmainfileid", "handlestatus"}) {
            assertFalse(tree.contains(" " + dropped + " "), tree);
        }
        assertTrue(out.contains("return: entryentity.material.number\nclosed: bd_selectfield\n"), out);
        assertTrue(out.contains("value: relcolumn = entryentity.lotnumber\n"), out);
    }

    @Test
    void aNewDimensionComesAfterTheHighestSequenceAndAStoredOneKeepsItsOwn() {
        // With no dimensions, a new one gets snseq 1. Over DATA the highest is 4, so the new one
        // gets 5 and saves as id 4, while stored SIZE keeps 2 and loads unchanged.
        String out = ScriptHost.run("open bd_sndimension\nshow\n" + DATA + "open bd_sndimension\nshow\nop save\nopen bd_sndimension 3\nshow\n");
        assertTrue(out.contains("value: snseq = 1\n"), out);
        assertTrue(out.contains("value: snseq = 5\n"), out);
        assertTrue(out.contains("saved: bd_sndimension 4\n"), out);
        assertTrue(out.endsWith("value: number = SIZE\nvalue: name = \nvalue: snseq = 2\nvalue: relcolumn = \nvalue: sncheckrange = \nchanged: false\n"), out);
    }

    @Test
    void checkingLotsNeedsTheMaterialChecked() {
        // sncheckrange 1,3 is refused with the tip and emptied, while 2,3 is kept.
        String out = ScriptHost.run(DATA + "open bd_sndimension 2\nset sncheckrange 1,3\nshow\nset sncheckrange 2,3\nshow\n");
        assertTrue(out.contains("tip: 选择批号必须先选择物料。\nvalue: id = 2\nvalue: number = COLOR\nvalue: name = \nvalue: snseq = 4\n"
                + "value: relcolumn = \nvalue: sncheckrange = \n"), out);
        assertTrue(out.contains("value: sncheckrange = 2,3\n"), out);
    }
}
