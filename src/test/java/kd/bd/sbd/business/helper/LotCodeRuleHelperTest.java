package kd.bd.sbd.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LotCodeRuleHelperTest {
    private static final String ITEMS = """
            data bd_lotcodeitem [{"id":1,"number":"T","name":{"zh_CN":"物料编码","en":"MaterialNo"},"type":"A"},{"id":2,"number":"D","name":"日期","type":"B"},\
            {"id":3,"number":"S","name":"行号","type":"C"},{"id":4,"number":"C","name":"常量","type":"D"},{"id":5,"number":"N","name":"流水号","type":"E"},\
            {"id":6,"number":"TW","name":{"zh_CN":"批","zh_TW":"批TW"},"type":"A"},{"id":7,"number":"EN","name":{"en":"Lot"},"type":"A"}]
            """;

    /** The examples of the stored rules, opened one after the other. */
    private static List<String> examples(String rules, int count) {
        StringBuilder script = new StringBuilder(ITEMS + "data bd_lotcoderule " + rules + "\n");
        for (int i = 1; i <= count; i++) {
            script.append("open bd_lotcoderule ").append(i).append("\nshow\n");
        }
        return ScriptHost.run(script.toString()).lines().filter(l -> l.startsWith("value: example = "))
                .map(l -> l.substring(17)).toList();
    }

    @Test
    void cutKeepsTheFrontOrTheBackAndThenTheCaseIsFormatted() {
        assertEquals(List.of("物料编 (en: mat)", "物料编码 (en: ALNO)"), examples("""
                [{"id":1,"entryentity":[{"lotprop":1,"attusingmode":"A","length":3,"cutstyle":"0","formatvalue":"C"}]},\
                {"id":2,"entryentity":[{"lotprop":1,"attusingmode":"A","length":4,"cutstyle":"1","formatvalue":"A"}]}]""", 2));
    }

    @Test
    void cutPadsAShorterValueInFrontOrBehindAndTotalKeepsItWhole() {
        assertEquals(List.of("ababa1-100/1"), examples("""
                {"id":1,"splitsign":"-","entryentity":[{"lotprop":3,"attusingmode":"A","length":6,"addchar":"ab","addstyle":"0"},\
                {"lotprop":3,"attusingmode":"A","length":3,"addchar":"0","addstyle":"1"},\
                {"lotprop":3,"attusingmode":"B","length":3,"addchar":"0","addstyle":"0","entrysplitsign":"/"}]}""", 1));
    }

    @Test
    void dateSerialAndConstantJoinedByTheRowOrHeadSeparatorSkippingRowsWithoutItem() {
        assertEquals(List.of(new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".00042~px"), examples("""
                {"id":1,"splitsign":".","entryentity":[{"lotprop":2},{"entrysplitsign":"#"},{"lotprop":5,"settingvalue":"42","length":5},\
                {"lotprop":4,"settingvalue":"PX","formatvalue":"C","entrysplitsign":"~"}]}""", 1));
    }

    @Test
    void aLanguageWithoutTheTextItemsNameHasNoExampleAndTheCurrentOneFallsBack() {
        assertEquals(List.of("批 (zh_TW: 批TW)", "Lot"), examples("""
                [{"id":1,"entryentity":[{"lotprop":6}]},{"id":2,"entryentity":[{"lotprop":7}]}]""", 2));
    }
}
