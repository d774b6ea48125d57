/*
 * Checks report schemes on save. A scheme must list at least one indicator in its entry rows, and
 * none of the listed indicators may be disabled.
 */
package kd.ssc.task.opplugin.indicators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class ReportSchemeSaveValidator extends AbstractValidator {

    @Override
    public void validate() {

        for(ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();

            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            if(entryEntity == null || entryEntity.isEmpty()) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("未选择指标。",
                        "ReportSchemeSaveValidator_1",
                        "ssc-task-opplugin", new Object[0]));
                // An empty scheme gets only the missing-indicator error, and its rows are not
                // scanned.
                continue;
            }

            for(DynamicObject indicators : entryEntity) {
                String enable = indicators.getDynamicObject("indicator").getString("enable");
                // An enable value of "0" on the referenced indicator counts as disabled.
                if("0".equals(enable)) {
                    String name = indicators.getDynamicObject("indicator").getString("name");
                    // The localized template's %s placeholder is filled with the disabled
                    // indicator's name.
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("“%s”指标已被禁用。",
                            "ReportSchemeSaveValidator_0",
                            "ssc-task-opplugin", new Object[0]), name));
                    // Stops at the first disabled indicator, so each scheme reports at most one.
                    // Example: rows A (enabled), B and C (both disabled) give a single message
                    // naming B.
                    break;
                }
            }


        }

    }
}
