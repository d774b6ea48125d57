/*
 * Deletes task bills and then removes the rows that hang off them. Validation drops the standard
 * base-data delete check and adds a check that blocks bills still in use. Before the transaction,
 * the three fields collect the bill ids, their child ids and their non-zero subject ids. At the
 * end of the transaction those ids drive the deletes of child rows, subjects, coefficients and
 * opinions, so endOperationTransaction relies on beforeExecuteOperationTransaction having filled
 * the fields. After the transaction two cache keys are cleared.
 */
package kd.ssc.task.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.validate.BaseDataDeleteValidator;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ssc.cache.SscDistributeCache;

/**
 * 删除任务控制规则插件.
 *
 */
public class TaskRuleDeletePlugin extends AbstractOperationServicePlugIn {

	/**
	 * Ids of the bills being deleted; later matched against the basetype field of coefficient and
	 * opinion rows.
	 */
	private List<Object> taskBillIds;
	private List<Long> childPkIds;
	private List<Long> subjectIds;

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// 去除基础资料删除校验
		e.getValidators().removeIf(v -> (v instanceof BaseDataDeleteValidator));
		// 添加是否引用的校验
		e.addValidator(new TaskRuleDeleteValidatorPlugin());
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		// The ids are read before the bills are deleted, because the child and subject lookups
		// below need the bill rows to exist.
		taskBillIds = Arrays.stream(e.getDataEntities())
				.map(DynamicObject::getPkValue)
				.collect(Collectors.toList());
		QFilter filter = new QFilter("id", "in", taskBillIds);
		// Querying an entry field yields one row per entry, so a bill with two entries adds two
		// child ids.
		DynamicObjectCollection taskBills = QueryServiceHelper
				.query("task_taskbill", "id,entryentity.childpkid", filter.toArray());
		childPkIds = taskBills.stream()
				.map(bill -> bill.getLong("entryentity.childpkid"))
				.collect(Collectors.toList());
		// Subject id 0 is filtered out, so subjectIds holds only children that point to a subject.
		DynamicObjectCollection subject = QueryServiceHelper
				.query("task_taskbill_child", "id,tasksubjectid", new QFilter("id", "in", childPkIds)
						.and(new QFilter("tasksubjectid", "!=", 0L)).toArray());
		subjectIds = subject.stream()
				.map(child -> child.getLong("tasksubjectid"))
				.collect(Collectors.toList());
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		// Runs after the transaction, so cached bill-type and operation data is dropped only once
		// the delete is done.
		SscDistributeCache.remove("ssc-task-billtype");
		SscDistributeCache.remove("ssc-task-operation");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		// Deletes children by the ids gathered before the bills were removed.
		DeleteServiceHelper.delete("task_taskbill_child", new QFilter("id", "in", childPkIds).toArray());
		DeleteServiceHelper.delete("task_tasksubject", new QFilter("id", "in", subjectIds).toArray());
		// 删除评估系数和评估意见
		QFilter billIdFilter = new QFilter("basetype", "in", taskBillIds);
		// The same bill-id filter clears both the coefficients and the opinions.
		DeleteServiceHelper.delete("task_taskquantcoefficient", new QFilter[]{billIdFilter});
		DeleteServiceHelper.delete("task_dealopinionsopen", new QFilter[]{billIdFilter});
	}
}
