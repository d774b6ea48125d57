/*
 * Adds a CheckingPointSaveValidatorPlugin to the operation's validators, so each record's number
 * and name are checked before the operation proceeds.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @description 质检点保存插件 <br>
 */

public class CheckingPointSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CheckingPointSaveValidatorPlugin());
    }
}
