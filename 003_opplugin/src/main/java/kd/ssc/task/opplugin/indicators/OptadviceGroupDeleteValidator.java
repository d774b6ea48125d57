/*
 * Rejects deleting any group whose preset flag is set, adding one error per preset group.
 * Non-preset groups pass, since no query for records under the group is made here.
 */
package kd.ssc.task.opplugin.indicators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class OptadviceGroupDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        for(ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject indicatorsGroup = dataEntity.getDataEntity();
            boolean isPreset = indicatorsGroup.getBoolean("ispreset");
            if(isPreset) {
                // Reuses the indicator group validator's message key, so both validators show the
                // same localized text.
                this.addErrorMessage(dataEntity, ResManager.loadKDString("预置分组不能删除。",
                        "IndicatorsGroupDeleteValidator_0",
                        "ssc-task-opplugin", new Object[0]));
            }
        }
    }
}
