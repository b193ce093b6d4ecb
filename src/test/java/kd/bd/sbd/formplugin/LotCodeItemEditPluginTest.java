/*
 * Drives the lot-code-item form, whose entry rows each name an applicable bill (appbill) and a
 * field of that bill chosen from a bd_selectfield tree. BILLS opens a new record with type A and
 * one row, which prints the hidden page panel. The tests cover five behaviours: the caption, field
 * id and entry id that a pick writes; what must be set before the picker opens; the bill F7
 * filter; resetting rows when the type or bill changes; and the page panel after save.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LotCodeItemEditPluginTest {
    /**
     * Package-visible seed. User 1 has number u1, and u1 later shows as the modifier.
     */
    static final String BILLS = """
            data bos_user {"id":1,"number":"u1","name":"张三"}
            data bos_entityobject [{"id":"im_purinbill","number":"im_purinbill","name":"采购入库单"},\
            {"id":"im_saloutbill","number":"im_saloutbill","name":"销售出库单"},{"id":"im_otherinbill","number":"im_otherinbill","name":"其他入库单"}]
            open bd_lotcodeitem
            set type A
            """;

    @Test
    void aFieldPickedFromTheBillsTreeGivesItsIdEntryAndCaption() {
        // Row 0 double-clicks material.modelnum, which returns and closes the picker in one step.
        // Row 1 selects billno and confirms with btnok.
        String out = ScriptHost.run(BILLS + """
                set appbill im_purinbill 0
                click billfieldname
                dblnode tv_fields material.modelnum
                addrow entryentity
                set appbill im_purinbill 1
                click billfieldname
                node tv_fields billno
                click btnok
                show
                """);
        // The tree nests the billentry entry, then material, then the material's fields. The
        // returned value puts the entry id in front, giving billentry.material.modelnum.
        assertTrue(out.contains("node:   billentry 物料明细\nnode:     material 物料\nnode:       material.modelnum 规格型号\n"
                + "node:     lotnumber 批号\nreturn: billentry.material.modelnum\nclosed: bd_selectfield\n"), out);
        // Row 0 splits the return into the caption path, the field id without the entry, and the
        // entry id billentry. The header field billno leaves entryentityid empty.
        assertTrue(out.contains("row: entryentity[0] appbill=im_purinbill billfieldname=物料.规格型号 billfieldid=material.modelnum "
                + "entryentityid=billentry\nrow: entryentity[1] appbill=im_purinbill billfieldname=单据编号 billfieldid=billno entryentityid=\n"), out);
    }

    @Test
    void thePickerNeedsTheBillOfTheRowAndATypeAndClosingItChangesNothing() {
        // The first click has no bill on row 0, so it gives the bill tip. After the bill is set
        // but the type is null, the click gives the type tip. Only with type B does the picker
        // open, and closing it leaves row 0's field columns blank.
        String out = ScriptHost.run(BILLS + """
                click billfieldname
                set appbill im_purinbill 0
                set type null
                addrow entryentity
                set appbill im_purinbill 0
                click billfieldname
                set type B
                set appbill im_purinbill 0
                click billfieldname
                close
                show
                """);
        // These escaped strings are the two tips, in order, ahead of the picker form line.
        assertTrue(out.contains("visible: pagepanel false\ntip: \u8bf7\u5148\u9009\u62e9\u9002\u7528\u5355\u636e\u3002\ntip: \u8bf7\u5148\u9009\u62e9\u5c5e\u6027\u7c7b\u578b\u3002\nform: bd_selectfield"), out);
        // close prints only the closed line, and the show dump follows it directly.
        assertTrue(out.contains("closed: bd_selectfield\nvalue: id = 0"), out);
        assertTrue(out.contains("row: entryentity[0] appbill=im_purinbill billfieldname= billfieldid= entryentityid=\nchanged"), out);
    }

    @Test
    void f7OfTheBillLeavesOutTheBillsOnRows() {
        String out = ScriptHost.run(BILLS + """
                set appbill im_purinbill 0
                addrow entryentity
                f7 appbill 1
                """);
        // The F7 on row 1 filters by bill number, not id, and leaves out the bill already on row
        // 0.
        assertTrue(out.endsWith("form: bos_listf7 bos_entityobject\nfilter: number not in (im_purinbill)\n"
                + "row: im_saloutbill im_saloutbill 销售出库单\nrow: im_otherinbill im_otherinbill 其他入库单\n"), out);
    }

    @Test
    void typeRecreatesTheRowsAnotherBillClearsTheFieldAndTheLastRowStays() {
        // A field is set on row 0, and then row 0's bill changes to im_saloutbill. Deleting rows 0
        // and 1 and then setting type D follow.
        String out = ScriptHost.run(BILLS + """
                set appbill im_purinbill 0
                set billfieldname 批号 0
                set appbill im_saloutbill 0
                addrow entryentity
                show
                delrow entryentity 0 1
                show
                set type D
                show
                """);
        // Changing the bill empties row 0's caption, field id and entry id.
        assertTrue(out.contains("row: entryentity[0] appbill=im_saloutbill billfieldname= billfieldid= entryentityid=\n"
                + "row: entryentity[1] appbill= billfieldname= billfieldid= entryentityid=\nchanged"), out);
        // Deleting both rows still leaves one blank row.
        assertTrue(out.contains("value: type = A\nvalue: modifier = \nrow: entryentity[0] appbill= billfieldname= billfieldid= "
                + "entryentityid=\nchanged"), out);
        // After type D the dump has no entry rows, and changed is true.
        assertTrue(out.endsWith("value: type = D\nvalue: modifier = \nchanged: true\n"), out);
    }

    @Test
    void thePagePanelShowsOnceSavedAndACopyIsUnchanged() {
        // Save prints the panel turning visible. The copy of record 1 has id 0, keeps type A and
        // modifier u1, holds a blank row and is reported unchanged.
        String out = ScriptHost.run(BILLS + "op save\ncopy bd_lotcodeitem 1\nshow\n");
        assertEquals("form: bd_lotcodeitem ADDNEW\nvisible: pagepanel false\nsaved: bd_lotcodeitem 1\nvisible: pagepanel true\n"
                + "form: bd_lotcodeitem ADDNEW\nvalue: id = 0\nvalue: number = \nvalue: name = \nvalue: type = A\nvalue: modifier = u1\n"
                + "row: entryentity[0] appbill= billfieldname= billfieldid= entryentityid=\nchanged: false\n", out);
    }
}
