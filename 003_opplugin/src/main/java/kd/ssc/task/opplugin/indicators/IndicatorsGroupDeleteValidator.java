/*
 * Rejects deleting an indicator group that is preset or that still has indicators assigned to it.
 * Each group gets at most one error. The preset flag is checked first, and the existence query on
 * the indicator library runs only for non-preset groups.
 */
package kd.ssc.task.opplugin.indicators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 指标分组删除单据校验器
 */
public class IndicatorsGroupDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        for(ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject indicatorsGroup = dataEntity.getDataEntity();
            boolean isPreset = indicatorsGroup.getBoolean("ispreset");

            //预置分组不可删除
            if(isPreset) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("预置分组不能删除。",
                        "IndicatorsGroupDeleteValidator_0",
                        "ssc-task-opplugin", new Object[0]));
            } else {
                // The primary key is cast to Long, so this expects the group's key to be a long
                // value.
                boolean hasIndicatorsData = groupHasIndicatorsData((Long) indicatorsGroup.getPkValue());
                if (hasIndicatorsData) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("分组下存在指标，不能删除。",
                            "IndicatorsGroupDeleteValidator_1",
                            "ssc-task-opplugin", new Object[0]));
                }
            }


        }

    }

    /**
     * 是否有指标数据
     */
    private boolean groupHasIndicatorsData(Long groupId) {
        // Matches indicator rows whose group field equals this group's id; only whether any such
        // row exists is returned.
        QFilter groupFilter = new QFilter("group", "=", groupId);
        return QueryServiceHelper.exists("som_indicators_lib", new QFilter[]{groupFilter});
    }
}
