/*
 * Adds a CheckPointSaveValidatorPlugin to the operation, which checks number, name and rule
 * references when a check item is saved.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 检查项点击保存时调用
 * 校验编码、名称字段值
 *
 */
public class CheckPointSavePlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CheckPointSaveValidatorPlugin());
    }
}
