/*
 * Operation service plugin that, when the platform collects validators, adds one new
 * PendingSaveValidator, which checks task_pendingreason entities.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @description 挂起原因保存时加入Validator，对编码和名称进行校验
 *
 */
public class PendingSavePlugin extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new PendingSaveValidator());
	}
}
