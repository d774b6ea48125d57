/*
 * Checks, before any retry runs, that each exception record can be retried for its scenario, and
 * adds an error message to each record that cannot. An empty scenario code and any code other than
 * SYS_SCENARIO_1 or SYS_SCENARIO_3 are rejected outright. Task-creation retries need an
 * unprocessed status, a non-empty retryparam, and no existing task for the same bill, task type
 * and bill type. Distribution retries load the task from task_task and require a pool type and
 * state that match the distribution type stored in retryparam.
 */
package kd.ssc.task.opplugin.monitor;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.fi.ssc.extpoint.disRebuild.disenum.DisTypeEnum;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.monitor.ExceptionStatusEnum;

/**
 * 异常重试的校验逻辑统一在此处理，重试方法在ExceptionRetryPlugin中按场景调用。
 * 
 * 创建任务重试（scenario.number = SYS_SCENARIO_1）
 * 分配重试（scenario.number = SYS_SCENARIO_3）
 */
public class ExceptionRetryValidator extends AbstractValidator {
	@Override
	public void validate() {
		// Every record is checked on its own, so one invalid record does not stop the checks on
		// the others.
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			DynamicObject dyo = dataEntity.getDataEntity();
			String scenarioNumber = dyo.getString("scenario.number");
			// 异常实体scenario.number编码不能为空
			if (StringUtils.isNotEmpty(scenarioNumber)) {
				switch (scenarioNumber) {
					case "SYS_SCENARIO_1":
						// 创建任务，校验
						this.createTaskValidate(dataEntity);
						break;
					case "SYS_SCENARIO_3":
						// 分配
						disTaskValidate(dataEntity, dyo);
						break;
					default:
						// 其他异常，未处理
						addErrorMessage(dataEntity,
								ResManager.loadKDString("该异常无需重试，请联系系统管理员。",
										"ExceptionRetryPlugin_5", "ssc-task-opplugin"));
						break;
				}
			} else {
				// 该异常场景编码为空
				addErrorMessage(dataEntity,
						ResManager.loadKDString("该异常场景编码为空。", "ExceptionRetryPlugin_6", "ssc-task-opplugin"));
			}
		}
	}

	private void disTaskValidate(ExtendedDataEntity dataEntity, DynamicObject dyo) {
		// 分配重试，重试参数中包含分配类型 disType
		String retryParam = dyo.getString("retryparam");
		Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(retryParam, Map.class);
		Integer disType = (Integer) map.get("disType");

		long taskId = dyo.getLong("taskid");
		// Only two distribution types pass: AUTO_DIS checks the to-be-distributed pool and
		// NOPASS_DIS checks the processing pool; any other disType gets an error.
		if (DisTypeEnum.AUTO_DIS.getValue() == disType) {
			// 自动分配重试：校验任务是否存在及任务池类型、任务状态
			autoDisValidate(dataEntity, taskId);
		} else if (DisTypeEnum.NOPASS_DIS.getValue() == disType) {
			noPassDisValidate(dataEntity, taskId);
		} else {
			// 当业务属性为【自动分配】和【智能审核不通过转人工】时，支持重试，对任务进行重新分配。
			addErrorMessage(dataEntity, ResManager.loadKDString(
					"当业务属性为【自动分配】和【智能审核不通过转人工】时，支持重试，对任务进行重新分配。", "ExceptionRetryPlugin_8",
					"ssc-task-opplugin"));
		}
	}

	private void autoDisValidate(ExtendedDataEntity dataEntity, long taskId) {
		// 【自动分配重试】校验
		QFilter idFilter = new QFilter("id", "=", taskId);
		// The task is looked up by the taskid held on the exception record; a null result means
		// the task has since been deleted, and no further checks are made.
		DynamicObject taskDo = BusinessDataServiceHelper.loadSingle("task_task",
				"id,personid,pooltype,state,autoprocess", new QFilter[] {idFilter});
		if (taskDo == null) {
			addErrorMessage(dataEntity,
					ResManager.loadKDString("该异常共享任务已不存在。", "ExceptionRetryPlugin_7", "ssc-task-opplugin"));
			return;
		}
		String poolType = taskDo.getString("pooltype");
		String taskState = taskDo.getString("state");
		// Example: a task in the TO_BE_DIS pool whose state is DIS_EXCEPTION passes with no
		// message, while the same task in another pool is rejected whatever its state.
		if (TaskPoolTypeEnum.TO_BE_DIS.getValue().equals(poolType)) {
			// 1.任务池类型为待分配池
			// A.待分配、待人工分配、分配异常状态支持【自动分配重试】
			if (!TaskStateEnum.TO_BE_DIS.getValue().equals(taskState)
					&& !TaskStateEnum.TO_BE_MANUAL_DIS.getValue().equals(taskState)
					&& !TaskStateEnum.DIS_EXCEPTION.getValue().equals(taskState)) {
				addErrorMessage(dataEntity, ResManager.loadKDString(
						"仅待分配状态的自动分配任务，或处理中状态的智能审核转人工任务支持重试，当前任务无需重试。", "ExceptionRetryPlugin_9",
						"ssc-task-opplugin"));
			}
		} else {
			// 非待分配池的任务不支持自动分配重试
			addErrorMessage(dataEntity, ResManager.loadKDString(
					"仅待分配状态的自动分配任务，或处理中状态的智能审核转人工任务支持重试，当前任务无需重试。", "ExceptionRetryPlugin_9",
					"ssc-task-opplugin"));
		}
	}

	private void noPassDisValidate(ExtendedDataEntity dataEntity, long taskId) {
		// 【智能审核不通过转人工重试】校验
		QFilter idFilter = new QFilter("id", "=", taskId);
		DynamicObject taskDo = BusinessDataServiceHelper.loadSingle("task_task",
				"id,personid,pooltype,state,autoprocess", new QFilter[] {idFilter});
		if (taskDo == null) {
			addErrorMessage(dataEntity,
					ResManager.loadKDString("该异常共享任务已不存在。", "ExceptionRetryPlugin_7", "ssc-task-opplugin"));
			return;
		}
		String poolType = taskDo.getString("pooltype");
		String taskState = taskDo.getString("state");
		// Three conditions must all hold: the pool is PROCESSING, the state is TO_BE_AUDIT or
		// REUPLOAD_IMAGE, and autoprocess is true; each failure adds the same message.
		if (TaskPoolTypeEnum.PROCESSING.getValue().equals(poolType)) {
			// 1.任务池类型为处理中池
			// A.待审核、重新上传影像状态支持重试
			if (!TaskStateEnum.TO_BE_AUDIT.getValue().equals(taskState)
					&& !TaskStateEnum.REUPLOAD_IMAGE.getValue().equals(taskState)) {
				addErrorMessage(dataEntity, ResManager.loadKDString(
						"仅待分配状态的自动分配任务，或处理中状态的智能审核转人工任务支持重试，当前任务无需重试。", "ExceptionRetryPlugin_9",
						"ssc-task-opplugin"));
				return;
			}
			else{
				// 任务已不是智能审核时不能重试
				boolean autoprocess = taskDo.getBoolean("autoprocess");
				// autoprocess is read only after the pool and state checks pass, so a task that
				// has already left automatic auditing is caught here.
				if (!autoprocess){
					addErrorMessage(dataEntity, ResManager.loadKDString(
							"仅待分配状态的自动分配任务，或处理中状态的智能审核转人工任务支持重试，当前任务无需重试。", "ExceptionRetryPlugin_9",
							"ssc-task-opplugin"));
				}
			}
		} else {
			// 非处理中池的任务不支持重试
			addErrorMessage(dataEntity, ResManager.loadKDString(
					"仅待分配状态的自动分配任务，或处理中状态的智能审核转人工任务支持重试，当前任务无需重试。", "ExceptionRetryPlugin_9",
					"ssc-task-opplugin"));
		}
	}

	private void createTaskValidate(ExtendedDataEntity dataEntity) {
		// 【创建任务重试】校验
		DynamicObject dyo = dataEntity.getDataEntity();
		// 只有未处理的异常才可以重试。
		String status = dyo.getString("status");
		// A.异常单状态为未处理，未处理的才可以重试
		if (!ExceptionStatusEnum.UN_PROCESSED.getValue().equals(status)) {
			// Checks run in order and each failing one returns early, so a record gets at most one
			// message from this method.
			addErrorMessage(dataEntity,
					ResManager.loadKDString("只有未处理状态的异常才可以重试。", "ExceptionRetryPlugin_2", "ssc-task-opplugin"));
			return;
		}

		// B.retryParam不能为空
		String retryParam = dyo.getString("retryparam");
		if (StringUtils.isEmpty(retryParam)) {
			addErrorMessage(dataEntity,
					ResManager.loadKDString("该异常信息不支持重试，请联系系统管理员。", "ExceptionRetryPlugin_0", "ssc-task-opplugin"));
			return;
		}
		// The IDs are read by field name and cast directly; the same keys are read again by the
		// plugin when it re-creates the task.
		Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(retryParam, Map.class);
		// 创建任务重试，按字段名获取重试参数。
		Long taskTypeID = (Long) map.get("taskTypeID");
		Long billTypeID = (Long) map.get("billTypeID");
		String billID = (String) map.get("billID");

		// C.任务中不能存在该任务
		QFilter[] qFilters = new QFilter[] { new QFilter("billid", "=", billID),
				new QFilter("tasktypeid", "=", taskTypeID), new QFilter("billtype", "=", billTypeID) };
		// The three filters are combined, so a bill already holding a task of this task type and
		// bill type blocks the retry, preventing a duplicate task.
		if (QueryServiceHelper.exists("task_task", qFilters)) {
			addErrorMessage(dataEntity,
					ResManager.loadKDString("该单据已创建任务，不能重复创建。", "ExceptionRetryPlugin_1", "ssc-task-opplugin"));
			return;
		}
	}
}
