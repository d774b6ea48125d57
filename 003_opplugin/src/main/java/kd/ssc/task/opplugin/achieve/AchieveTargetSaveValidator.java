/*
 * Checks each performance indicator before it is saved and reports at most one error per record,
 * because every failed check ends with continue. The checks run in a fixed order. First, an
 * enabled floor or cap must have a value. Next, indicators whose type is not "2" need a scoring
 * method and non-negative enabled bounds. Last, when both bounds are enabled, the floor must be
 * strictly below the cap.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.util.StringUtils;

/**
 * @description: 绩效指标保存校验类
 */
public class AchieveTargetSaveValidator extends AbstractValidator {
    /**
     * Shared zero used to test the enabled bounds for sign.
     */
    private static final BigDecimal zero = new BigDecimal(0);
    @Override public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject achieveTarget = dataEntity.getDataEntity();
            String targetType = achieveTarget.getString("targetType");
            BigDecimal minScore = achieveTarget.getBigDecimal("minScore");
            BigDecimal maxScore = achieveTarget.getBigDecimal("maxScore");
            boolean setUp = achieveTarget.getBoolean("setup");
            boolean setDown = achieveTarget.getBoolean("setdown");
            //不分指标类型，校验指标分值封顶封底
            if(setDown&&minScore==null){
                addErrorMessage(dataEntity,ResManager.loadKDString("未填写指标分值最小值。","AchieveTargetSaveValidator_4","ssc-task-opplugin",new Object[0]));
                continue;
            }
            if(setUp&&maxScore==null){
                addErrorMessage(dataEntity,ResManager.loadKDString("未填写指标分值最大值。","AchieveTargetSaveValidator_5","ssc-task-opplugin",new Object[0]));
                continue;
            }
            //校验评分方式，额外加减分指标除外
            if(!"2".equals(targetType)){
                String scoringmethod = achieveTarget.getString("scoringmethod");
                if (StringUtils.isBlank(scoringmethod)) {
                    addErrorMessage(dataEntity,ResManager.loadKDString("未填写评分方式。","AchieveTargetSaveValidator_0","ssc-task-opplugin",new Object[0]));
                    continue;
                }
                if(setDown){
                    // minScore cannot be null here, since an enabled floor with no value was
                    // already rejected above.
                    if(minScore.compareTo(zero)<0){
                        addErrorMessage(dataEntity,ResManager.loadKDString("非额外加减分指标的指标最小值不能小于0。","AchieveTargetSaveValidator_1","ssc-task-opplugin",new Object[0]));
                        continue;
                    }
                }
                if(setUp){
                    if(maxScore.compareTo(zero)<0){
                        addErrorMessage(dataEntity,ResManager.loadKDString("非额外加减分指标的指标最大值不能小于0。","AchieveTargetSaveValidator_2","ssc-task-opplugin",new Object[0]));
                        continue;
                    }
                }
            }
            //如果指标分值封顶封底都开启，则判断封底值要小于封顶值
            if(setUp&&setDown){
                // Equal bounds are rejected as well: a floor of 5 and a cap of 5 fail this check,
                // while a floor of 5 and a cap of 6 pass.
                if(minScore.compareTo(maxScore)>=0){
                    addErrorMessage(dataEntity,ResManager.loadKDString("指标分值最大值不能小于或等于指标分值最小值。","AchieveTargetSaveValidator_3","ssc-task-opplugin",new Object[0]));
                }
            }
        }
    }
}
