/*
 * Holds inspection constants only; the set is built by Set.of and cannot change.
 */
package kd.bd.sbd.consts;

import java.util.Set;

/**
 * 检验配置常量：预置的专检业务类型。只有专检可以设置免检，免检时才能录入供应商。
 */
public class Inspect_cfgConst {
    /** 预置业务类型“专检”的主键。 */
    public static final Long QCP_FLG = 1001L;

    /** 支持免检设置的业务类型编码：专检（主键 QCP_FLG）。 */
    public static final Set<String> noCheckInspectSet = Set.of("QCP001");

    /**
     * Private, so the class is never instantiated.
     */
    private Inspect_cfgConst() {
    }
}
