// Stand-in for the host platform's class of the same name: writes records to the stand-in store.
package kd.bos.servicehelper.operation;

import host.Forms;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] records) {
        OperationResult result = saveOperate(null, records, OperateOption.create());
        return result.getSuccessPkIds().toArray();
    }

    public static OperationResult saveOperate(String entity, DynamicObject[] records, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject record : records) {
            Forms.execute("save", record, result);
        }
        return result;
    }
}
