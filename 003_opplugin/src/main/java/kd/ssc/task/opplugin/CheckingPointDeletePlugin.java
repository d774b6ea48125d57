/*
 * Adds a CheckingPointDeleteValidator so that deleting a check point is refused while a quality
 * check scheme lists its number.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 质检中心-质检点删除校验
 * 校验条件是检查项是否被质检方案引用,若引用删除时提示校验不通过
 * 
 */
public class CheckingPointDeletePlugin extends AbstractOperationServicePlugIn {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new CheckingPointDeleteValidator());
	}

}
