/*
 * Checks each bill before the in-transit operation. Only a bill whose effective and
 * createtaskmodel values are both "0" goes on. For such a bill, its org list, id and bound bill id
 * are passed to two BizBillValidateUtil checks. Each check that fails adds its own message, so one
 * bill can get two errors. Every other bill gets a single message asking for a bill of the right
 * mode that is not yet effective.
 */
package kd.ssc.task.opplugin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.ssc.task.util.BizBillValidateUtil;

/**
 * 在途业务单据校验.
 *
 */
public class TaskRuleOnWayValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dyo = dataEntity.getDataEntity();
			String effective = dyo.getString("effective");
			String createTaskModel = dyo.getString("createtaskmodel");
			if ("0".equals(effective) && "0".equals(createTaskModel)) {
				String bindBill = dyo.getString("bindbill.id");
				long bizBillId = dyo.getLong("id");
				// Both checks below use the same org list.
				List<Long> bailedOrg = getBailedOrg(dyo);
				Map.Entry<Boolean, String> orgUseValidateRe = BizBillValidateUtil
						.validateOnWayBizBillOrgUsed(bailedOrg, bizBillId, bindBill);
				if (!orgUseValidateRe.getKey()) {
					addErrorMessage(dataEntity, orgUseValidateRe.getValue());
				}
				Map.Entry<Boolean, String> useOrgCheckRe = BizBillValidateUtil
						.checkUseOrgOfOnWayBizBIll(bindBill, bailedOrg);
				if (!useOrgCheckRe.getKey()) {
					addErrorMessage(dataEntity, useOrgCheckRe.getValue());
				}
			} else {
				addErrorMessage(dataEntity, ResManager.loadKDString("请选择“任务创建模式”为“共享中心创建任务”且失效的业务单据。",
						"TaskRuleOnWayValidator_1", "ssc-task-opplugin", new Object[0]));
			}
		}
	}

	/**
	 * Reads fbasedataid_id from each row of sscbillorgpar, in the order the rows appear.
	 */
	private List<Long> getBailedOrg(DynamicObject dyo) {
		return dyo.getDynamicObjectCollection("sscbillorgpar").stream()
				.map(d -> d.getLong("fbasedataid_id"))
				.collect(Collectors.toList());
	}
}
