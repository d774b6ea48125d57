/*
 * Saves task bills and keeps their child rows in step. Before the transaction it records every
 * child id the saved bills already have. At the end of the transaction it copies the image setting
 * to the current children and refreshes opinions and coefficients. Children that are no longer in
 * any entry are deleted, together with their subjects. After the transaction it clears two cache
 * keys.
 */
package kd.ssc.task.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.cache.SscDistributeCache;
import kd.ssc.task.util.TaskRuleUtil;

/**
 * 保存任务控制规则插件.
 *
 */
public class TaskRuleSavePlugin extends AbstractOperationServicePlugIn {

	/**
	 * Child ids the bills had before this save, filled in beginOperationTransaction. After the
	 * save, those not among the current entries are the dropped children.
	 */
	private Set<Long> curChildPKs = new HashSet<>(3);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// These keys are added so the listed fields are loaded for the save.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("ssccenter");
		fieldKeys.add("bindbill");
		fieldKeys.add("sscbillorgpar");
		fieldKeys.add("effective");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// Three validators run: rule save, business-bill org, and voucher handler.
		e.addValidator(new TaskRuleSaveValidatorPlugin());
		e.addValidator(new BizBillOrgValidator());
		// 凭证处理人校验
		e.addValidator(new VoucherHandlerValidator());
	}

	// 保存之前。
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);

		DynamicObject[] dataEntities = e.getDataEntities();
		// No entities means no ids to record, so the field stays empty.
		if (dataEntities == null) {
			return;
		}

		List<Object> taskbillIds = new ArrayList<>();
		for (DynamicObject dataEntity : dataEntities) {
			taskbillIds.add(dataEntity.getPkValue());
		}
		QFilter idFil = new QFilter("id", "in", taskbillIds);
		// 获取子单据id，在endOperationTransaction阶段再根据更新结果清理无效数据
		String algoKey = TaskRuleSavePlugin.class + ".beginOperationTransaction()";
		// try-with-resources closes the DataSet even if reading a row fails.
		try (DataSet dSet = QueryServiceHelper.queryDataSet(algoKey, "task_taskbill",
				"id, entryentity.childpkid childpkid", new QFilter[]{idFil}, null)) {
			for (Row row : dSet) {
				// One row per entry, so this collects the child ids as they were before the save.
				curChildPKs.add(row.getLong("childpkid"));
			}
		}

	}

	// 保存之后。
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);

		DynamicObject[] dataEntities = e.getDataEntities();
		// Skipped entirely when there are no entities, so no child cleanup happens.
		if (dataEntities == null) {
			return;
		}

		for (DynamicObject dataEntity : dataEntities) {
			Set<Long> newChildPKs = new HashSet<>(3);
			// 更新子单据.
			// 保存完后的单据信息。
			DynamicObjectCollection dynObjs = dataEntity.getDynamicObjectCollection("entryentity");
			for (DynamicObject dynObj : dynObjs) {
				// Child ids of the entries as saved now.
				newChildPKs.add(dynObj.getLong("childpkid"));
			}
			// Only children still present get the image setting.
			updateAllChildPageSomeInfo(dataEntity, newChildPKs);

			// 更新评估意见和评估系数
			updateOpinionAndCoeff(dataEntity, (Long) dataEntity.getPkValue());

			// 原有的去除掉新的，剩余的就是被删除的了，就可以一起删(主单据，可能添加或删除了分录)
			curChildPKs.removeAll(newChildPKs);
		}
		// The removal ran for every bill first. Example: before {10,11,12}, after {10,12} leaves
		// {11} to delete.
		if (curChildPKs.size() > 0) {

			// Subjects go first, because their ids are read from the child rows that are deleted
			// next.
			deleteTaskSubject(curChildPKs);

			QFilter childIdFil = new QFilter("id", "in", curChildPKs);
			DeleteServiceHelper.delete("task_taskbill_child", childIdFil.toArray());
		}
	}

	// 事务提交后清除缓存。
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);

		// Cleared only after commit, so readers see the saved rules.
		SscDistributeCache.remove("ssc-task-billtype");
		SscDistributeCache.remove("ssc-task-operation");
	}

	// 要删除任务主题。
	private void deleteTaskSubject(Set<Long> childPKs) {
		Set<Long> taskSubIds = new HashSet<>();
		// Query key built from the class and method name.
		String algoKey = TaskRuleSavePlugin.class + ".deleteTaskSubject()";
		QFilter idFil = new QFilter("id", "in", childPKs);
		try (DataSet dSet = QueryServiceHelper
				.queryDataSet(algoKey, "task_taskbill_child", "id,tasksubjectid", idFil.toArray(), null)) {
			for (Row row : dSet) {
				taskSubIds.add(row.getLong("tasksubjectid"));
			}
		}

		// Deletes only when at least one subject id was read.
		if (taskSubIds.size() > 0) {
			QFilter subIdsFil = new QFilter("id", "in", taskSubIds);
			DeleteServiceHelper.delete("task_tasksubject", subIdsFil.toArray());
		}
	}

	// 将规则上的需影像设置同步到子单据。
	private void updateAllChildPageSomeInfo(DynamicObject dataEntity, Set<Long> childPKs) {

		// A bill with no entries skips the load and the save.
		if (childPKs.size() == 0) {
			return;
		}

		// The same value is written to every listed child.
		String isNeed = dataEntity.getString("isneedimage");
		QFilter idFil = new QFilter("id", "in", childPKs);
		DynamicObject[] taskbillChildren = BusinessDataServiceHelper
				.load("task_taskbill_child", "id,needimage", new QFilter[]{idFil});

		for (DynamicObject child : taskbillChildren) {
			child.set("needimage", isNeed);
		}

		// Saves all updated children in one call.
		SaveServiceHelper.save(taskbillChildren);
	}

	// 更新评估意见和评估系数
	private void updateOpinionAndCoeff(DynamicObject dataEntity, Long taskbillId) {
		// The entry rows and the service center are passed to both TaskRuleUtil calls: opinions
		// first, then coefficients.
		DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("entryentity");
		Object ssccenter = dataEntity.get("ssccenter");
		// 更新评估意见
		TaskRuleUtil.saveOpinionByEntryCol(taskbillId, entryCollection, ssccenter);
		// 更新评估系数
		TaskRuleUtil.saveCoefficientsByEntry(taskbillId, entryCollection, ssccenter);

	}

}
