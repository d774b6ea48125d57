/*
 * Creates one task_task record for a bill, in the to-be-distributed pool and state, once the task
 * type exists. Callers such as QualityCheckSchemeUtil treat a returned 0 as no task created.
 */
package kd.ssc.task.create;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;

/**
 * 工作流创建共享任务
 */
public class CreateTaskByWorkflow {

    /**
     * 为单据创建待分配的共享任务，返回任务id；任务类型不存在时不创建，返回0
     */
    public long createTask(Long taskTypeId, Long billTypeId, String billId, long orgId, String billNo, String subject,
                           long priority, String assignId) {
        // Loads the task type only to confirm that it exists; none of its fields are used.
        if (BusinessDataServiceHelper.loadSingle(taskTypeId, "task_tasktype") == null) {
            return 0L;
        }
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("task_task");
        task.set("tasktypeid", taskTypeId);
        task.set("billtype", billTypeId);
        task.set("billid", billId);
        task.set("orgid", orgId);
        task.set("billnumber", billNo);
        task.set("subject", subject);
        task.set("priority", priority);
        task.set("assignid", assignId);
        // Pool and state both start as to-be-distributed; Distribution later moves both together.
        task.set("pooltype", TaskPoolTypeEnum.TO_BE_DIS.getValue());
        task.set("state", TaskStateEnum.TO_BE_DIS.getValue());
        task.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{task});
        // The id is read after the save, which gives the new object its id.
        return task.getLong("id");
    }
}
