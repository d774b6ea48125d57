/*
 * Reports a distribution rule whose number is already used by a stored task_disrule record.
 * existsValidateAndTip limits the check to records with id 0 and a String number. existSameNumber
 * then loads matching records by number alone, with no service-center filter.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description 分配规则保存校验器 <br>
 */

public class DistributionRuleSaveValidator extends AbstractValidator{
    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_disrule");
    }

    @Override
    public void validate(){
        getDataEntities();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            existsValidateAndTip(dataEntity, "number", ResManager.loadKDString("编码已存在","DistributionRuleSaveValidator_0","ssc-task-opplugin"));
        }

    }

    private void existsValidateAndTip(ExtendedDataEntity dataEntity, String property, String description) {
        // Only records with id 0 are checked. A record that already has an id is never compared,
        // so its own stored number cannot flag it.
        if((long)dataEntity.getObjectByName("id") == 0){
            Object propertyValue = dataEntity.getObjectByName(property);
            // A null or non-String number skips the lookup.
            if (propertyValue instanceof String) {
                String propertyValueStr = propertyValue.toString();
                if (existSameNumber(propertyValueStr)) {
                    this.addMessage(dataEntity, description);
                }
            }
        }
    }

    private boolean existSameNumber(String fnumber) {
        QFilter numeql = new QFilter("number", "=", fnumber);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("task_disrule",
                "number", new QFilter[] { numeql });
        // Any loaded record, in any service center, counts as a duplicate.
        if (dynamicObjects.length > 0) {
            return true;
        }
        return false;
    }
}
