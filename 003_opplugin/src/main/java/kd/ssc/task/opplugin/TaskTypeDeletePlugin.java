/*
 * While validators are being added for a delete, sets the operation option ignorerefentityids to
 * the task_taskbill_child entity.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 删除任务类型操作插件
 * 删除时忽略字段映射对任务类型的引用检查
 *
 */
public class TaskTypeDeletePlugin extends AbstractOperationServicePlugIn{
    
    @Override
    public void onAddValidators(AddValidatorsEventArgs e){
        getOption().setVariableValue("ignorerefentityids", "task_taskbill_child");
    } 

}
