/*
 * Retries failed exception records by scenario code inside the operation transaction.
 * SYS_SCENARIO_1 records re-create a task from their stored JSON retry parameters, and
 * SYS_SCENARIO_3 records re-run task distribution. Each retry appends a handling row holding the
 * time, the current user, the trace id and the outcome. Successful records are also marked
 * processed. Every record reaching the transaction is saved, but only the successful ones are set
 * back on the event arguments.
 */
package kd.ssc.task.opplugin.monitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.monitor.ExceptionHandlingResultEnum;
import kd.ssc.monitor.ExceptionStatusEnum;
import kd.ssc.task.create.CreateTaskByWorkflow;
import kd.ssc.task.disRebuild.engine.Distribution;

/**
 * 异常重试
 */
public class ExceptionRetryPlugin extends AbstractOperationServicePlugIn {

	/**
	 * Set in onAddValidators and read in beginOperationTransaction, so the validator must be added
	 * before the transaction begins; its record count picks the wording of failure messages.
	 */
	private ExceptionRetryValidator exceptionRetryValidator;

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fields = e.getFieldKeys();
		// Loads every field of the entity, because the retry reads scenario.number, retryparam,
		// taskid, billno and status and appends to the handle_entry rows.
		fields.addAll(billEntityType.getAllFields().keySet());
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		exceptionRetryValidator = new ExceptionRetryValidator();
		e.addValidator(exceptionRetryValidator);
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		// 即将进行的操作的单据数量
		int length = this.exceptionRetryValidator.getDataEntities().length;
		DynamicObject[] dataEntities = e.getDataEntities();
		// 重试成功的异常，从待重试队列中移除。
		List<DynamicObject> successList = new ArrayList<>();
		for (DynamicObject dataEntity : dataEntities) {
			// 根据重试参数调用重试方法。
			String scenarioNumber = dataEntity.getString("scenario.number");
			// A record whose code matches neither case gets no retry and no history row, but is
			// still saved below; the validator has already reported empty or unknown codes.
			switch (scenarioNumber) {
				case "SYS_SCENARIO_1":
					createTaskRetry(dataEntity, successList, length);
					break;
				case "SYS_SCENARIO_3":
					disTaskRetry(dataEntity, successList, length);
					break;
			}
		}
		// 保存实体
		SaveServiceHelper.save(dataEntities);
		// Only records that retried successfully are handed back, so the rest of the operation
		// works on that subset; failed records keep the FAILURE row written by the save above.
		e.setDataEntities(successList.toArray(new DynamicObject[0]));
	}

	private void disTaskRetry(DynamicObject dataEntity, List<DynamicObject> successList, int length) {
		long taskId = dataEntity.getLong("taskid");
		String retryParam = dataEntity.getString("retryparam");
		// For distribution, retryparam carries disType, which the validator has limited to
		// automatic distribution or audit-rejected-to-manual distribution.
		Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(retryParam, Map.class);
		Integer disType = (Integer) map.get("disType");
		boolean result = Distribution.retryDistribution(taskId, disType);
		// 重试结果
		updateExceptionHandle(dataEntity, successList, length, result);
	}

	private void createTaskRetry(DynamicObject dataEntity, List<DynamicObject> successList, int length) {
		CreateTaskByWorkflow createTaskByWorkflow = new CreateTaskByWorkflow();
		String retryParam = dataEntity.getString("retryparam");
		Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(retryParam, Map.class);
		long taskId = 0;
		// Exceptions from createTask are swallowed so one bad record does not abort the batch;
		// taskId then stays 0. The retry succeeds only when a task was created.
		try {
			// The task type, bill type, bill and assign IDs come from the stored retry parameters;
			// every other argument is a fixed zero or empty string.
			taskId = createTaskByWorkflow.createTask((Long) map.get("taskTypeID"), (Long) map.get("billTypeID"),
					(String) map.get("billID"), 0L, "", "", 0L, (String) map.get("assignID"));
		} catch (Exception e) {
		}
		boolean result = taskId != 0L;
		// 重试结果
		updateExceptionHandle(dataEntity, successList, length, result);
	}

	private void updateExceptionHandle(DynamicObject dataEntity, List<DynamicObject> successList, int length,
			boolean result) {
		DynamicObjectCollection handleEntry = dataEntity.getDynamicObjectCollection("handle_entry");
		// Each call appends one history row, so a record retried three times carries three rows
		// whatever the outcomes were.
		DynamicObject handleRecord = handleEntry.addNew();
		Date handleTime = new Date();
		handleRecord.set("handling_time", handleTime);
		handleRecord.set("handler", RequestContext.get().getCurrUserId());
		handleRecord.set("traceid_h", RequestContext.get().getTraceId());
		if (result) {
			// 重试成功
			

			// 保存成功的异常任务添加至successList，后续成功后
			// 从待处理队列中删除。
			successList.add(dataEntity);

			handleRecord.set("handling_result", ExceptionHandlingResultEnum.SUCCESS.getValue());
			// 置为已处理状态
			dataEntity.set("status", ExceptionStatusEnum.PROCESSED.getValue());
			// This is the same Date instance as the row's handling_time, so the record's final
			// handling time equals its latest history row exactly.
			dataEntity.set("final_handle_time", handleTime);
			dataEntity.set("final_handler", RequestContext.get().getCurrUserId());
		} else {
			// 重试失败
			OperateErrorInfo errorInfo = new OperateErrorInfo("", ErrorLevel.Error, dataEntity.getPkValue());
			// With one record the message is a plain 重试失败。; with several, say two, each failure is
			// prefixed by its billno so the user can tell them apart.
			if (length == 1) {
				errorInfo.setMessage(ResManager.loadKDString("重试失败。", "ExceptionRetryPlugin_3", "ssc-task-opplugin"));
			} else {
				errorInfo.setMessage(String.format(
						ResManager.loadKDString("%s： 重试失败。", "ExceptionRetryPlugin_4", "ssc-task-opplugin"),
						dataEntity.getString("billno")));
			}
			operationResult.addErrorInfo(errorInfo);
			// The status is left unchanged on failure, so an unprocessed SYS_SCENARIO_1 record
			// still passes the status check on a later retry.
			handleRecord.set("handling_result", ExceptionHandlingResultEnum.FAILURE.getValue());

		}
	}
}
