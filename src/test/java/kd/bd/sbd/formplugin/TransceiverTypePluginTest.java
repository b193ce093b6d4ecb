/*
 * Checks that the transceiver type form makes forwardtype mandatory only while bizdirection is 2,
 * both when the value changes and when a record loads, and that a copy starts unchanged.
 */
package kd.bd.sbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class TransceiverTypePluginTest {
    private static final String DATA = "data bd_transceivertype [{\"id\":1,\"number\":\"T01\",\"bizdirection\":\"1\"},"
            + "{\"id\":2,\"number\":\"T02\",\"bizdirection\":\"2\",\"forwardtype\":1}]\n";

    @Test
    void forwardTypeIsMustInputExactlyForTheReverseDirection() {
        // Setting direction 2 turns mustinput on, so saving without forwardtype fails. Setting 1
        // turns it off again, and loading record 2, stored with direction 2, turns it on at once.
        String out = ScriptHost.run(DATA + """
                open bd_transceivertype
                set bizdirection 2
                op save
                set bizdirection 1
                open bd_transceivertype 2
                """);
        assertEquals("""
                form: bd_transceivertype ADDNEW
                mustinput: forwardtype false
                mustinput: forwardtype true
                error: 正向类型 必须录入。
                mustinput: forwardtype false
                form: bd_transceivertype EDIT 2
                mustinput: forwardtype true
                """, out);
    }

    @Test
    void copyIsNotChanged() {
        // Copying record 2 keeps forwardtype pointing at record 1 (shown as T01) yet reports
        // changed: false.
        String out = ScriptHost.run(DATA + "copy bd_transceivertype 2\nshow\n");
        assertTrue(out.contains("value: forwardtype = T01\nchanged: false"), out);
    }
}
