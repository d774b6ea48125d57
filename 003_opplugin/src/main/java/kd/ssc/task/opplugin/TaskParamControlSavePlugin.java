/*
 * Attaches TaskParamControlSaveValidator to this save operation so parameter names are checked
 * before storing.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class TaskParamControlSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TaskParamControlSaveValidator());
    }

}
