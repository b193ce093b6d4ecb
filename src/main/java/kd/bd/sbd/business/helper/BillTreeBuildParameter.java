package kd.bd.sbd.business.helper;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

/**
 * 单据字段树的构建参数：单据的实体类型、只取的容器（单据头 billhead 或某个分录，null 为全部）、
 * 目标字段类型（如 TextProp，null 为全部字段）。
 */
public class BillTreeBuildParameter {
    private final MainEntityType mainType;
    private final String entryKey;
    private final IDataEntityProperty targetProp;

    public BillTreeBuildParameter(MainEntityType mainType, String entryKey, IDataEntityProperty targetProp) {
        this.mainType = mainType;
        this.entryKey = entryKey;
        this.targetProp = targetProp;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public IDataEntityProperty getTargetProp() {
        return targetProp;
    }
}
