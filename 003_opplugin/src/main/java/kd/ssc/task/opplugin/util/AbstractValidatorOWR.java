/*
 * Gives custom validators a base whose validate() does nothing and whose addMessage records the
 * given text as an error on the entity, so ValidateUtil can report through it.
 */
package kd.ssc.task.opplugin.util;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 自定义校验规则父类，validate()为空实现；
 * 重写addMessage，调用父类AbstractValidator的addErrorMessage，
 * ExtendedDataEntity 不变，描述语句传入 errorInfo 实参。
 */
public class AbstractValidatorOWR extends AbstractValidator{
    @Override
    public void validate(){

    }

    @Override
    public void addMessage(ExtendedDataEntity dataEntity, String errorInfo) {
        super.addErrorMessage(dataEntity,errorInfo);
    }

}
