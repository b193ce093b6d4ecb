/*
 * Drives the sales-info list through a script and compares the full transcript: batch update needs
 * a selection and opens bd_batchupdfield for the sales entity with only the sales combo field
 * visible, and an audit carries appnumber=sbd.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialSalesInfoListPluginTest {
    /**
     * Adds sales infos 7, 8 and 9, for materials M01, M05 and M03, to the purchase-info data;
     * record 8 also has a controlunit.
     */
    static final String INFOS = MaterialPurInfoPluginTest.DATA + """
            data bd_materialsalinfo [{"id":7,"masterid":1,"salesunit":1,"salesvalunit":1},\
            {"id":8,"masterid":5,"salesunit":1,"salesvalunit":1,"controlunit":"1"},{"id":9,"masterid":3,"salesunit":3,"salesvalunit":3}]
            """;

    @Test
    void batchUpdateOpensForTheSelectedRowsWithTheSalesFieldsAndOperationsCarryTheApp() {
        // With nothing selected the first bar_batchupdate only shows a tip. After rows 1 and 2 are
        // selected the form opens. Auditing the selected row 1, which is id 8, saves that record
        // with status C.
        assertEquals("form: bos_list bd_materialsalinfo\nrow: 7 M01\nrow: 8 M05\nrow: 9 M03\n"
                + "tip: 请选择要批量修改的数据。\n"
                + "form: bd_batchupdfield ADDNEW {entitynumber=bd_materialsalinfo}\nvisible: mtpurinfocombofield false\n"
                + "visible: mtsaleinfocombofield true\nvisible: updatevaluef7 false\nvisible: updatevaluecombo false\n"
                + "visible: updatevaluenum false\nclosed: bd_batchupdfield\n"
                + "option: audit appnumber=sbd\nsaved: bd_materialsalinfo 8 status C\n",
                ScriptHost.run(INFOS + """
                        list bd_materialsalinfo
                        item bar_batchupdate
                        select billlistap 1 2
                        item bar_batchupdate
                        close
                        select billlistap 1
                        op audit
                        """));
    }
}
