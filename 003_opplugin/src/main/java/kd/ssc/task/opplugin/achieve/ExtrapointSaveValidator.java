/*
 * Checks each bonus or penalty record against the indicator it references. Records with a null
 * score, a zero score or no indicator are skipped. Otherwise the score must not exceed an enabled
 * cap and must not fall below an enabled floor. When a bound is enabled but has no value, it is
 * not checked.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;
import java.math.BigInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @ClassName ExtrapointSaveValidator
 * @Description 额外加减分保存验证
 **/
public class ExtrapointSaveValidator extends AbstractValidator {

    /**
     * Zero with scale 2, that is 0.00. BigDecimal.equals also compares scale, so only a score
     * equal to 0.00 with that scale counts as zero.
     */
    private final static BigDecimal ZERO = new BigDecimal(new BigInteger("0"), 2);

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject extraPoint = dataEntity.getDataEntity();
            BigDecimal score = extraPoint.getBigDecimal("score");
            DynamicObject achieveTarget = extraPoint.getDynamicObject("target");
            if (score != null && !ZERO.equals(score) && achieveTarget != null) {
                boolean hasSetUp = achieveTarget.getBoolean("setup");
                boolean hasSetDown = achieveTarget.getBoolean("setdown");
                BigDecimal maxScore = achieveTarget.getBigDecimal("maxscore");
                BigDecimal minScore = achieveTarget.getBigDecimal("minscore");
                if(hasSetUp){
                    // The check fails when the score exceeds the cap: a cap of 10 with a score of
                    // 12 fails, and a score of 10 passes.
                    if(maxScore!=null&&maxScore.compareTo(score)<0){
                        addErrorMessage(dataEntity,ResManager.loadKDString("加减分值大于指标分值最大值。", "ExtraPointsListPlugin_1", "ssc-task-formplugin", new Object[0]));
                        continue;
                    }
                }
                if(hasSetDown){
                    // A floor of -5 rejects a score of -8. The message keys come from the
                    // ssc-task-formplugin resource project.
                    if(minScore!=null&&minScore.compareTo(score)>0){
                        addErrorMessage(dataEntity,ResManager.loadKDString("加减分值小于指标分值最小值。", "ExtraPointsListPlugin_2", "ssc-task-formplugin", new Object[0]));
                        continue;
                    }
                }
            }
        }
    }
}
