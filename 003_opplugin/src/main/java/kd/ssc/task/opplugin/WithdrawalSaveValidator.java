/*
 * Checks withdrawal records before save. For each record it checks number and name through
 * CommonValidateUtil, then checks the referenced audit deduction rule, collecting every failure
 * text into one buffer. When the buffer is not empty, it becomes one Error-level message on that
 * record and the buffer is replaced.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.util.CommonValidateUtil;

public class WithdrawalSaveValidator extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_withdrawal");
    }

    @Override
    public void validate() {
        StringBuffer errorMsg = new StringBuffer();

        for (ExtendedDataEntity dataEntity : dataEntities) {

            // A record without a primary key gets id 0. A null name or number stays null and is
            // passed to the util check as is.
            Long id = dataEntity.getBillPkId() == null ? 0L : Long.parseLong(dataEntity.getBillPkId().toString());
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString();
            String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString();
            DynamicObject ssccenterDynObj = (DynamicObject) dataEntity.getValue("createorg");
            // A missing createorg or subscorerule reference becomes 0 rather than null.
            Long sscid = ssccenterDynObj == null ? 0 : ssccenterDynObj.getLong("id");
            DynamicObject subDynObj = (DynamicObject) dataEntity.getValue("subscorerule");
            Long subId = subDynObj == null ? 0L : subDynObj.getLong("id");

            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_withdrawal", id, "number", number, "createorg", sscid,
                    ResManager.loadKDString("编码不能为空；", "WithdrawalSaveValidator_0", "ssc-task-opplugin"),
                    ResManager.loadKDString("此编码已经存在；", "WithdrawalSaveValidator_1", "ssc-task-opplugin"),
                    errorMsg);

            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_withdrawal", id, "name", name, "createorg", sscid,
                    ResManager.loadKDString("名称不能为空；", "WithdrawalSaveValidator_2", "ssc-task-opplugin"),
                    ResManager.loadKDString("此名称已经存在；", "WithdrawalSaveValidator_3", "ssc-task-opplugin"),
                    errorMsg);

            // At most one of the two rule messages can be added, because the type check runs only
            // when enable is nonzero. If no fircm_subscorerule row matches subId, nothing is
            // appended.
            DynamicObject sub = QueryServiceHelper.queryOne("fircm_subscorerule", "enable, type", new QFilter[]{new QFilter("id", "=", subId)});
            if (sub != null) {
                if (sub.getInt("enable") == 0) {
                    errorMsg.append(ResManager.loadKDString("审核扣分规则已禁用；", "WithdrawalSaveValidator_5", "ssc-task-opplugin"));
                } else if (sub.getInt("type") != 0) {
                    errorMsg.append(ResManager.loadKDString("审核扣分规则类型不匹配；", "WithdrawalSaveValidator_6", "ssc-task-opplugin"));
                }
            }

            // errorMsg is shared across iterations, so resetting it here keeps one record's errors
            // out of the next record's message.
            if (errorMsg.length() > 0) {
                addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
                errorMsg = new StringBuffer();
            }
        }
    }
}
