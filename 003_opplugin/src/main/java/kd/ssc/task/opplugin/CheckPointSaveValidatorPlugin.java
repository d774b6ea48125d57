/*
 * Validates task_checkpoint saves on three points: number, name, and whether the check item is
 * already referenced by task_taskbill_child rows. Number and name each go to
 * CommonValidateUtil.validatePropertyIfExisted. The call passes the record id, the field and its
 * value, the createorg scope, an empty-value message and an already-exists message. All text for
 * an entity collects in one StringBuffer. After each entity, any text is passed through
 * CommonValidateUtil.replaceEnding and reported as a single error, and then the buffer is
 * replaced.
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

/**
 * 校验在编码和名称为空的情况下的已存在提示
 *
 */
public class CheckPointSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_checkpoint");
    }

    @Override
    public void validate() {
        StringBuffer errorMsg = new StringBuffer();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // A null pk maps to 0, which also skips the reference check below because it requires
            // id > 0.
            Long id = dataEntity.getBillPkId() == null ? 0L : Long.parseLong(dataEntity.getBillPkId() + ""); // id
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString();
            String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString();
            Object objSSCCenter = dataEntity.getValue("createorg");
            // 0 stands for no create org and is passed on to the util as the scope value.
            Long ssccenter = 0L;
            if(objSSCCenter != null){
                DynamicObject dySSCCenter = (DynamicObject) objSSCCenter;
                ssccenter = dySSCCenter.getLong("id");
            }
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_checkpoint", id, "number", number, "createorg", ssccenter,
                    ResManager.loadKDString("编码不能为空；", "CheckPointSaveValidatorPlugin_0", "ssc-task-opplugin"),
                    ResManager.loadKDString("此编码已经存在；", "CheckPointSaveValidatorPlugin_1", "ssc-task-opplugin"),
                    errorMsg);
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_checkpoint", id, "name", name, "createorg", ssccenter,
                    ResManager.loadKDString("名称不能为空；", "CheckPointSaveValidatorPlugin_2", "ssc-task-opplugin"),
                    ResManager.loadKDString("此名称已经存在；", "CheckPointSaveValidatorPlugin_3", "ssc-task-opplugin"),
                    errorMsg);
            // 被任务创建规则引用的检查项不允许被修改
            if (id > 0 && checkBeforeDelete(id)) {
                // Appended to the same buffer as the field messages, so it joins their single
                // error for this entity.
                errorMsg.append(ResManager.loadKDString("该检查项被任务创建规则引用，不允许修改；", "CheckPointSaveValidatorPlugin_4", "ssc-task-opplugin"));
            }
            if (errorMsg.length() > 0) {
                addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
                // The buffer lives outside the loop, so it must be replaced after reporting or the
                // next entity would repeat these messages.
                errorMsg = new StringBuffer();
            }

        }

    }

    /**
     * Runs the same reference query as the delete validator, through QueryServiceHelper instead of
     * ORM.
     */
    private boolean checkBeforeDelete(Long id) {
        QFilter qFilter = new QFilter("entryentitycheck.taskcheck", "=", id); // 必需过滤
        QFilter[] qFilters = {qFilter};
        //校验该检查项是否被任务创建规则引用，引用不允许修改
        return QueryServiceHelper.exists("task_taskbill_child", qFilters);
    }
}
