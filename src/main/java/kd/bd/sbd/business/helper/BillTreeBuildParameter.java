package kd.bd.sbd.business.helper;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

/**
 * 单据字段树的构建参数：单据的实体类型、只取的容器（单据头 billhead 或某个分录，null 为全部）、
 * 目标字段类型（如 TextProp，null 为全部字段）。It is the platform's parameter
 * (kd.bos.designer.botp.BillTreeBuildParameter), so both trees are built by one builder.
 */
public class BillTreeBuildParameter extends kd.bos.designer.botp.BillTreeBuildParameter {
    public BillTreeBuildParameter(MainEntityType mainType, String entryKey, IDataEntityProperty targetProp) {
        super(mainType, entryKey, targetProp);
    }
}
