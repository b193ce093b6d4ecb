/*
 * Exercises the bd_configcodeattr form through ScriptHost scripts and checks substrings of the
 * printed transcript. It covers picking a row's value and source fields from field-tree pickers,
 * matching a source field against the attribute type, refilling captions when a stored record
 * opens, the save and modify rules, which attribute types allow rows, and the filter of the
 * source-object list. Every script starts with OBJECTS so the three entity objects exist. A cell
 * command opens a picker, and the return line after it answers that picker.
 */
package kd.bd.sbd.formplugin.pdm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class ConfigCodeAttrPluginTest {
    /**
     * Two basedata models and one bill model; the trailing newline ends the data command so the
     * appended script starts on a line of its own.
     */
    private static final String OBJECTS = "data bos_entityobject ["
            + "{\"id\":\"pdm_productconfig\",\"number\":\"pdm_productconfig\",\"name\":\"产品配置\",\"modeltype\":\"BaseFormModel\"},"
            + "{\"id\":\"im_purinbill\",\"number\":\"im_purinbill\",\"name\":\"采购入库单\",\"modeltype\":\"BillFormModel\"},"
            + "{\"id\":\"bd_material\",\"number\":\"bd_material\",\"name\":\"物料\",\"modeltype\":\"BaseFormModel\"}]\n";

    @Test
    void valueFieldOfABillIsPickedFromItsFieldTree() {
        // The first valuefield click comes before any source object is set, so it must be refused;
        // the second, after the purchase bill is chosen, opens the tree, and the return line picks
        // biztime.
        String out = ScriptHost.run(OBJECTS + """
                open bd_configcodeattr
                set attrtype B
                addrow entryentity
                cell entryentity 0 valuefield
                set sourceobject im_purinbill 0
                cell entryentity 0 valuefield
                return "biztime"
                show
                """);
        // The tip numbers rows from 1 while the script addresses row 0, and the refused click also
        // disables three cells of that row.
        assertTrue(out.contains("tip: 取值来源第“1”行请先选择来源对象。\nenable: sourcefield[0] false\n"
                + "enable: sourcefieldshow[0] false\nenable: valueobject[0] false\n"), out);
        // a date attribute offers the date fields only, and the primary key
        assertTrue(out.contains("form: botp_selectfield ADDNEW {treenodes={\"children\":[{\"children\":["
                + "{\"id\":\"id\",\"isOpened\":false,\"parentid\":\"billhead\",\"text\":\"id\"},"
                + "{\"id\":\"biztime\",\"isOpened\":false,\"parentid\":\"billhead\",\"text\":\"业务日期\"}],"
                + "\"id\":\"billhead\",\"isOpened\":false,\"parentid\":\"im_purinbill\",\"text\":\"单据头\"},"
                + "{\"children\":[{\"id\":\"producedate\","), out);
        // For a bill the value object copies the source object and the source field stays empty;
        // the caption joins the object name and the field caption with a dot.
        assertTrue(out.contains("row: entryentity[0] sourceobject=im_purinbill sourcefield= sourcefieldshow= "
                + "valueobject=im_purinbill valuefield=biztime valuefieldshow=采购入库单.业务日期"), out);
    }

    @Test
    void sourceFieldOfAProductConfigurationLeadsToTheFieldsOfItsBasedata() {
        String out = ScriptHost.run(OBJECTS + """
                open bd_configcodeattr
                addrow entryentity
                set sourceobject pdm_productconfig 0
                cell entryentity 0 sourcefield
                return "material"
                cell entryentity 0 valuefield
                return "modelnum"
                show
                """);
        // the basedata field is a leaf of the source tree; its fields are the value tree
        assertTrue(out.contains("{\"id\":\"material\",\"isOpened\":false,\"parentid\":\"billhead\",\"text\":\"物料\"}"), out);
        // The value tree is rooted at the chosen basedata field, already opened, with an empty
        // parent id, and lists that basedata's fields.
        assertTrue(out.contains("form: botp_selectfield ADDNEW {treenodes={\"children\":["
                + "{\"id\":\"number\",\"isOpened\":false,\"parentid\":\"material\",\"text\":\"编码\"},"
                + "{\"id\":\"modelnum\",\"isOpened\":false,\"parentid\":\"material\",\"text\":\"规格型号\"}],"
                + "\"id\":\"material\",\"isOpened\":true,\"parentid\":\"\",\"text\":\"物料\"}}"), out);
        // The source caption carries the object name but the value caption is the bare field
        // caption, and the value object becomes the basedata behind the source field.
        assertTrue(out.contains("row: entryentity[0] sourceobject=pdm_productconfig sourcefield=material "
                + "sourcefieldshow=产品配置.物料 valueobject=bd_material valuefield=modelnum valuefieldshow=规格型号"), out);
    }

    @Test
    void sourceFieldIsCheckedAgainstTheAttributeType() {
        String out = ScriptHost.run(OBJECTS + """
                open bd_configcodeattr
                addrow entryentity
                set sourceobject pdm_productconfig 0
                cell entryentity 0 sourcefield
                return "configdate"
                show
                cell entryentity 0 sourcefield
                return "number"
                show
                set attrtype C
                cell entryentity 0 sourcefield
                return "entryentity"
                show
                """);
        // Raised by the configdate pick under the form's initial attribute type; after it, the row
        // is left with all its field cells empty.
        assertTrue(out.contains("tip: 第“1”行来源字段类型与属性类型不匹配，重新选择。\n"), out);
        assertTrue(out.contains("row: entryentity[0] sourceobject=pdm_productconfig sourcefield= sourcefieldshow= "
                + "valueobject= valuefield= valuefieldshow=\n"), out);
        // A plain field of the product configuration is accepted and copied as the value field
        // with the same caption, while the value object stays empty.
        assertTrue(out.contains("row: entryentity[0] sourceobject=pdm_productconfig sourcefield=number "
                + "sourcefieldshow=产品配置.编码 valueobject= valuefield=number valuefieldshow=产品配置.编码\n"), out);
        // After the attribute type is switched to C, the entry itself is accepted as a source
        // field and copied in the same way.
        assertTrue(out.contains("row: entryentity[0] sourceobject=pdm_productconfig sourcefield=entryentity "
                + "sourcefieldshow=产品配置.配置明细 valueobject= valuefield=entryentity valuefieldshow=产品配置.配置明细\n"), out);
    }

    @Test
    void openFillsMissingCaptionsAndBuildsTheValueTreeAgain() {
        // Row 0 is stored without captions and row 1 with a value caption of its own, so the test
        // shows whether opening recomputes captions or keeps them.
        String out = ScriptHost.run(OBJECTS + """
                data bd_configcodeattr {"id":5,"number":"ATTR05","status":"A","attrtype":"A","entryentity":[{"sourceobject":"pdm_productconfig","sourcefield":"material","valueobject":"bd_material","valuefield":"number"},{"sourceobject":"im_purinbill","valueobject":"im_purinbill","valuefield":"billno","valuefieldshow":"单号"}]}
                open bd_configcodeattr 5
                show
                cell entryentity 0 valuefield
                close
                set sourceobject null 0
                show
                """);
        // Row 0 gets both captions derived from its objects, while row 1 keeps its stored caption
        // and its empty source field.
        assertTrue(out.contains("row: entryentity[0] sourceobject=pdm_productconfig sourcefield=material sourcefieldshow=产品配置.物料 "
                + "valueobject=bd_material valuefield=number valuefieldshow=编码\n"
                + "row: entryentity[1] sourceobject=im_purinbill sourcefield= sourcefieldshow= valueobject=im_purinbill "
                + "valuefield=billno valuefieldshow=单号\n"), out);
        // Clicking the value field of a reopened row rebuilds the tree from its stored source
        // field, here the fields of bd_material.
        assertTrue(out.contains("form: botp_selectfield ADDNEW {treenodes={\"children\":[{\"id\":\"number\","), out);
        // Clearing the source object empties every other cell of that row.
        assertTrue(out.contains("row: entryentity[0] sourceobject= sourcefield= sourcefieldshow= valueobject= valuefield= valuefieldshow=\n"), out);
    }

    @Test
    void saveNeedsRowsForTextDateAndRowTypesAndMarksTheAttributeUsed() {
        // The first save has no rows and is refused, and the second has one row and succeeds.
        // After that, the row is clicked and the record is put back to modify.
        String out = ScriptHost.run(OBJECTS + """
                open bd_configcodeattr
                set number ATTR01
                op save
                addrow entryentity
                set sourceobject im_purinbill 0
                op save
                show
                cell entryentity 0 valuefield
                op modify
                show
                """);
        assertTrue(out.contains("tip: 属性类型为文本/日期/行号，取值来源分录必须有分录行。\n"), out);
        // A single successful save prints two saved lines for id 1 and leaves the status at C.
        assertTrue(out.contains("saved: bd_configcodeattr 1\nsaved: bd_configcodeattr 1\n"
                + "value: id = 1\nvalue: number = ATTR01\nvalue: name = \nvalue: status = C\n"), out);
        // Modify returns the status to A without marking the form changed.
        assertTrue(out.contains("changed: false\nvalue: id = 1\nvalue: number = ATTR01\nvalue: name = \nvalue: status = A\n"), out);
        // a used attribute opens no picker
        assertFalse(out.contains("botp_selectfield"), out);
    }

    @Test
    void aSaveThatFailsItsChecksLeavesTheAttributeUnused() {
        // Clearing the attribute type adds its own required error to the number error. Type D
        // needs no rows, so the second save fails only on the number.
        String out = ScriptHost.run(OBJECTS + """
                open bd_configcodeattr
                set attrtype null
                op save
                set attrtype D
                op save
                show
                """);
        // Neither failed save assigns an id or moves the status away from A.
        assertTrue(out.startsWith("form: bd_configcodeattr ADDNEW\nerror: 编码 必须录入。\nerror: 属性类型 必须录入。\n"
                + "error: 编码 必须录入。\nvalue: id = 0\nvalue: number = \nvalue: name = \nvalue: status = A\n"), out);
    }

    @Test
    void constantAndSerialTypesTakeNoRows() {
        // The first newentry is allowed under the initial type; after the switch to D, the second
        // is refused.
        String out = ScriptHost.run(OBJECTS + """
                open bd_configcodeattr
                op newentry
                set sourceobject im_purinbill 0
                set attrtype D
                op newentry
                show
                """);
        assertTrue(out.contains("tip: 属性类型为常量/流水号，无法新增行。\n"), out);
        // No row is listed at all, so switching to type D also removed the row added earlier.
        assertFalse(out.contains("row: entryentity"), out);
    }

    @Test
    void sourceObjectListLeavesOutTheObjectsOfTheRows() {
        // Row 0 takes the purchase bill, and the list opened for row 1 must leave that object out.
        String out = ScriptHost.run(OBJECTS + """
                open bd_configcodeattr
                addrow entryentity
                set sourceobject im_purinbill 0
                addrow entryentity
                f7 sourceobject 1
                """);
        assertTrue(out.contains("form: bos_listf7 bos_entityobject\nfilter: id not in (im_purinbill)\n"
                + "row: pdm_productconfig pdm_productconfig 产品配置\nrow: bd_material bd_material 物料\n"), out);
    }
}
