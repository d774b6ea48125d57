/*
 * Checks that each credit file has a credit level and a credit score. It also checks that the
 * score lies in the range the chosen level defines through its minvalue and maxvalue. Messages for
 * one record are gathered in one builder and attached as a single error.
 */
package kd.ssc.task.opplugin;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * 信用档案保存校验插件
 * @describe 校验信用档案字段
 */

public class CreditfilesSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // 信用档案 标识：task_creditfiles
        this.setEntityKey("task_creditfiles");
    }

    @Override
    public void validate() {
        StringBuilder errorMsg = new StringBuilder();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // 信用等级
            DynamicObject dy = (DynamicObject)dataEntity.getValue("creditlevel");
            // 信用分数
            BigDecimal creditvalue = (BigDecimal)dataEntity.getValue("creditvalue");

            if(dy == null){
                errorMsg.append(ResManager.loadKDString("未设置信用等级；","CreditfilesSaveValidatorPlugin_0","ssc-task-opplugin")).append("\n\r");
            }
            if(creditvalue == null){
                errorMsg.append(ResManager.loadKDString("未设置信用分数；","CreditfilesSaveValidatorPlugin_1","ssc-task-opplugin")).append("\n\r");
            }
            // The range check needs both values, so a record missing either one gets only the
            // missing-field messages.
            if(creditvalue != null && dy != null){
                BigDecimal minvalue = dy.getBigDecimal("minvalue");
                BigDecimal maxvalue = dy.getBigDecimal("maxvalue");

                // The lower bound is inclusive and the upper bound is maxvalue plus one,
                // exclusive. With min 60 and max 79, scores 60 and 79.5 pass, while 59.9 and 80
                // fail.
                if(creditvalue.compareTo(minvalue)<0  || creditvalue.compareTo(maxvalue.add(new BigDecimal("1")))>=0){
                    errorMsg.append(ResManager.loadKDString("分数未在选择的信用等级范围内；","CreditfilesSaveValidatorPlugin_2","ssc-task-opplugin"));
                }
            }

            if (errorMsg.length() > 0) {
                this.addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
                // The builder is replaced only after a report. A record that adds nothing leaves
                // it empty, so the next record always starts clean.
                errorMsg = new StringBuilder();
            }
        }
    }
}
