/*
 * Adds a CheckPointDeleteValidatorPlugin, which refuses deletion of a check item that
 * task_taskbill_child rows still reference.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 检查项点击删除时调用
 *
 */
public class CheckPointDeletePlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CheckPointDeleteValidatorPlugin());
    }
}
