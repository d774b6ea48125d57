/*
 * Attaches the task level delete validator to this delete operation so it can block deletion of
 * preset priorities.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class TaskLevelDeletePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new TaskLevelDeleteValidatorPlugin());
    }

}
