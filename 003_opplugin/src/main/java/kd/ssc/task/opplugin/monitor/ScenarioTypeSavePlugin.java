/*
 * Adds ScenarioTypeSaveValidator to the save operation for exception handling scenario types, so
 * its checks run before any save.
 */
package kd.ssc.task.opplugin.monitor;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.ssc.task.opplugin.monitor.validator.ScenarioTypeSaveValidator;

/**
 * 执行异常处理场景类型 保存操作
 */
public class ScenarioTypeSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new ScenarioTypeSaveValidator());
    }
}
