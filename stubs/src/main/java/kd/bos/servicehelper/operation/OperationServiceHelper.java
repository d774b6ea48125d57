// Stand-in for the platform's OperationServiceHelper: a nested operation through the stand-in's
// pipeline, with the plug-ins registered for it in operations.properties.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Operations;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber,
                                                 DynamicObject[] dataEntities, OperateOption option) {
        return Operations.executeRegistered(operationKey, entityNumber, dataEntities, option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids,
                                                 OperateOption option) {
        return Operations.executeRegistered(operationKey, entityNumber, Operations.byIds(entityNumber, ids), option);
    }
}
