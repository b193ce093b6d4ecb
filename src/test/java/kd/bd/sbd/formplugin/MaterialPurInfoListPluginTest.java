/*
 * Drives the purchase-info list through a script and compares the whole transcript: batch update
 * needs a selection and opens bd_batchupdfield for the purchase entity with only the purchase
 * combo field visible, and an audit carries appnumber=sbd.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialPurInfoListPluginTest {
    /**
     * Adds purchase infos 7, 8 and 9, for materials M01, M05 and M03, to the data of
     * MaterialPurInfoPluginTest.
     */
    static final String INFOS = MaterialPurInfoPluginTest.DATA + """
            data bd_materialpurchaseinfo [{"id":7,"masterid":1,"purchaseunit":2,"purchasepriceunit":2,"baseunit":1},\
            {"id":8,"masterid":5,"purchaseunit":1,"purchasepriceunit":1,"baseunit":1},{"id":9,"masterid":3,"purchaseunit":3,"baseunit":3}]
            """;

    @Test
    void batchUpdateOpensForTheSelectedRowsWithThePurchaseFieldsAndOperationsCarryTheApp() {
        // The first bar_batchupdate has no selection and only shows a tip. After rows 0 and 1 are
        // selected the form opens. Auditing the selected row 2, which is id 9, saves that record
        // with status C.
        assertEquals("form: bos_list bd_materialpurchaseinfo\nrow: 7 M01\nrow: 8 M05\nrow: 9 M03\n"
                + "tip: 请选择要批量修改的数据。\n"
                + "form: bd_batchupdfield ADDNEW {entitynumber=bd_materialpurchaseinfo}\nvisible: mtpurinfocombofield true\n"
                + "visible: mtsaleinfocombofield false\nvisible: updatevaluef7 false\nvisible: updatevaluecombo false\n"
                + "visible: updatevaluenum false\nclosed: bd_batchupdfield\n"
                + "option: audit appnumber=sbd\nsaved: bd_materialpurchaseinfo 9 status C\n",
                ScriptHost.run(INFOS + """
                        list bd_materialpurchaseinfo
                        item bar_batchupdate
                        select billlistap 0 1
                        item bar_batchupdate
                        close
                        select billlistap 2
                        op audit
                        """));
    }
}
