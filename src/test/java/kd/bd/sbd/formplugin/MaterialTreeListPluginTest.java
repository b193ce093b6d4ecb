/*
 * Checks the material tree list: which groups the tree shows for the user's permitted orgs, how
 * clicking, expanding, searching and switching standards rebuild the tree, and the join filter
 * that narrows the material list to a group and its subgroups. The fixture places materials in
 * groups only through rows of t_bd_materialgroupdetail, and it ends with the tree command that
 * opens the list. Tests append further commands and compare the transcript tail.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialTreeListPluginTest {
    /**
     * Orgs 2 and 3 under the head office 100000; the general standard (730...) with groups of all
     * three orgs (原材料 > 钢材 > 板材, 原材料 > 钢管, 成品, 华南钢材), an industry standard 5 of org 2;
     * materials in groups through t_bd_materialgroupdetail; user 1 may view materials in orgs 2, 3.
     */
    static final String DATA = """
            data bos_org [{"id":100000,"number":"O1","name":"总部"},{"id":2,"number":"O2","name":"华东","parent":100000},{"id":3,"number":"O3","name":"华南","parent":100000},{"id":9,"number":"O9","name":"孤立"}]
            data bd_materialgroupstandard [{"id":730148448254487552,"number":"JBFLBZ","name":"通用标准","createorg":100000},{"id":5,"number":"HY","name":"行业标准","createorg":2},{"id":6,"number":"TY","name":"停用标准","createorg":100000,"enable":"0"}]
            data bd_materialgroup [{"id":11,"number":"G01","name":"原材料","standard":730148448254487552,"createorg":100000},{"id":12,"number":"G0101","name":"钢材","parent":11,"standard":730148448254487552,"createorg":100000},{"id":13,"number":"G010101","name":"板材","parent":12,"standard":730148448254487552,"createorg":2},{"id":16,"number":"G0102","name":"钢管","parent":11,"standard":730148448254487552,"createorg":100000},{"id":14,"number":"G02","name":"成品","standard":730148448254487552,"createorg":2},{"id":15,"number":"G03","name":"华南钢材","standard":730148448254487552,"createorg":3},{"id":21,"number":"H01","name":"行业钢材","standard":5,"createorg":2}]
            data bd_material [{"id":1,"number":"M01","name":"钢板","masterid":1,"useorg":2},{"id":2,"number":"M02","name":"电机","masterid":2,"useorg":2},{"id":3,"number":"M03","name":"华南料","masterid":3,"useorg":3},{"id":4,"number":"M04","name":"螺丝","masterid":4,"useorg":2},{"id":5,"number":"M05","name":"行业料","masterid":5,"useorg":2}]
            sql basedata INSERT INTO t_bd_materialgroupdetail VALUES (1, 1, 730148448254487552, 13, 2), (2, 2, 730148448254487552, 14, 2), (3, 4, 730148448254487552, 12, 100000), (4, 5, 5, 21, 2), (5, 3, 730148448254487552, 15, 3)
            perm 1 bd_material 47150e89000000ac 2 3
            tree bd_material
            """;
    /**
     * The root line printed every time the tree is rebuilt from scratch.
     */
    static final String ROOT = "node: 8609760E-EF83-4775-A9FF-CCDEC7C0B689 物料分组\n";
    /**
     * The unfiltered list of all five materials, printed whenever no group filter is in force.
     */
    private static final String ALL = "row: 1 M01 钢板\nrow: 2 M02 电机\nrow: 3 M03 华南料\nrow: 4 M04 螺丝\nrow: 5 M05 行业料\n";
    /**
     * Prefix of the group filter. Tests append the comma-separated group ids and ")". The double
     * space is part of the produced text and must match exactly.
     */
    private static final String JOIN = "filter: bd_material inner join t_bd_materialgroupdetail ur on ur.fmaterialid = bd_material.fmasterid"
            + " and  ur.fgroupId in ( ";

    @Test
    void treeShowsTheGroupsOfTheFirstPermittedOrgAndItsParentInTheGeneralStandard() {
        // The combo lists both standards of the permitted orgs, but not the disabled one. Only
        // top-level groups 11 and 14 of the general standard appear at first. Group 15 belongs to
        // org 3 and is not shown, and child groups wait until a node is clicked.
        assertEquals("form: bos_treelist bd_material\noptions: cmbstandardlst 5=行业标准, 730148448254487552=通用标准\n"
                + ROOT + "node:   11 G01 原材料\nnode:   14 G02 成品\n" + ALL, ScriptHost.run(DATA));
    }

    @Test
    void clickOnAGroupLoadsItsChildrenAndListsTheMaterialsOfItAndItsSubgroups() {
        // Clicking 11 loads children 12 and 16 and filters on 11 plus every descendant (12, 16,
        // 13). Clicking 12 loads 13 and filters on 12,13. Materials 1 and 4 match through detail
        // rows pointing at groups 13 and 12.
        String out = ScriptHost.run(DATA + "node treeview 11\nnode treeview 12\n");
        assertTrue(out.endsWith("node:     12 G0101 钢材\nnode:     16 G0102 钢管\n" + JOIN + "11,12,16,13)\nrow: 1 M01 钢板\nrow: 4 M04 螺丝\n"
                + "node:       13 G010101 板材\n" + JOIN + "12,13)\nrow: 1 M01 钢板\nrow: 4 M04 螺丝\n"), out);
    }

    @Test
    void inTheMaterialF7AClickedGroupListsItsLowerGroupsTooUnlessIsContainLowerIsFalse() {
        // The same tree opens as the masterid F7 of the material plan form. The script clicks
        // twice, switches off iscontainlower, clicks again and returns material 4.
        String out = ScriptHost.run(DATA.replace("tree bd_material", "open bd_materialplan\nf7 masterid")
                + "node treeview 11\nnode treeview 12\nset iscontainlower false\nnode treeview 12\nreturn [4]\n");
        // Inside the F7, an id list is put in front of the group join.
        String join = "filter: id in (1,2,3,4) and bd_material inner join t_bd_materialgroupdetail ur on ur.fmaterialid = bd_material.fmasterid"
                + " and  ur.fgroupId ";
        // With lower groups included, group 12 matches ids 12,13. With iscontainlower false the
        // condition becomes "= ? (12)", so only material 4, which sits directly in group 12,
        // remains.
        assertTrue(out.endsWith(join + "in ( 12,13)\nrow: 1 M01 钢板\nrow: 4 M04 螺丝\nnode:       13 G010101 板材\n"
                + join + "= ? (12)\nrow: 4 M04 螺丝\nreturn: [4]\nclosed: bos_listf7\n"), out);
    }

    @Test
    void expandLoadsTheChildrenAndExpandAllLoadsTheWholeTreeAndClicksTheFocusAgain() {
        // Expanding 11 only adds its children and lists nothing. btn_open then prints the root and
        // every node down to 13, and lists the focused group 14 again.
        String out = ScriptHost.run(DATA + "expand treeview 11\nnode treeview 14\nclick btn_open\n");
        assertTrue(out.endsWith("node:     12 G0101 钢材\nnode:     16 G0102 钢管\n" + JOIN + "14)\nrow: 2 M02 电机\n" + ROOT
                + "node:   11 G01 原材料\nnode:     12 G0101 钢材\nnode:       13 G010101 板材\nnode:     16 G0102 钢管\nnode:   14 G02 成品\n"
                + JOIN + "14)\nrow: 2 M02 电机\n"), out);
    }

    @Test
    void searchFocusesEachMatchInTurnThenSaysItIsDone() {
        // The first two searches for 钢 focus 12 and then 16, each loading that node's children and
        // filtering on it. Group 15 is not in the tree, so it is never a hit. The third search
        // says the search is finished, and 铝 matches nothing.
        String out = ScriptHost.run(DATA + "find treeview 钢\nfind treeview 钢\nfind treeview 钢\nfind treeview 铝\n");
        assertTrue(out.endsWith(ALL + "focus: 12 钢材\nnode:       13 G010101 板材\n" + JOIN + "12,13)\nrow: 1 M01 钢板\nrow: 4 M04 螺丝\n"
                + "focus: 16 钢管\n" + JOIN + "16)\ntip: 已完成搜索\ntip: 已完成搜索,没有找到搜索项\n"), out);
    }

    @Test
    void anotherStandardRebuildsTheTreeFromItsRoot() {
        // Standard 5 rebuilds the tree from the root with only its group 21. Clicking it lists
        // material 5, which is linked to group 21 through detail row 4.
        String out = ScriptHost.run(DATA + "set cmbstandardlst 5\nnode treeview 21\n");
        assertTrue(out.endsWith(ALL + ROOT + "node:   21 H01 行业钢材\n" + ALL + JOIN + "21)\nrow: 5 M05 行业料\n"), out);
    }

    @Test
    void anotherUseOrgInTheFilterRefillsTheStandardsAndTheTree() {
        // Filtering on org 3 leaves only the general standard in the combo and shows groups 11 and
        // 15. Repeating the same org still rebuilds the tree. Org 9 has no standards, so only the
        // root is drawn and the id list is empty.
        String out = ScriptHost.run(DATA + "set cmbstandardlst 5\nfilter useorg.id 3\nfilter useorg.id 3\nfilter useorg.id 9\n");
        String org3 = ROOT + "node:   11 G01 原材料\nnode:   15 G03 华南钢材\nfilter: useorg.id = 3\nrow: 3 M03 华南料\n";
        assertTrue(out.contains("options: cmbstandardlst 730148448254487552=通用标准\n" + org3 + org3
                + "filter: useorg.id = 3\nrow: 3 M03 华南料\nfilter: useorg.id = 3\nrow: 3 M03 华南料\n"), out);
        // For org 9 the empty id list is printed three times after the last two roots.
        assertTrue(out.endsWith("options: cmbstandardlst\n" + ROOT + ROOT + "filter: useorg.id = 9 and id in ()\n".repeat(3)), out);
    }
}
