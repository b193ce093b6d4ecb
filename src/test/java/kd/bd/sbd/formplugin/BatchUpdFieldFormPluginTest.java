/*
 * Runs the batch field update dialog from the material purchase and sales info lists, using those
 * tests' fixtures. It checks which value editor appears for each kind of field, what the unit
 * picker offers, the tips for missing input, and the records written.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class BatchUpdFieldFormPluginTest {
    @Test
    void theChosenUnitIsOfferedAmongTheUnitsOfEverySelectedMaterialAndWrittenIntoTheSelectedRecords() {
        // Selected rows 0 and 1 turn out to be info records 7 and 8, as the saved lines show.
        String out = ScriptHost.run(MaterialPurInfoListPluginTest.INFOS + """
                list bd_materialpurchaseinfo
                select billlistap 0 1
                item bar_batchupdate
                set mtpurinfocombofield purchasepriceunit
                f7 updatevaluef7
                set updatevaluef7 1
                click btnok
                open bd_materialpurchaseinfo 8
                show
                """);
        // A unit field shows the required picker and hides the combo and number editors. The
        // picker offers only unit 1, and both selected records are saved and counted in the
        // success message.
        assertTrue(out.contains("visible: updatevaluef7 true\nvisible: updatevaluecombo false\nvisible: updatevaluenum false\n"
                + "mustinput: updatevaluef7 true\nform: bos_listf7 bd_measureunits\nfilter: id in (1)\nrow: 1 PCS 个\n"
                + "saved: bd_materialpurchaseinfo 7\nsaved: bd_materialpurchaseinfo 8\nsuccess: 批量修改成功，共2条。\n"
                + "closed: bd_batchupdfield\n"), out);
        // Reopened record 8 shows PCS both in the updated price unit and in purchaseunit.
        assertTrue(out.contains("value: purchaseunit = PCS\n") && out.contains("value: purchasepriceunit = PCS\n"), out);
    }

    @Test
    void nothingIsWrittenWithoutAFieldOrAValue() {
        String out = ScriptHost.run(MaterialPurInfoListPluginTest.INFOS + """
                list bd_materialpurchaseinfo
                select billlistap 2
                item bar_batchupdate
                click btnok
                set mtpurinfocombofield receivedayup
                click btnok
                """);
        // OK without a field gives the field tip. After a numeric field is chosen, OK without a
        // value gives the value tip, and the trace ends there.
        assertTrue(out.endsWith("tip: 请选择要修改的字段。\nvisible: updatevaluef7 false\nvisible: updatevaluecombo false\n"
                + "visible: updatevaluenum true\nmustinput: updatevaluenum true\ntip: 请录入修改值。\n"), out);
    }

    @Test
    void comboAndCheckBoxFieldsOfferTheirItemsAndAValueOfAnotherFieldIsClearedWhenTheFieldChanges() {
        String out = ScriptHost.run(MaterialSalesInfoListPluginTest.INFOS + """
                list bd_materialsalinfo
                select billlistap 0 1
                item bar_batchupdate
                set mtsaleinfocombofield deliveradvdays
                set updatevaluenum 4
                set mtsaleinfocombofield isdeliverinspect
                set mtsaleinfocombofield controlunit
                set updatevaluecombo 2
                click btnok
                open bd_materialsalinfo 8
                show
                """);
        // A check box field offers true and false as its combo items.
        assertTrue(out.contains("options: updatevaluecombo true=是, false=否\n"), out);
        // A combo field offers its own items. The 4 typed for deliveradvdays is dropped when the
        // field changes, so only controlunit is written.
        assertTrue(out.contains("options: updatevaluecombo 1=销售单位, 2=基本单位\nsaved: bd_materialsalinfo 7\n"
                + "saved: bd_materialsalinfo 8\nsuccess: 批量修改成功，共2条。\n"), out);
        // Record 8 keeps deliveradvdays at 0 and gets controlunit 2.
        assertTrue(out.contains("value: deliveradvdays = 0\n") && out.contains("value: controlunit = 2\n"), out);
    }
}
