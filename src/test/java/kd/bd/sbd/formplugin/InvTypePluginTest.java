/*
 * Checks that copying preset inventory type 5 keeps its number and name, clears ispreset, and
 * leaves the copied form reported as unchanged.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class InvTypePluginTest {
    @Test
    void copyClearsIspresetAndIsNotChanged() {
        String out = ScriptHost.run("""
                data bd_invtype [{"id":5,"number":"IT1","name":"普通","ispreset":true},{"id":6,"number":"IT2","ispreset":true}]
                copy bd_invtype 5
                show
                """);
        // Clearing ispreset during the copy does not set changed.
        assertTrue(out.contains("value: number = IT1\nvalue: name = 普通\nvalue: ispreset = false\nchanged: false"), out);
    }
}
