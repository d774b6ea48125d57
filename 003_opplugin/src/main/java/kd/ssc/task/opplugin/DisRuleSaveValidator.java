/*
 * Validates distribution rules in three stages. First, number and name are checked within the
 * rule's service center through CommonValidateUtil and reported as one error. Second, ValidateUtil
 * checks required fields in the rows of entryentity and entryentity1, and checks that both entries
 * have rows. These calls receive the validator itself rather than the buffer, so they cannot add
 * to the combined message. Last, entryFieldDupValidate reports any bill type listed more than once
 * in entryentity.
 */
package kd.ssc.task.opplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.opplugin.util.AbstractValidatorOWR;
import kd.ssc.task.opplugin.util.ValidateUtil;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @description 分配规则保存校验器 <br>
 * 1、基本信息中的名称和编码不能为空
 * 2、基本信息中的名称和编码不能重复，分组织校验
 * 3、分配规则中的单据范围和用户组分配必须录入
 */

public class DisRuleSaveValidator extends AbstractValidatorOWR {
    @Override public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_disrule");
    }

    /**
     * @description 数据校验方法 <br>
     */
    @Override public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // A fresh buffer per rule keeps one rule's messages out of the next rule's report.
            StringBuffer errorMsg = new StringBuffer();
            String entityType = "task_disrule";

            // A rule without a primary key gets id 0. Otherwise the key's string form is parsed as
            // a long, which throws NumberFormatException if it is not one.
            Long id = (dataEntity.getBillPkId() == null) ? 0L : Long.parseLong(dataEntity.getBillPkId().toString());
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString();
            String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString();
            DynamicObject ssccenterDynObj=(DynamicObject) dataEntity.getValue("ssccenter");
            // 0 stands for no service center, and both scope checks then use center id 0.
            Long ssccenter=ssccenterDynObj==null?0L:ssccenterDynObj.getLong("id");
            CommonValidateUtil
                .validatePropertyIfExisted(dataEntity, entityType, id, "number", number, "ssccenter", ssccenter,
                    ResManager.loadKDString("编码不能为空；", "DisRuleSaveValidator_0", "ssc-task-opplugin") + "\n",
                    ResManager.loadKDString("此编码已经存在；", "DisRuleSaveValidator_1", "ssc-task-opplugin") + "\n",
                    errorMsg);

            CommonValidateUtil
                .validatePropertyIfExisted(dataEntity, entityType, id, "name", name, "ssccenter", ssccenter,
                    ResManager.loadKDString("名称不能为空；", "DisRuleSaveValidator_2", "ssc-task-opplugin") + "\n",
                    ResManager.loadKDString("此名称已经存在；", "DisRuleSaveValidator_3", "ssc-task-opplugin") + "\n",
                    errorMsg);

            if (errorMsg.length() > 0) {
                // Each message ends with \n, so dropping the last character removes the final
                // separator before replaceEnding is applied.
                errorMsg.deleteCharAt(errorMsg.length() - 1);
                this.addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
            }

            // These checks run even when the number or name checks failed, so one save can report
            // both kinds of problem.
            ValidateUtil.nullValidateAndTipEntry(dataEntity, "entryentity", "billtype",
                ResManager.loadKDString("业务单据不能为空", "DisRuleSaveValidator_4", "ssc-task-opplugin"), this);
            ValidateUtil.nullValidateAndTipEntry(dataEntity, "entryentity1", "orgrange",
                ResManager.loadKDString("组织范围不能为空", "DisRuleSaveValidator_5", "ssc-task-opplugin"), this);
            ValidateUtil.nullValidateAndTipEntry(dataEntity, "entryentity1", "usergroup",
                ResManager.loadKDString("用户组不能为空", "DisRuleSaveValidator_6", "ssc-task-opplugin"), this);
            ValidateUtil.entryMustExist(dataEntity, "entryentity",
                ResManager.loadKDString("单据范围必须录入", "DisRuleSaveValidator_7", "ssc-task-opplugin"), this);
            ValidateUtil.entryMustExist(dataEntity, "entryentity1",
                ResManager.loadKDString("用户组和组织分配必须录入", "DisRuleSaveValidator_8", "ssc-task-opplugin"), this);

            // Runs after the row checks and adds its own message, apart from errorMsg.
            entryFieldDupValidate(dataEntity);
        }
    }

    /**
     * 分配规则单据范围中重复单据类型校验
     */
    private void entryFieldDupValidate(final ExtendedDataEntity dataEntity) {
        // A missing entryentity gives null, and the duplicate check is then skipped.
        DynamicObjectCollection entryRows = dataEntity.getObjectByName("entryentity") == null ?
            null :
            (DynamicObjectCollection) dataEntity.getObjectByName("entryentity");
        if (entryRows != null) {
            Map<Long, Integer> dupIdMap = new HashMap<Long, Integer>();
            Map<Long, String> billTypeNameMap = new HashMap<Long, String>();

            int entrySize = entryRows.size();
            for (int i = 0; i < entrySize; i++) {
                Object billTypeValue = entryRows.get(i).get("billtype");
                // One row without a bill type ends the whole check, so no duplicates are reported
                // for this rule, even among rows already read.
                if (billTypeValue == null) {
                    return;
                }
                DynamicObject billType = (DynamicObject) billTypeValue;
                long billtypeid = billType.getLong("id");
                String billTypeName = billType.getString("name");

                // The first sighting stores 0 and the name, and each later sighting adds one, so
                // the map counts extra copies. For example, a bill type on three rows ends at 2.
                Integer dupCount = dupIdMap.get(billtypeid);
                if (dupCount != null) {
                    dupCount++;
                    dupIdMap.put(billtypeid, dupCount);
                } else {
                    dupIdMap.put(billtypeid, 0);
                    billTypeNameMap.put(billtypeid, billTypeName);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Long, Integer> entry : dupIdMap.entrySet()) {
                Integer dupNumber = entry.getValue();
                String dupName=billTypeNameMap.get(entry.getKey());
                // Only bill types seen more than once are reported, one line each, with the name
                // from their first row and the count of extra copies.
                if (dupNumber > 0) {
                    sb.append(String.format(ResManager.loadKDString("单据类型--%1$s，已重复，重复数量：%2$s","DisRuleSaveValidator_9","ssc-task-opplugin"),dupName,dupNumber+"；\n"));
                }
            }
            if (sb.length() > 0) {
                // Drops the \n after the last reported line.
                sb.deleteCharAt(sb.length() - 1);
                // Added without an explicit ErrorLevel, unlike the combined message in validate.
                this.addMessage(dataEntity, sb.toString());
            }
        }
    }
}
