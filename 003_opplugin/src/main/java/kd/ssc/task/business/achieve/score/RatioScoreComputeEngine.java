/*
 * Scores by completion ratio, rounded half up to two decimals.
 */
package kd.ssc.task.business.achieve.score;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 完成率计分：标准分 × 核定值 / 目标值，目标值为0时无法计算
 */
public class RatioScoreComputeEngine implements IScoreComputeEngine {

    @Override
    public BigDecimal computeIndicatorScore(Long indicatorId, BigDecimal standardScore, BigDecimal targetValue,
                                            BigDecimal actualValue, BigDecimal approvedValue) {
        // Dividing by a zero target would throw ArithmeticException, so null is returned instead.
        if (targetValue.signum() == 0) {
            return null;
        }
        // Example: standard 20, approved 45, target 60 gives 20 × 45 / 60 = 15.00.
        return standardScore.multiply(approvedValue).divide(targetValue, 2, RoundingMode.HALF_UP);
    }
}
