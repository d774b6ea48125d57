/*
 * Keeps the base validators through the super call and adds a BizTypeSaveValidatorPlugin to check
 * number and name uniqueness on save.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 业务类型保存
 *
 */
public class BizTypeSavePlugin extends AbstractOperationServicePlugIn {
	
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new BizTypeSaveValidatorPlugin());
	}
}
