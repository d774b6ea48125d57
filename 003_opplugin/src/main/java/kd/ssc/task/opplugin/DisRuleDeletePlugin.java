/*
 * Registers no validator. In onAddValidators it sets the operation option variable
 * ignorerefentityids to task_disrule_query, so the value is in place for this operation.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @description 分配规则删除插件 <br>
 */

public class DisRuleDeletePlugin extends AbstractOperationServicePlugIn {

    @Override public void onAddValidators(AddValidatorsEventArgs e) {
        getOption().setVariableValue("ignorerefentityids","task_disrule_query");
    }
}
