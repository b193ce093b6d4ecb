package kd.bd.sbd.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.ScriptHost;

class LotCodeEntityParseHelperTest {
    private static final String BILL = """
            data bos_entityobject {"id":"im_purinbill","number":"im_purinbill","name":"采购入库单"}
            open bd_lotcodeitem
            """;

    /** The field tree the lot code item of the type offers for the bill (printed node lines only). */
    private static String tree(String type) {
        String out = ScriptHost.run(BILL + "set type " + type + "\naddrow entryentity\nset appbill im_purinbill 0\nclick billfieldname\n");
        return out.substring(out.indexOf("node:"));
    }

    @Test
    void dateAndSequenceItemsOfferDateFieldsAndEntries() {
        assertEquals("node: im_purinbill 采购入库单\nnode:   billhead 单据头\nnode:     biztime 业务日期\n"
                + "node:   billentry 物料明细\nnode:     producedate 生产日期\n", tree("B"));
        assertEquals("node: im_purinbill 采购入库单\nnode:   billhead 单据头\nnode:     billentry 物料明细\n", tree("C"));
    }

    @Test
    void otherItemsOfferEveryFieldWithTheBaseEntitysFieldsUnderABasedataField() {
        assertEquals("node: im_purinbill 采购入库单\nnode:   billhead 单据头\nnode:     billno 单据编号\nnode:     biztime 业务日期\n"
                + "node:   billentry 物料明细\nnode:     material 物料\nnode:       material.modelnum 规格型号\n"
                + "node:       material.status 数据状态\nnode:       material.enable 使用状态\n"
                + "node:       material.isuseauxpty 启用辅助属性\nnode:       material.configproperties 配置属性\n"
                + "node:       material.baseunit 基本单位\nnode:       material.suite 套件\nnode:       material.enableoutsource 可委外\n"
                + "node:       material.createorg 创建组织\nnode:       material.enableinspect 可质检\n"
                + "node:       material.enablepur 可采购\nnode:       material.enablesale 可销售\n"
                + "node:       material.enableinv 可库存\n"
                + "node:       material.enableproduct 可生产\nnode:       material.masterid 主资料\n"
                + "node:       material.group 物料分组\nnode:       material.useorg 使用组织\n"
                + "node:     lotnumber 批号\nnode:     producedate 生产日期\nnode:     qty 数量\n", tree("D"));
    }
}
