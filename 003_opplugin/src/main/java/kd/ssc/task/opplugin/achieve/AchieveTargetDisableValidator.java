/*
 * The validate method is empty, so this validator never reports an error.
 */
package kd.ssc.task.opplugin.achieve;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 流程指标禁用
 */
public class AchieveTargetDisableValidator extends AbstractValidator {
	@Override
	public void validate() {
	}
}
