/*
 * Validates decision items by checking the number and then the name, scoped by the creating
 * organisation rather than a service center. It then requires decisionvalue to be present. All
 * messages for one record go into one buffer and are reported together as a single error, without
 * the replaceEnding step that other validators here apply.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @description 决策因素保存校验器 <br>
 *  1、基本信息中的名称和编码不能为空
 *  2、基本信息中的名称和编码不能重复，分组织校验
 *  3、基本信息中的值不能为空
 */

public class DecisionItemSaveValidator extends AbstractValidator {
    private static final String ENTITY_DECISIONITEM = "task_decisionitem";
    @Override public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey(ENTITY_DECISIONITEM);
    }

    /**
     * @description 数据校验方法 <br>
     */
    @Override public void validate() {
        StringBuffer errorMsg = new StringBuffer();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // A record without a primary key gets id 0. Otherwise the key's string form is parsed
            // as a long.
            Long id = (dataEntity.getBillPkId() == null) ? 0L : Long.parseLong(dataEntity.getBillPkId() + "");
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString();
            String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString();
            Object objSSCCenter = dataEntity.getValue("createorg");
            // Holds the createorg id despite its name, and is 0 when no creating organisation is
            // set.
            Long ssccenter = 0L;
            if (objSSCCenter != null) {
                DynamicObject dySSCCenter = (DynamicObject) objSSCCenter;
                ssccenter = dySSCCenter.getLong("id");
            }

            // These messages carry no line separator, so several errors on one record run
            // together, each ending in ；.
            CommonValidateUtil
                .validatePropertyIfExisted(dataEntity, ENTITY_DECISIONITEM, id, "number", number, "createorg", ssccenter,
                    ResManager.loadKDString("编码不能为空；", "DecisionItemSaveValidator_0", "ssc-task-opplugin"),
                    ResManager.loadKDString("此编码已经存在；", "DecisionItemSaveValidator_1", "ssc-task-opplugin"), errorMsg);

            CommonValidateUtil
                .validatePropertyIfExisted(dataEntity, ENTITY_DECISIONITEM, id, "name", name, "createorg", ssccenter,
                    ResManager.loadKDString("名称不能为空；", "DecisionItemSaveValidator_2", "ssc-task-opplugin"),
                    ResManager.loadKDString("此名称已经存在；", "DecisionItemSaveValidator_3", "ssc-task-opplugin"), errorMsg);

            CommonValidateUtil.nullValidateAndTip(dataEntity, "decisionvalue",
                ResManager.loadKDString("值不能为空；", "DecisionItemSaveValidator_4", "ssc-task-opplugin"), errorMsg);

            // The buffer is renewed only after a report. A record with no errors leaves it empty,
            // so messages never carry over to the next record.
            if (errorMsg.length() > 0) {
                this.addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
                errorMsg = new StringBuffer();
            }
        }
    }
}
