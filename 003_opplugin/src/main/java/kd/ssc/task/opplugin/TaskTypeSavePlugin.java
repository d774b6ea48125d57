/*
 * Whenever validators are collected for the operation, adds a new TaskTypeSaveValidator to the
 * list.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 任务类型保存操作插件
 *
 */
public class TaskTypeSavePlugin extends AbstractOperationServicePlugIn{
    
    @Override
    public void onAddValidators(AddValidatorsEventArgs e){
        e.getValidators().add(new TaskTypeSaveValidator());
    } 

}
