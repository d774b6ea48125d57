/*
 * Validates checkpoint records by checking the number and then the name against
 * task_checkingpoint, scoped by the record's service center. Both checks go through
 * CommonValidateUtil.validatePropertyIfExisted, which receives the record id, the scope field
 * ssccenter and its id, an empty-value message, a duplicate message and one shared buffer.
 * Whatever the two calls leave in that buffer is reported as a single error for the record.
 */
package kd.ssc.task.opplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @description 质检点保存校验器 <br>
 */

public class CheckingPointSaveValidatorPlugin extends AbstractValidator {

    protected Map<String, String> notNullEntryTripPropMap = new HashMap<String, String>();

    public CheckingPointSaveValidatorPlugin() {
        notNullEntryTripPropMap.put("name", ResManager.loadKDString("名称","CheckingPointSaveValidatorPlugin_0","ssc-task-opplugin"));
        notNullEntryTripPropMap.put("number", ResManager.loadKDString("编码","CheckingPointSaveValidatorPlugin_1","ssc-task-opplugin"));
    }

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // 质检点 标识：task_checkingpoint
        this.setEntityKey("task_checkingpoint");
    }

    @Override
    public void validate() {
        StringBuffer errorMsg = null;
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            errorMsg = new StringBuffer();

            // A record without a primary key gets id 0. Otherwise the key's string form is parsed,
            // which throws NumberFormatException if it is not a decimal long.
            Long id = (dataEntity.getBillPkId() == null) ? 0L : Long.parseLong(dataEntity.getBillPkId() + "");
            String name = dataEntity.getValue("name")==null?null:dataEntity.getValue("name").toString();
            String number = dataEntity.getValue("number")==null?null:dataEntity.getValue("number").toString();
            Object objSSCCenter = dataEntity.getValue("ssccenter");
            // Defaults to 0 when no service center is set, and that 0 is the scope value both
            // checks receive.
            Long ssccenter = 0L;
            if (objSSCCenter != null) {
                DynamicObject dySSCCenter = (DynamicObject) objSSCCenter;
                ssccenter = dySSCCenter.getLong("id");
            }

            // Number is checked before name, so in the combined message any number errors come
            // first. Each message ends with \n\r, which separates the errors.
            CommonValidateUtil.validatePropertyIfExisted(dataEntity,
                    "task_checkingpoint", id, "number", number, "ssccenter", ssccenter,
                    ResManager.loadKDString("编码不能为空；", "CheckingPointSaveValidatorPlugin_2", "ssc-task-opplugin") + "\n\r",
                    ResManager.loadKDString("此编码已经存在；", "CheckingPointSaveValidatorPlugin_3", "ssc-task-opplugin") + "\n\r", errorMsg);

            CommonValidateUtil.validatePropertyIfExisted(dataEntity,
                    "task_checkingpoint", id, "name", name, "ssccenter", ssccenter,
                    ResManager.loadKDString("名称不能为空；", "CheckingPointSaveValidatorPlugin_4", "ssc-task-opplugin") + "\n\r",
                    ResManager.loadKDString("此名称已经存在；", "CheckingPointSaveValidatorPlugin_5", "ssc-task-opplugin") + "\n\r", errorMsg);

            // The buffer is new for each record, so only that record's messages are reported. They
            // pass through CommonValidateUtil.replaceEnding first.
            if (errorMsg.length() > 0) {
                this.addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
            }
        }
    }
}
