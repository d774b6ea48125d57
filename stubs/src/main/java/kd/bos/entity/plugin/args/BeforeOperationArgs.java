// Stand-in for the platform's BeforeOperationArgs.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs extends OperationEventArgs {

    /** Set to true by a plug-in to cancel the operation. */
    public boolean cancel;

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities, List<ExtendedDataEntity> validExtDataEntities) {
        super(operationKey, dataEntities, validExtDataEntities);
    }

    @Override
    public boolean isCancel() {
        return cancel || super.isCancel();
    }
}
