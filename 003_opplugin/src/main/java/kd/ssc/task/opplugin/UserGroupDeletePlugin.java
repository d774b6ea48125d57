/*
 * Whenever the delete operation collects validators, adds a new UserGroupDeleteValidator.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class UserGroupDeletePlugin extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new UserGroupDeleteValidator());
	}

}
