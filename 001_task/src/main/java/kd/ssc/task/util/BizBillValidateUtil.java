/*
 * Each public check collects the names of conflicting task_taskbill rows, and result() turns that
 * list into an entry. An empty list gives true with an empty message; otherwise the result is
 * false with the names put into a localized message. Two checks look for other bills that use the
 * given organizations. The third looks at effective bills whose organizations cover them.
 */
package kd.ssc.task.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务单据（task_taskbill）业务组织校验。同一绑定单据（bindbill）的一个业务组织只能由一个生效（effective "1"）
 * 或在途（"2"）的业务单据创建任务。结果的key为true表示校验通过，false时value为提示信息。
 */
public class BizBillValidateUtil {

	private static final String EFFECTIVE = "1";

	private static final String ONWAY = "2";

	/**
	 * 单据(发布、改版操作)校验该业务组织是否已被同一绑定单据的其他生效或在途业务单据使用
	 */
	public static Map.Entry<Boolean, String> validateOrgUsed(List<Long> orgIds, long bizBillId, String bindBill) {
		// Publishing or revising conflicts with both effective and on-way bills of the same
		// bindbill.
		List<String> billNames = usedBy(orgIds, bizBillId, bindBill, EFFECTIVE, ONWAY);
		return result(billNames, ResManager.loadKDString("业务组织已在业务单据%s中使用，不能重复设置。",
				"BizBillValidateUtil_0", "ssc-task-common"));
	}

	/**
	 * 在途业务单据校验该业务组织是否已被同一绑定单据的其他在途业务单据使用
	 */
	public static Map.Entry<Boolean, String> validateOnWayBizBillOrgUsed(List<Long> orgIds, long bizBillId,
			String bindBill) {
		// An on-way bill conflicts only with other on-way bills, so an effective bill that uses
		// the same organization passes this check.
		List<String> billNames = usedBy(orgIds, bizBillId, bindBill, ONWAY);
		return result(billNames, ResManager.loadKDString("业务组织已在在途业务单据%s中使用，不能重复设置。",
				"BizBillValidateUtil_1", "ssc-task-common"));
	}

	/**
	 * 业务组织关联到事务单据（同一绑定单据的生效业务单据）中支持的使用组织，或其使用组织是全组织（未指定业务组织）时，校验不通过
	 */
	public static Map.Entry<Boolean, String> checkUseOrgOfOnWayBizBIll(String bindBill, List<Long> orgIds) {
		Set<String> billNames = new LinkedHashSet<>();
		QFilter filter = new QFilter("bindbill", "=", bindBill).and(new QFilter("effective", "=", EFFECTIVE));
		for (DynamicObject row : QueryServiceHelper.query("task_taskbill", "id,name,sscbillorgpar.fbasedataid orgid",
				filter.toArray())) {
			// Example: an effective bill X with no organization reads orgid 0, and X is reported
			// whatever orgIds holds.
			long orgId = row.getLong("orgid");
			// 未指定业务组织即全组织
			if (orgId == 0L || orgIds.contains(orgId)) {
				billNames.add(row.getString("name"));
			}
		}
		return result(new ArrayList<>(billNames), ResManager.loadKDString(
				"业务组织是生效业务单据%s的使用组织（或其使用组织是全组织），不能设为在途。", "BizBillValidateUtil_2", "ssc-task-common"));
	}

	/**
	 * 使用了其中任一业务组织的其他业务单据名称
	 */
	private static List<String> usedBy(List<Long> orgIds, long bizBillId, String bindBill, String... effective) {
		Set<String> billNames = new LinkedHashSet<>();
		// The bill's own id is excluded, so checking an unchanged bill does not report the bill
		// itself; each name is kept once, in first-seen order.
		QFilter filter = new QFilter("bindbill", "=", bindBill).and(new QFilter("id", "!=", bizBillId))
				.and(new QFilter("effective", "in", effective))
				.and(new QFilter("sscbillorgpar.fbasedataid", "in", orgIds));
		for (DynamicObject row : QueryServiceHelper.query("task_taskbill", "id,name", filter.toArray())) {
			billNames.add(row.getString("name"));
		}
		return new ArrayList<>(billNames);
	}

	private static Map.Entry<Boolean, String> result(List<String> billNames, String message) {
		if (billNames.isEmpty()) {
			return new AbstractMap.SimpleEntry<>(Boolean.TRUE, "");
		}
		// The list's toString fills %s, so names A and B appear as "[A, B]" in the message.
		return new AbstractMap.SimpleEntry<>(Boolean.FALSE, String.format(message, billNames));
	}
}
