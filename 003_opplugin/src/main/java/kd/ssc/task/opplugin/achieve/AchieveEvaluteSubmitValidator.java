/*
 * Rejects submit when a row of entryentity_po has a zero actual value and target type "1".
 * validateEntryField formats the message with the row's seq and adds one error per matching row,
 * so several rows give several messages on the same bill.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 流程评价填报单据提交
 */
public class AchieveEvaluteSubmitValidator extends AbstractValidator {
	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			validateEntryField(dataEntity, ResManager.loadKDString("请填写“流程运营单据体”第%s行：“实际值”", "AchieveEvaluteSubmitValidator_0", "ssc-task-opplugin"));
		}
	}

	/**
	 * 校验表体字段
	 */
	private void validateEntryField(ExtendedDataEntity dataEntity, String errorMsg) {
		DynamicObject dataDyo = dataEntity.getDataEntity();
		DynamicObjectCollection entrys = dataDyo.getDynamicObjectCollection("entryentity_po");
		for (DynamicObject entry : entrys) {
			// Rows with any other target type pass even with a zero actual value. compareTo treats
			// 0.00 as zero.
			String seq = entry.getString("seq");
			// 实际值
			BigDecimal actual = entry.getBigDecimal("poactual");
            //目标类型
            String targetType = entry.getString("potargettype");
			// 比较actual和0
			int compareResult = actual.compareTo(new BigDecimal(0));
			// 如果actual为0
			if (compareResult == 0 && targetType.equals("1")) {
				// 使用String.format来格式化错误消息
				String builderMsg = String.format(errorMsg, seq);
				// 添加错误消息
				addErrorMessage(dataEntity, builderMsg);
			}
		}
	}
}
