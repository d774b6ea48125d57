/*
 * The validate body is empty and adds no messages of its own.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.validate.AbstractValidator;

public class TaskTypeDeleteValidator extends AbstractValidator {

	@Override
	public void validate() {
    }

}
