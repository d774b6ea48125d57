/*
 * Blocks deleting a performance indicator that any ssc_achievescheme references in its
 * entryentity_po rows. For each indicator it queries the referencing scheme numbers and lists up
 * to three distinct ones in the error message.
 */
package kd.ssc.task.opplugin.achieve;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 流程指标删除
 */
public class AchieveTargetDeleteValidator extends AbstractValidator {
	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			DynamicObject dyo = dataEntity.getDataEntity();
			Long id = dyo.getLong("id");
			DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("ssc_achievescheme", "number", new QFilter[] { new QFilter("entryentity_po.poachieveid.id", "=", id) });
			// A null or empty result lets the deletion pass.
			if (dynamicObjectCollection != null && dynamicObjectCollection.size() > 0) {
				List<String> numberList = new ArrayList<>(dynamicObjectCollection.size());
				// count tracks distinct numbers, and the loop stops once four have been found.
				int count = 0;
				for (DynamicObject dynamicObject : dynamicObjectCollection) {
					String number = dynamicObject.getString("number");
					if (!numberList.contains(number)) {
						numberList.add(number);
						count++;
					}
					if (count == 4) {
						break;
					}
				}
				// Reaching four replaces the fourth number with "...", even when exactly four
				// exist. Example: schemes A, B, A, C, D, E give "A、B、C、...".
				if (count == 4) {
					numberList.remove(3);
					numberList.add(3, "...");
				}
				String schemeNumbers = StringUtils.join(numberList.toArray(), "、");
				addErrorMessage(dataEntity, String.format(ResManager.loadKDString("绩效考核方案”的字段“绩效指标”引用了此数据，不能被删除，方案编码【%s】。", "AchieveTargetDeleteValidator_0", "ssc-task-opplugin"), schemeNumbers));
			}
		}
	}
}
