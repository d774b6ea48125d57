/*
 * Checks a finished history task in three steps: that it exists, that its bill's task-type entries
 * name a following type, and that no task_task of that type exists yet for the same bill. Only
 * then does it save one new task, and each failed step throws KDBizException with its own message.
 */
package kd.ssc.task.partask.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskStateEnum;

/**
 * 复核任务推算：业务单据（任务规则 task_taskbill）分录按顺序列出任务类型，已完成任务（task_taskhistory）
 * 的下一个任务类型即其复核任务，为同一单据下推一个待分配的共享任务（task_task）
 */
public class FixCheckTask {

	/**
	 * 下推历史任务的下一个复核任务；历史任务不存在、没有下一个任务类型或复核任务已存在时抛出异常
	 */
	public static void fixNextCheckTask(long hisTaskId) {
		DynamicObject hisTask = BusinessDataServiceHelper.loadSingle(hisTaskId, "task_taskhistory");
		if (hisTask == null) {
			throw new KDBizException(ResManager.loadKDString("历史任务不存在", "FixCheckTask_0", "ssc-task-common"));
		}
		// The history task's bill type id is the task_taskbill key; if no bill is found,
		// nextTaskTypeId stays 0 and the method ends with the "nothing to push" error.
		DynamicObject taskBill = BusinessDataServiceHelper.loadSingle(hisTask.getLong("billtype.id"), "task_taskbill");
		long nextTaskTypeId = 0L;
		if (taskBill != null) {
			DynamicObjectCollection entries = taskBill.getDynamicObjectCollection("entryentity");
			// The loop stops one short of the end so that i + 1 stays in range. For entries [A, B,
			// C], a history of type B yields C, type C yields nothing, and an empty list runs no
			// iteration.
			for (int i = 0; i < entries.size() - 1; i++) {
				if (entries.get(i).getLong("tasktype.id") == hisTask.getLong("tasktypeid")) {
					nextTaskTypeId = entries.get(i + 1).getLong("tasktype.id");
					break;
				}
			}
		}
		if (nextTaskTypeId == 0L) {
			throw new KDBizException(ResManager.loadKDString("没有需要下推的复核任务", "FixCheckTask_1", "ssc-task-common"));
		}
		QFilter filter = new QFilter("billid", "=", hisTask.get("billid"))
				.and(new QFilter("billtype", "=", hisTask.getLong("billtype.id")))
				.and(new QFilter("tasktypeid", "=", nextTaskTypeId));
		// The match covers bill id, bill type and next task type, so a second call for the same
		// history task fails here.
		if (QueryServiceHelper.exists("task_task", filter.toArray())) {
			throw new KDBizException(ResManager.loadKDString("复核任务已存在", "FixCheckTask_2", "ssc-task-common"));
		}
		DynamicObject checkTask = BusinessDataServiceHelper.newDynamicObject("task_task");
		checkTask.set("billid", hisTask.get("billid"));
		checkTask.set("billnumber", hisTask.get("billnumber"));
		checkTask.set("billtype", hisTask.get("billtype"));
		checkTask.set("sscid", hisTask.get("sscid"));
		checkTask.set("tasktypeid", nextTaskTypeId);
		checkTask.set("state", TaskStateEnum.TO_BE_DIS.getValue());
		checkTask.set("createtime", new Date());
		SaveServiceHelper.save(new DynamicObject[]{checkTask});
	}
}
