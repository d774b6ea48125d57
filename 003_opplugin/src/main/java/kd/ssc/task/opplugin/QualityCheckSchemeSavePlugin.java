/*
 * Operation service plugin that adds a new QualityCheckSchemeSaveValidatorPlugin, the validator
 * for task_qualitycheckscheme entities, whenever the platform collects validators for its
 * operation.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @description 质检方案保存插件
 *
 */
public class QualityCheckSchemeSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new QualityCheckSchemeSaveValidatorPlugin());
    }


}
