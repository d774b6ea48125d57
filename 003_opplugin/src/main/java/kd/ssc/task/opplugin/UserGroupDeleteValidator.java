/*
 * The empty initializeConfiguration skips the parent setup and sets no entity key.
 */
package kd.ssc.task.opplugin;

import kd.ssc.task.opplugin.util.AbstractValidatorOWR;

public class UserGroupDeleteValidator extends AbstractValidatorOWR {

	@Override
	public void initializeConfiguration() {
	}

}
