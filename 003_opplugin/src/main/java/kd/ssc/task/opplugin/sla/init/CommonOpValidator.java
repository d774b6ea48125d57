/*
 * Validates each data entity by calling an IOpService. Each thrown KDBizException or KDException
 * is turned into an error message on that entity, and the overall validate result is marked
 * unsuccessful.
 */
package kd.ssc.task.opplugin.sla.init;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.ssc.task.opplugin.sla.service.IOpService;

public class CommonOpValidator extends AbstractValidator {

    protected IOpService iService;
    protected String entityKey;

    /**
     * Both fields stay null here. They are protected, so a subclass can assign them before
     * validate runs.
     */
    public CommonOpValidator() {
    }

    public CommonOpValidator(IOpService iservice, String entityKey) {
        this.iService = iservice;
        this.entityKey = entityKey;
    }

    public void validate() {
        // Entities are checked one by one, and a caught exception on one entity does not stop the
        // others.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            try {
                iService.validate(info);
            } catch (KDBizException e) {
                // Only these two exception types become messages. Any other exception thrown by
                // the service leaves validate.
                exceptionProcess(dataEntity, e, ErrorLevel.Error);
            } catch (KDException e) {
                exceptionProcess(dataEntity, e, ErrorLevel.Error);
            }
        }
    }

    protected void exceptionProcess(ExtendedDataEntity dataEntity, Exception e, ErrorLevel error) {
        addMessage(dataEntity, e.getMessage(), error);
        // Beyond the message on the entity, the whole validation result is flagged as failed.
        getValidateResult().setSuccess(false);
    }

}
