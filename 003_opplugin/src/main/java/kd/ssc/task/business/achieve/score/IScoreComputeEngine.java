package kd.ssc.task.business.achieve.score;

import java.math.BigDecimal;

/**
 * 指标得分计算
 */
public interface IScoreComputeEngine {

    /**
     * 按标准分、目标值与核定值计算指标得分，无法计算时返回null
     */
    BigDecimal computeIndicatorScore(Long indicatorId, BigDecimal standardScore, BigDecimal targetValue,
                                     BigDecimal actualValue, BigDecimal approvedValue);
}
