/*
 * Adds a CheckingPointDisableValidator to the operation, and overrides no other event.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 质检中心-质检点禁用
 * 校验条件是检查项是否被质检方案引用,若引用禁用时提示校验不通过
 *
 */
public class CheckingPointDisablePlugin extends AbstractOperationServicePlugIn {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new CheckingPointDisableValidator());
	}
}
