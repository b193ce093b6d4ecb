/*
 * Checks that saving a bd_matchoutrule fills each entry row's srccolname with the captions of the
 * field key path in srccol, read in the row's source entity.
 */
package kd.bd.sbd.formplugin.translate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class FieldFormTranslatorTest {
    @Test
    void entryFieldKeysBecomeCaptionPaths() {
        String longKey = "material" + ".name".repeat(20);
        String out = ScriptHost.run("data bd_matchoutrule [{\"id\":1,\"number\":\"R01\",\"entryentity\":["
                + "{\"source\":\"bd_matchoutrule\",\"srccol\":\"id\"},"
                + "{\"source\":\"bd_matchoutrule\",\"srccol\":\"entryentity.seq\"},"
                + "{\"source\":\"im_inv_realbalance\",\"srccol\":\"material.number\"},"
                + "{\"source\":\"im_inv_realbalance\",\"srccol\":\"" + longKey + "\"},"
                + "{\"source\":\"\",\"srccol\":\"lotnum\",\"srccolname\":\"kept\"},"
                + "{\"source\":\"im_inv_realbalance\",\"srccol\":\"lotnum\"}]}]\n"
                + "open bd_matchoutrule 1\nset source bd_material 5\nop save\nopen bd_matchoutrule 1\nshow\n");
        String shown = out.substring(out.lastIndexOf("value: id"));
        // A head key gets 单据头 and an entry key gets its entry caption. A row with an empty source
        // keeps its own srccolname.
        assertTrue(shown.contains("srccol=id srccolname=单据头.内码 ") && shown.contains("srccolname=规则明细.序号 ")
                && shown.contains("srccolname=物料.编码 ") && shown.contains("srccol=lotnum srccolname=kept "), shown);
        // The 21-part key's caption keeps 物料.名称 and eighteen raw .name parts, then ends in four
        // dots.
        String cut = "物料.名称" + ".name".repeat(18) + "....";
        assertTrue(shown.contains("srccolname=" + cut + " "), shown);
        // Changing row 5's source to bd_material empties its srccol and srccolname.
        assertTrue(shown.contains("source=bd_material srccol= srccolname= type"), shown);
    }
}
