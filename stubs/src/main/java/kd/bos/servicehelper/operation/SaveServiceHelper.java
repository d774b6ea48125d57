// Stand-in for the platform's SaveServiceHelper: stores into the in-memory entity store;
// saveOperate runs the save operation with its registered plug-ins.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Operations;
import kd.bos.host.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        return Store.save(dataEntities);
    }

    public static void update(DynamicObject[] dataEntities) {
        Store.save(dataEntities);
    }

    public static OperationResult saveOperate(String entityName, DynamicObject[] dataEntities, OperateOption option) {
        return Operations.executeRegistered("save", entityName, dataEntities, option);
    }
}
