/*
 * Blocks the delete of each task bill that something still refers to: a task or task history, a
 * distribution rule, or a credit argument. It builds one message per bill. The message starts with
 * a prefix, adds one separator-ended fragment for each kind of reference found, swaps the last
 * separator for a closing phrase, and is reported only if anything was added.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 删除业务单据校验.
 *
 */
public class TaskRuleDeleteValidatorPlugin extends AbstractValidator {

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		// Binds the validator to task_taskbill.
		this.setEntityKey("task_taskbill");
	}

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			Object pk = dataEntity.getBillPkId();
			// A fresh builder per bill, so fragments never carry over from the previous bill.
			StringBuilder errorMsg = new StringBuilder(
					ResManager.loadKDString("该业务单据已被", "TaskRuleDeleteValidatorPlugin_0", "ssc-task-opplugin", new Object[0]));
			if (hasGenerateTask(pk)) {
				errorMsg.append(ResManager.loadKDString("任务、", "TaskRuleDeleteValidatorPlugin_1", "ssc-task-opplugin", new Object[0]));
			}
			if (hasGenerateDisrule(pk)) {
				errorMsg.append(ResManager.loadKDString("任务分配规则、", "TaskRuleDeleteValidatorPlugin_2", "ssc-task-opplugin", new Object[0]));
			}
			if (hasGenerateCreditArg(pk)) {
				errorMsg.append(ResManager.loadKDString("信用参数、", "TaskRuleDeleteValidatorPlugin_3", "ssc-task-opplugin", new Object[0]));
			}
			// Example: prefix + "任务、信用参数、" loses its final 、 before the closing phrase is added.
			int endIndex = errorMsg.length() - 1;
			if ('、' == errorMsg.charAt(endIndex)) {
				errorMsg.deleteCharAt(endIndex);
			}
			// When no check matched, the text still equals the prefix, so no error is raised.
			if (!ResManager.loadKDString("该业务单据已被", "TaskRuleDeleteValidatorPlugin_0", "ssc-task-opplugin", new Object[0]).equals(errorMsg.toString())) {
				errorMsg.append(ResManager.loadKDString("引用，不允许删除。", "TaskRuleDeleteValidatorPlugin_4", "ssc-task-opplugin", new Object[0]));
				addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
			}
		}
	}

	private boolean hasGenerateTask(Object pk) {
		// A bill counts as used by tasks if either the live table or the history table has a task
		// of that bill type.
		return QueryServiceHelper.exists("task_task", new QFilter[]{new QFilter("billtype.id", "=", pk)}) || QueryServiceHelper
				.exists("task_taskhistory", new QFilter[]{new QFilter("billtype.id", "=", pk)});
	}

	private boolean hasGenerateDisrule(Object pk) {
		return QueryServiceHelper.exists("task_disrule", new QFilter[]{new QFilter("entryentity.billtype", "=", pk)});
	}

	private boolean hasGenerateCreditArg(Object pk) {
		return QueryServiceHelper.exists("task_creditarg", new QFilter[]{new QFilter("taskbill.id", "=", pk)});
	}
}
