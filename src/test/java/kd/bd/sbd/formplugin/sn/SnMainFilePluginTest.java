/*
 * Drives the bd_snmainfile edit form through scripts over DATA. Its data lines seed the records
 * and its sql sys lines seed raw tables with the same ids, so both must stay in step: SN001 links
 * to tracks 81 and 82 by relations 501 and 502, and SN003 links to 83. The tests cover the track
 * list and current location, panel visibility, the dimension F7 filter, trimming and clearing on
 * edit, the auxiliary property switch, and the import checks.
 */
package kd.bd.sbd.formplugin.sn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class SnMainFilePluginTest {
    /** Orgs, materials, stock, three serial numbers (SN001 default type with stock, SN002 without, SN003 of another type) and their tracks. */
    static final String DATA = """
            data bos_org [{"id":100,"number":"ORG1","fisinventory":true},{"id":200,"number":"ORG2","fisinventory":false}]
            data bd_material [{"id":11,"number":"M01","isuseauxpty":true},{"id":12,"number":"M02"}]
            data bd_measureunits {"id":31,"number":"PCS"}
            data bd_invstatus {"id":41,"number":"KY"}
            data bd_warehouse [{"id":51,"number":"W01"},{"id":52,"number":"W02"}]
            data bd_location {"id":61,"number":"L01"}
            data im_inv_realbalance {"id":71,"material":11,"baseunit":31,"baseqty":3,"org":100,"warehouse":51,"invstatus":41,"lotnum":"LOT9"}
            data bd_snmainfile [{"id":1,"number":"SN001","material":11,"invorg":100},{"id":2,"number":"SN002","material":11,"invorg":100},{"id":3,"number":"SN003","material":12}]
            data bd_snmovetrack [{"id":81,"billno":"PI-1","bizwarehouse":52,"remark":"入库"},{"id":82,"billno":"TR-2","bizwarehouse":51},{"id":83,"billno":"PI-3"}]
            data bd_snmovetrack_rel [{"id":501,"snmainfileid":1,"trackid":81,"remark":"首次入库"},{"id":502,"snmainfileid":1,"trackid":82},{"id":503,"snmainfileid":3,"trackid":83}]
            sql sys INSERT INTO t_bd_snmainfile VALUES (1,'SN001',11,1401417099242528768,502),(2,'SN002',11,1401417099242528768,0),(3,'SN003',12,7,503)
            sql sys INSERT INTO t_bd_snmovetrack_rel VALUES (501,1,81),(502,1,82),(503,3,83)
            sql sys INSERT INTO t_bd_snmovetrack VALUES (81,null,100,52,null),(82,71,100,51,61),(83,71,100,51,0)
            """;
    /**
     * Besides SNUMBER (id 1), two further dimensions are seeded. With them advconap is visible;
     * with SNUMBER alone it is hidden.
     */
    private static final String DIMENSIONS = "data bd_sndimension [{\"id\":1,\"number\":\"SNUMBER\"},{\"id\":2,\"number\":\"COLOR\",\"name\":\"颜色\"},{\"id\":3,\"number\":\"SIZE\",\"name\":\"尺寸\"}]\n";

    @Test
    void aStoredSerialNumberShowsItsMoveTracksAndWhereItIsNow() {
        // For track 81, SN001's list shows the relation's remark 首次入库 rather than the track's own
        // 入库, and its current org, warehouse and location come from track 82. SN002 has no
        // relation, so its filter is empty and moveentry2 is hidden.
        String out = ScriptHost.run(DATA + DIMENSIONS + "open bd_snmainfile 1\nshow\nopen bd_snmainfile 2\n");
        assertTrue(out.contains("form: bd_snmainfile EDIT 1\nfilter: billlistap id in (81,82)\n"
                + "row: billlistap 81 PI-1  W02 首次入库\nrow: billlistap 82 TR-2  W01 \n"
                + "visible: advconap true\nvisible: moveentry2 true\n"), out);
        assertTrue(out.contains("value: curinvorg = ORG1\nvalue: curwarehous = W01\nvalue: curlocation = L01\n"), out);
        // changed: false shows that filling the current location does not mark the loaded record
        // as modified.
        assertTrue(out.endsWith("changed: false\nform: bd_snmainfile EDIT 2\nfilter: billlistap id in ()\n"
                + "visible: advconap true\nvisible: moveentry2 false\n"), out);
    }

    @Test
    void aNewSerialNumberListsNoTrackAndHidesThePanelsWithoutDimensions() {
        // With no pk the filter -1 = 1 matches nothing, and with SNUMBER as the only dimension
        // advconap is hidden.
        String out = ScriptHost.run(DATA + "data bd_sndimension {\"id\":1,\"number\":\"SNUMBER\"}\nopen bd_snmainfile\n");
        assertEquals("form: bd_snmainfile ADDNEW\nfilter: billlistap -1 = 1\nvisible: advconap false\nvisible: moveentry2 false\n",
                out.substring(out.indexOf("form:")));
    }

    @Test
    void theDimensionF7LeavesOutSnumberAndTheDimensionsChosenAbove() {
        // Row 0 picks COLOR, so the F7 of row 1 leaves out ids 1 and 2, which leaves SIZE. In the
        // second run no row has a dimension and SNUMBER is absent, so no filter line is printed.
        String out = ScriptHost.run(DATA + DIMENSIONS + "open bd_snmainfile 3\naddrow sndimentity\nset sndimitem 2 0\n"
                + "addrow sndimentity\nf7 sndimitem 1\n");
        assertTrue(out.endsWith("form: bos_listf7 bd_sndimension\nfilter: (id != 1 and id not in (2))\nrow: 3 SIZE 尺寸\n"), out);
        out = ScriptHost.run(DATA + "data bd_sndimension {\"id\":2,\"number\":\"COLOR\",\"name\":\"颜色\"}\nopen bd_snmainfile 3\naddrow sndimentity\nf7 sndimitem 0\n");
        assertTrue(out.endsWith("form: bos_listf7 bd_sndimension\nrow: 2 COLOR 颜色\n"), out);
    }

    @Test
    void editingTrimsFullWidthSpacesClearsTheDimensionNumberAndEnablesTheAuxiliaryProperty() {
        // Material 11 (isuseauxpty true) enables auxpty and material 12 disables it. Leading and
        // trailing half- and full-width spaces are trimmed, and picking SIZE after COLOR empties
        // sndimnumber.
        String out = ScriptHost.run(DATA + DIMENSIONS + """
                open bd_snmainfile 3
                set material 11
                set material 12
                set number "\u3000SN 3\u3000"
                set lotnumber " L1\u3000"
                addrow sndimentity
                set sndimitem 2 0
                set sndimnumber "\u3000红\u3000色 " 0
                show
                set sndimitem 3 0
                show
                """);
        assertTrue(out.contains("enable: auxpty true\nenable: auxpty false\n"), out);
        assertTrue(out.contains("value: number = SN 3\n"), out);
        assertTrue(out.contains("value: lotnumber = L1\n"), out);
        assertTrue(out.contains("row: sndimentity[0] sndimitem=COLOR sndimnumber=红 色\n"), out);
        assertTrue(out.contains("row: sndimentity[0] sndimitem=SIZE sndimnumber=\n"), out);
    }

    @Test
    void importNeedsTheMaterialAndRejectsRowsOfOrgsThatAreNoInventoryOrgs() {
        // The first import saves nothing: SN102 lacks a material, and the message names its
        // number. In the second import, row 0 is refused for the non-inventory ORG2, and the other
        // two rows save as ids 4 and 5, after the three seeded records.
        String out = ScriptHost.run(DATA + """
                import bd_snmainfile [{"number":"SN101","material":{"number":"M01"}},{"number":"SN102"}]
                import bd_snmainfile [{"number":"SN201","material":{"number":"M01"},"invorg":{"number":"ORG2"}},{"number":"SN202","material":{"number":"M02"},"invorg":{"number":"ORG1"}},{"number":"SN203","material":{"number":"M02"},"snstatus":"B"}]
                open bd_snmainfile 4
                show
                open bd_snmainfile 5
                show
                """);
        assertTrue(out.startsWith("error: 序列号为[SN102]对应的物料编码不能为空。\n"
                + "error: row 0: 库存组织所在列不能导入非库存组织属性的业务单元。\n"
                + "saved: bd_snmainfile 4\nsaved: bd_snmainfile 5\n"), out);
        // An imported record without snstatus gets A, keeps B when given, is flagged isimport, and
        // leaves its current location fields empty.
        assertTrue(out.contains("value: number = SN202\nvalue: material = M02\nvalue: auxpty = \nvalue: lotnumber = \n"
                + "value: invorg = ORG1\nvalue: curinvorg = \nvalue: curwarehous = \nvalue: curlocation = \n"
                + "value: snstatus = A\nvalue: isimport = true\n"), out);
        assertTrue(out.contains("value: number = SN203\n"), out);
        assertTrue(out.contains("value: snstatus = B\n"), out);
    }

    @Test
    void importChecksTheOrgsOfEveryBatchOf250Rows() {
        StringBuilder rows = new StringBuilder();
        // There are 501 rows, with ORG2 at rows 249 and 500. Batches of 250 cover rows 0–249,
        // 250–499 and 500, and the 499 accepted rows save as ids 4 to 502.
        for (int i = 0; i < 501; i++) {
            rows.append(i == 0 ? "[" : ",").append("{\"number\":\"S").append(i).append("\",\"material\":{\"number\":\"M01\"},\"invorg\":{\"number\":\"")
                    .append(i == 249 || i == 500 ? "ORG2" : "ORG1").append("\"}}");
        }
        String out = ScriptHost.run(DATA + "import bd_snmainfile " + rows + "]\n");
        assertTrue(out.contains("error: row 249: 库存组织所在列不能导入非库存组织属性的业务单元。\n"), out);
        // The last batch's error follows the saves of the earlier batches, and row numbers count
        // through the whole import.
        assertTrue(out.endsWith("saved: bd_snmainfile 502\nerror: row 500: 库存组织所在列不能导入非库存组织属性的业务单元。\n"), out);
        assertFalse(out.contains("row 250"), out);
    }
}
