/*
 * Registers TaskLevelSaveValidator for this save operation so name and priority are checked before
 * the record is stored.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class TaskLevelSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TaskLevelSaveValidator());
    }

}
