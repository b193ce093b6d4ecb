/*
 * Checks the material F7 on bd_materialplan, which prints a group-standard option list, the group
 * tree and a material id filter. The filter is derived from the form's use org or its parent and
 * from the standards in effect. DATA reuses MaterialTreeListPluginTest's records with its tree
 * command removed, so only the data is loaded.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class MaterialBizInfoFilterControllerTest {
    /** The material data of the tree list. */
    private static final String DATA = MaterialTreeListPluginTest.DATA.replace("tree bd_material\n", "");

    @Test
    void materialF7OffersTheMaterialsGroupedByTheFormsOrgOrItsParentInItsStandards() {
        // The bd_materialgroupstandardset record adds standard 5 for this form, and it is listed
        // ahead of the other standard. Use org 2 then gives the ids 1, 2, 4 and 5.
        String out = ScriptHost.run(DATA + "data bd_materialgroupstandardset {\"formid\":\"bd_materialplan\",\"standard\":5}\n"
                + "open bd_materialplan\nset useorg 2\nf7 masterid\nclose\n");
        assertTrue(out.endsWith("form: bos_listf7 bd_material\noptions: cmbstandardlst 5=行业标准, 730148448254487552=通用标准\n"
                + MaterialTreeListPluginTest.ROOT + "node:   21 H01 行业钢材\n"
                + "filter: id in (1,2,4,5)\nrow: 1 M01 钢板\nrow: 2 M02 电机\nrow: 4 M04 螺丝\nrow: 5 M05 行业料\nclosed: bos_listf7\n"), out);
    }

    @Test
    void givenStandardAndOrgsNarrowTheMaterialsAndNoGroupDetailLeavesNone() {
        // useOrg=3 with a single standard narrows both the options and the tree, giving ids 3 and
        // 4. The useOrgs list [3,2] gives all five ids. groupStandard=6 has no group detail and
        // gives the empty filter id in ().
        String out = ScriptHost.run(DATA + """
                open bd_materialplan
                f7 masterid useOrg=3 groupStandard=730148448254487552
                close
                f7 masterid {"useOrgs":[3,2]}
                close
                f7 masterid isShowAllNoOrg=true groupStandard=6
                close
                """);
        assertTrue(out.contains("options: cmbstandardlst 730148448254487552=通用标准\n" + MaterialTreeListPluginTest.ROOT
                + "node:   11 G01 原材料\nnode:   15 G03 华南钢材\nfilter: id in (3,4)\nrow: 3 M03 华南料\nrow: 4 M04 螺丝\n"), out);
        assertTrue(out.contains("filter: id in (1,2,3,4,5)\n"), out);
        assertTrue(out.endsWith("filter: id in ()\nclosed: bos_listf7\n"), out);
    }
}
