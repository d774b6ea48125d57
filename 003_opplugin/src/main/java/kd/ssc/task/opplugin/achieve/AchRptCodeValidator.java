/*
 * Blocks the operation for every bill in the batch when no enabled coding rule exists for the
 * business object ssc_employeeachieverpt. The rule is queried once before the loop, so all bills
 * pass or all fail together.
 */
package kd.ssc.task.opplugin.achieve;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.EnableStatusEnum;

public class AchRptCodeValidator extends AbstractValidator {

    @Override
    public void validate() {
        QFilter filter = new QFilter("bizobjectid", "=", "ssc_employeeachieverpt");
        filter.and("enable", "=", EnableStatusEnum.Enable.getValue());
        DynamicObject codeRule = QueryServiceHelper.queryOne("bos_coderule", "id,enable", new QFilter[]{filter});
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // The bill data itself is not checked, and each bill gets the same message.
            if (codeRule == null) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("未配置或已禁用绩效报告编码规则，请启用编码规则后重试。","AchRptCodeValidator_0","ssc-task-opplugin", new Object[0]));
            }
        }
    }
}
