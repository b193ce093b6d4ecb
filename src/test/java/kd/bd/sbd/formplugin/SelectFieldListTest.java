/*
 * Checks the field-picker form, which draws a tree passed in as a treenodes parameter. It returns
 * the dotted path of a chosen leaf, refuses nodes that have children, and in multi-select mode
 * returns the checked leaves. Without a tree, only a fixed root is shown.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class SelectFieldListTest {
    /**
     * Three levels under the root bill. material.number is a leaf under material, which sits under
     * billentry.
     */
    private static final String TREE = "treenodes={\"id\":\"bill\",\"parentid\":\"\",\"text\":\"单据\",\"children\":["
            + "{\"id\":\"billhead\",\"parentid\":\"bill\",\"text\":\"单据头\",\"children\":[{\"id\":\"billno\",\"parentid\":\"billhead\",\"text\":\"编号\"},"
            + "{\"id\":\"billdate\",\"parentid\":\"billhead\",\"text\":\"日期\"}]},"
            + "{\"id\":\"billentry\",\"parentid\":\"bill\",\"text\":\"分录\",\"children\":[{\"id\":\"material\",\"parentid\":\"billentry\",\"text\":\"物料\","
            + "\"children\":[{\"id\":\"material.number\",\"parentid\":\"material\",\"text\":\"编码\"}]}]}]}";

    @Test
    void theTreeIsShownAndOkReturnsTheClickedLeafUnderItsParent() {
        // The returned path joins the leaf's ancestors below the root with dots, for example
        // billno under billhead gives billhead.billno.
        String out = ScriptHost.run("open bd_selectfield " + TREE + "\nnode tv_fields billno\nclick btnok\n"
                + "open bd_selectfield " + TREE + "\nnode tv_fields material.number\nclick btnok\n");
        assertTrue(out.contains("\nnode: bill 单据\nnode:   billhead 单据头\nnode:     billno 编号\nnode:     billdate 日期\nnode:   billentry 分录\n"
                + "node:     material 物料\nnode:       material.number 编码\nreturn: billhead.billno\nclosed: bd_selectfield\n"), out);
        assertTrue(out.endsWith("return: billentry.material.number\nclosed: bd_selectfield\n"), out);
    }

    @Test
    void aNodeWithChildrenIsRefusedAndDoubleClickReturnsALeaf() {
        // OK on material and double-clicks on billentry and bill each give the same error, because
        // all three have children. Double-clicking a leaf returns it at once and closes the form.
        String out = ScriptHost.run("open bd_selectfield " + TREE + "\nnode tv_fields material\nclick btnok\ndblnode tv_fields billentry\n"
                + "dblnode tv_fields bill\ndblnode tv_fields material.number\n");
        assertTrue(out.endsWith("error: 请选择明细节点。\nerror: 请选择明细节点。\nerror: 请选择明细节点。\n"
                + "return: billentry.material.number\nclosed: bd_selectfield\n"), out);
    }

    @Test
    void withoutATreeOnlyTheRootIsShownAndOkReturnsNothing() {
        // Double-clicking the lone root returns an empty value and closes the form, so the OK
        // after it prints nothing. Cancel closes without any return line.
        assertEquals("form: bd_selectfield ADDNEW\nnode: 0 单据字段列表\nreturn: \nclosed: bd_selectfield\n"
                + "form: bd_selectfield ADDNEW\nnode: 0 单据字段列表\nclosed: bd_selectfield\n",
                ScriptHost.run("open bd_selectfield\nnode tv_fields 0\ndblnode tv_fields 0\nclick btnok\n"
                        + "open bd_selectfield\nclick btncancel\n"));
    }

    @Test
    void multiSelectChecksThePresetNodesAndReturnsTheCheckedOnes() {
        // Only preset ids found in the tree are checked, so xx is dropped. Checking
        // material.number again clears it and billdate is added. The return lists the checked
        // leaves, whichever node was clicked.
        String out = ScriptHost.run("open bd_selectfield ismulti=true nodeids=billno,material.number,xx " + TREE
                + "\ncheck tv_fields material.number\ncheck tv_fields billdate\nnode tv_fields billno\nclick btnok\n");
        assertTrue(out.endsWith("checked: billno,material.number\nreturn: billhead.billno,billhead.billdate\nclosed: bd_selectfield\n"), out);
    }
}
