/*
 * Registers the child task rule save validator. Once the save transaction completes, it clears the
 * cached billtype and operation entries so later readers do not get values cached before this
 * save.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.ssc.cache.SscDistributeCache;

public class TaskRuleChildSavePlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TaskRuleChildSaveValidatorPlugin());

    }


    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        SscDistributeCache.remove("ssc-task-billtype");

        SscDistributeCache.remove("ssc-task-operation");

    }

}
