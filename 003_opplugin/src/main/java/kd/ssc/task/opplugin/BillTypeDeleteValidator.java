/*
 * Validator bound to the task_billtype entity; its validate step adds no messages, so it never
 * blocks the operation.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 任务类型删除操作
 *
 */
public class BillTypeDeleteValidator extends AbstractValidator {
    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        setEntityKey("task_billtype");
    }

    @Override
    public void validate() {
    }

}
