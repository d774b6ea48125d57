/*
 * Blocks deletion of task_checkpoint records whose number appears in cpentry.cpnumber of a
 * task_qualitycheckscheme under the same ssccenter. Each entity is checked with one existence
 * query. A hit adds an error that names the number.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 质检中心-质检点操作之删除校验 检查项是否被质检方案引用
 * 
 *
 */
public class CheckingPointDeleteValidator extends AbstractValidator {

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		setEntityKey("task_checkpoint");
	}

	@Override
	public void validate() {
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			StringBuilder errorMsg = new StringBuilder();
			String number = extendedDataEntity.getValue("number") == null ? null : extendedDataEntity.getValue("number").toString();
			Object objSSC = extendedDataEntity.getValue("ssccenter");
			// Without a shared center the id stays 0, and the query then looks for schemes whose
			// ssccenter is 0.
			Long sscId = 0L;
			if (objSSC != null) {
				DynamicObject dySSC = (DynamicObject) objSSC;
				sscId = dySSC.getLong("id");
			}
			boolean isUsedByCheckScheme = isUsedByCheckScheme(sscId, number);
			if (isUsedByCheckScheme) {
				errorMsg.append(String.format(ResManager.loadKDString("质检点编码为：%s 存在引用关系不能被删除", "CheckingPointDeleteValidator_0", "ssc-task-opplugin"), number)).append("\n\r");
			}
			if (errorMsg.length() > 0) {
				addMessage(extendedDataEntity, errorMsg.toString(), ErrorLevel.Error);
			}
		}
	}

	private boolean isUsedByCheckScheme(Long sscId, String number) {
		// An empty or null number cannot be matched, so the entity passes without running a query.
		if (StringUtils.isEmpty(number)) {
			return false;
		}
		QFilter sscFilter = new QFilter("ssccenter", "=", sscId);
		QFilter numberFilter = new QFilter("cpentry.cpnumber", "=", number);
		if (QueryServiceHelper.exists("task_qualitycheckscheme", new QFilter[] { sscFilter, numberFilter })) {
			return true;
		}
		return false;
	}

}
