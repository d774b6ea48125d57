/*
 * Rejects a task_biztype save when its number or name already belongs to another record. For each
 * entity, uniqueVerify runs once per field and asks the ORM whether a different row holds the same
 * value, scoped to the create org when one is set. Both clash messages go into one error, so the
 * user sees every conflict at once.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 插入编码、名称字段值，若已存在，则提示
 *
 */
public class BizTypeSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initialize() {
        this.setEntityKey("task_biztype");
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            StringBuilder errorMsg = new StringBuilder();
        	String number = (String)dataEntity.getValue("number");
        	// Unlike number, name goes through String.valueOf, so a missing name is searched as
        	// the four-letter text null.
        	String name = String.valueOf(dataEntity.getValue("name"));
            DynamicObject createorg = (DynamicObject) dataEntity.getValue("createorg");
            // getBillPkId is the record's own id, passed so that uniqueVerify can leave that row
            // out of the match.
            if (uniqueVerify("number", number, createorg, dataEntity.getBillPkId())) {
                errorMsg.append(ResManager.loadKDString("编码已经存在。", "TaskRuleSaveValidatorPlugin_0", "ssc-task-opplugin")).append("\n\r");
            }
            if (uniqueVerify("name", name, createorg, dataEntity.getBillPkId())) {
                errorMsg.append(ResManager.loadKDString("名称已经存在。", "TaskRuleSaveValidatorPlugin_1", "ssc-task-opplugin")).append("\n\r");
            }
            // Each entity gets at most one combined error. A clash on both fields yields a message
            // with two lines.
            if (errorMsg.length() > 0) {
                addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }

    }

    /**
     * Returns true if any other task_biztype row holds this value; with a create org, the match
     * is limited to that org.
     */
    private boolean uniqueVerify(String prop, String value, DynamicObject createorg, Object id) {
        ORM orm = ORM.create();

        // Leaves out the record being saved, so re-saving it unchanged is not a duplicate.
        QFilter qFilter = new QFilter(prop, "=", value).and(new QFilter("id", "!=", id)); // 必需过滤

        QFilter[] qFilters;
        // Without a create org there is no org filter, so the same value in any org counts as a
        // clash.
        if(createorg != null){
            QFilter qFilter0 = new QFilter("createorg", "=", createorg.getPkValue());
            qFilters = new QFilter[]{qFilter, qFilter0};
        }else
        {
            qFilters = new QFilter[]{qFilter};
        }

        return orm.exists("task_biztype", qFilters);
    }
}
