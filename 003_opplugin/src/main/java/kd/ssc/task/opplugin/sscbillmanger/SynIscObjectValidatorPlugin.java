/*
 * Rejects, one entity at a time, every entity of the operation whose target_datas value is null,
 * by attaching an error message to that entity.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 共享工单管理--同步集成对象操作校验器
 */
public class SynIscObjectValidatorPlugin extends AbstractValidator {

    /**
     * 数据源（target_datas）必填：同步时要把它的编码交给集成服务
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            if (dataEntity.getValue("target_datas") == null) {
                // The text is loaded by key SynIscObjectValidatorPlugin_0 from ssc-task-opplugin,
                // with no arguments.
                this.addErrorMessage(dataEntity, ResManager.loadKDString("“数据源”不允许为空。",
                        "SynIscObjectValidatorPlugin_0", "ssc-task-opplugin", new Object[0]));
            }
        }
    }
}
