/*
 * Rejects saving a group when another record of the same entity type has the same name under the
 * same creating org. Any messages are joined in a StringJoiner and reported as one Error-level
 * message per entity.
 */
package kd.ssc.task.opplugin.smartcs;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 *  分组保存校验器：同一创建组织下组名不能重复
 */
public class SmartcsGroupSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            StringJoiner errorMsg = new StringJoiner("；\r\n", "", "。");
            // Without an empty value the joiner would return the "。" suffix alone, so its length
            // would be 1 and every entity would get an empty error.
            errorMsg.setEmptyValue("");
            nameValidator(dataEntity, errorMsg);
            if (errorMsg.length() > 0) {
                this.addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }
    }

    private void nameValidator(ExtendedDataEntity dataEntity, StringJoiner errorMsg) {
        String name = dataEntity.getValue("name").toString();
        Object groupId = dataEntity.getBillPkId();
        // The create org must be set; its id limits the name check to groups of that organization.
        Long sscId = ((DynamicObject)dataEntity.getValue("createorg")).getLong("id");
        QFilter fName = new QFilter("name", "=", name);
        QFilter fCreateOrgId = new QFilter("createorg", "=", sscId);
        // Excluding the record's own pk lets an existing group be saved again under its current
        // name.
        QFilter fId = new QFilter("id", "!=", groupId);
        String entity = dataEntity.getDataEntity().getDataEntityType().getName();
        if (QueryServiceHelper.exists(entity, new QFilter[]{fCreateOrgId, fName, fId})) {
            errorMsg.add(ResManager.loadKDString("组名已存在", "SmartcsKDString_1"
                    , "ssc-task-opplugin"));
        }
    }

}
