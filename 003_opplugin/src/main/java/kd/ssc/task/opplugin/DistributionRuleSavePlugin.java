/*
 * Adds a DistributionRuleSaveValidator to the event's validator list, so a rule whose number
 * already exists in task_disrule is reported during the operation.
 */
package kd.ssc.task.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @description 分配规则保存扩展插件 <br>
 */
public class DistributionRuleSavePlugin extends AbstractOperationServicePlugIn{

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        /**
         * 保存时校验编码是否重复
         */
        List<AbstractValidator> validators = e.getValidators();
        validators.add(new DistributionRuleSaveValidator());

    }
}
