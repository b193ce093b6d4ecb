/*
 * Runs a ScriptHost script that seeds an org, two lots and three move-track rows, then opens and
 * shows each lot. For lot 1, the form is expected to list its two tracks with track 2 before track
 * 1, print org references as org numbers and unset fields as empty. Lot 2 has no tracks and is
 * expected to keep its stored entry. Each load must leave the form unchanged.
 */
package kd.bd.sbd.formplugin.lot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LotMainFilePluginTest {
    @Test
    void loadingALotShowsItsMoveTrackNewestFirstUnchanged() {
        // Track 3 points at lot 3, which is not seeded, so lot 1 gets exactly two rows. A
        // backslash at the end of a text-block line joins the long JSON onto one script line.
        String out = ScriptHost.run("""
                data bos_org {"id":101,"number":"O101","name":"分厂"}
                data bd_lot [{"id":1,"number":"L001"},{"id":2,"number":"L002","entryentity":[{"ebillno":"OLD"}]}]
                data bd_lotmovetrack [{"id":1,"lot":1,"movedirect":"A","billno":"PI-01","billdate":"2024-01-05","qty":10,"desbizorg":101,\
                "createtime":"2024-01-05 10:00:00"},{"id":2,"lot":1,"movedirect":"B","billno":"SO-01","dseq":2,"qty":4,"srcbizorg":101,\
                "srcwarehouse":"W01"},{"id":3,"lot":3,"billno":"X"}]
                open bd_lot 1
                show
                open bd_lot 2
                show
                """);
        // Track 2 comes first as entryentity[0]. Its srcbizorg 101 prints as the number O101, and
        // its unset billdate and unit print empty.
        assertTrue(out.contains("row: entryentity[0] emovedirect=B ebillentity= ebillno=SO-01 ebilldate= edseq=2 eqty=4 eunit= esrcsupplier= "
                + "esrcbizorg=O101 esrcdept= esrcwarehouse=W01 "), out);
        // Track 1 follows as row 1; its missing dseq prints as 0 rather than empty.
        assertTrue(out.contains("row: entryentity[1] emovedirect=A ebillentity= ebillno=PI-01 ebilldate=2024-01-05 edseq=0 eqty=10 "), out);
        assertTrue(out.contains("edesbizorg=O101 edesdept= edeswarehouse= edeslocation= esrclot= ecreatetime=2024-01-05 10:00:00\nchanged: false\n"), out);
        // Lot 2 has no move tracks, so its stored entry with billno OLD is shown as it was.
        assertTrue(out.contains("row: entryentity[0] emovedirect= ebillentity= ebillno=OLD ebilldate= edseq=0 "), out);
        // The output ending with changed: false shows that loading lot 2, the last step, also left
        // the form unmodified.
        assertTrue(out.endsWith("esrclot= ecreatetime=\nchanged: false\n"), out);
    }
}
