/*
 * Checks that the trace-range F7 on the strategy form offers only domains from configurations with
 * status C and enable 1.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class ManuStrategyEditPluginTest {
    @Test
    void traceRangeOffersTheDomainsOfAuditedEnabledConfigurations() {
        // C02 has enable 0 and C03 has status B, so domains 3 and 4 drop out. C04 repeats domain
        // 1, which the filter lists once, giving (1,2).
        String out = ScriptHost.run("""
                data mpdm_tracerange [{"id":1,"number":"T01"},{"id":2,"number":"T02"},{"id":3,"number":"T03"},{"id":4,"number":"T04"}]
                data bd_manustrconfig {"id":1,"number":"C01","status":"C","enable":"1","entryentity":[{"domain":1},{"domain":2}]}
                data bd_manustrconfig {"id":2,"number":"C02","status":"C","enable":"0","entryentity":[{"domain":3}]}
                data bd_manustrconfig {"id":3,"number":"C03","status":"B","enable":"1","entryentity":[{"domain":4}]}
                data bd_manustrconfig {"id":4,"number":"C04","status":"C","enable":"1","entryentity":[{"domain":1}]}
                open mpdm_manustrategy
                f7 tracerange
                """);
        assertTrue(out.endsWith("form: bos_listf7 mpdm_tracerange\nfilter: id in (1,2)\nrow: 1 T01 \nrow: 2 T02 \n"), out);
    }
}
